/*
 * Route step whose only change from CNMKStep is a constructor that sets its type to
 * STEP_TYPE_WALKING.
 */
package vallavia.cenmapsdk.android.search;

public class CNMKWalkingStep extends CNMKStep {

    public CNMKWalkingStep() {
        mType = STEP_TYPE_WALKING;
    }

}
