/*
 * Declares an activity that has only what it inherits from UIActivity.
 */
package rocket.travel.hmi;

import rocket.travel.hmi.base.UIActivity;

public class MeBadgeDetailActivity extends UIActivity {
}
