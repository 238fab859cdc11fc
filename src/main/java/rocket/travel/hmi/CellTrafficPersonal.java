/*
 * Shows the personal page by loading personal_main_layout into the shared UIActivity base.
 */
package rocket.travel.hmi;

import android.os.Bundle;

import rocket.travel.hmi.base.UIActivity;

/**
 *@Description:我的界面
 */
public class CellTrafficPersonal extends UIActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_main_layout);
	}

}
