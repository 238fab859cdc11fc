// Stand-in for the Baidu location SDK's BDNotifyListener: the base of a near-position notice.
package com.baidu.location;

public abstract class BDNotifyListener {
	public void onNotify(BDLocation location, float distance) {
	}
}
