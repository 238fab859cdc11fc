/*
 * Settings screen with one toggle whose checked state shows whether the shared
 * UICommone.DTMJamStart flag equals 0.
 */
package rocket.travel.hmi;

import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ToggleButton;

import rocket.travel.hmi.base.UIActivity;
import rocket.travel.hmi.base.UICommone;

public class CellVallaViaSetting extends UIActivity {

	
	private ToggleButton  elaborate;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vallavia_setting_layout);
		initComponent();
	}
	
	private void initComponent(){
		elaborate = (ToggleButton) findViewById(R.id.togglebutton_elaborate);
		boolean elaborateOn =  (UICommone.DTMJamStart == 0) ? true:false;
		elaborate.setChecked(elaborateOn);
		if(!elaborateOn){
			elaborate.setBackgroundResource(R.drawable.switch_off);
		}	
		elaborate.setOnCheckedChangeListener(new OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				// The flag, not isChecked, drives the change: a flag of 0 becomes 1 and shows the
				// off image, and any other value becomes 0 and shows the on image. The button is
				// then set to match.
				boolean  elaborateDisplay = (UICommone.DTMJamStart == 0) ? true:false;
				if(elaborateDisplay){
					UICommone.DTMJamStart = 1;
					elaborateDisplay = false;
					elaborate.setBackgroundResource(R.drawable.switch_off);
				}else{
					UICommone.DTMJamStart = 0;
					elaborate.setBackgroundResource(R.drawable.switch_on);
					elaborateDisplay = true;
				}
				elaborate.setChecked(elaborateDisplay);
			}
		});
	}
	
}
