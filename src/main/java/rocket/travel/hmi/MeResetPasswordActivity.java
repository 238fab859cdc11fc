/*
 * Screen where the user enters an email address and asks the server to reset the password for it.
 * Pressing the submit button shows a progress toast; releasing it sends the email through
 * GetXMLByHTTP.resetPassword off the UI thread and reports the reply's code field as success or
 * failure. Both buttons use touch listeners that swap their own pressed and released backgrounds.
 * Resume and pause are reported to StatisticsTool and MobclickAgent.
 */
package rocket.travel.hmi;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.vallavia.GetXMLByHTTP;
import com.umeng.analytics.MobclickAgent;

import rocket.travel.hmi.base.UIActivity;
import rocket.travel.hmi.util.StatisticsTool;

public class MeResetPasswordActivity extends UIActivity {
    private EditText metNewPassword;
    private EditText resetEmail;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature has to be requested before any content view is set; setContentView
        // only happens later, in initLayout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		initLayout();
	}
    
    public void initLayout(){
    	setContentView(R.layout.me_reset_password_layout);
    		
    	ImageButton btnReturn = (ImageButton)findViewById(R.id.me_reset_password_back);
    	// Touch handling rather than click handling lets the listener show the pressed image on
    	// ACTION_DOWN and finish on ACTION_UP; returning true consumes every event, so no click is
    	// delivered as well.
    	btnReturn.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View view, MotionEvent event) {
                int event_id = event.getAction();
                
                switch (view.getId()) {
				case R.id.me_reset_password_back:
					switch (event_id) {
					case MotionEvent.ACTION_DOWN:
						((ImageButton) view).setBackgroundResource(R.drawable.icon_back_pressed);
						break;
					case MotionEvent.ACTION_UP:
						((ImageButton) view).setBackgroundResource(R.drawable.icon_back);
						finish();
						break;
					default:
						break;
					}
					break;
			}
                return true;
			}
    		
    	});
    	
    	resetEmail = (EditText)findViewById(R.id.reset_email);
    	Button btnModify = (Button)findViewById(R.id.btn_reset_password);
    	btnModify.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View view, MotionEvent event) {
                int event_id = event.getAction();
                
                switch (view.getId()) {
				case R.id.btn_reset_password:
					switch (event_id) {
					case MotionEvent.ACTION_DOWN:
				        // The toast appears on press, before anything is sent; the request starts
				        // only on ACTION_UP, so a cancelled gesture shows the toast without
				        // submitting.
				        showToast("正在提交，请稍候···");
						((Button) view).setBackgroundResource(R.drawable.button_green_dn);
						break;
					case MotionEvent.ACTION_UP:
					    ((Button) view).setBackgroundResource(R.drawable.button_green_up);
                        // The text is read on the UI thread at the moment the finger lifts, and
                        // this final copy is what the background task sends.
                        final String email = resetEmail.getText().toString();
                        // The request runs off the UI thread; its reply is shown back on it.
                        new AsyncTask<Void, Void, String>() {
                            @Override
                            protected String doInBackground(Void... params) {
                                GetXMLByHTTP gx = new GetXMLByHTTP();
                                return gx.resetPassword(email);
                            }
                            @Override
                            protected void onPostExecute(String jsonString) {
                                // A null or empty reply counts as a network failure; otherwise a
                                // code of 0 means success and any other code is shown as a failed
                                // reset.
                                if(jsonString != null && !"".equals(jsonString)){
                                    JSONObject jo = JSON.parseObject(jsonString);
                                    Log.v("time","重置密码返回="+jo.getInteger("code"));
                                    if(jo.getInteger("code")==0){
                                        showToast("密码重置成功，请到填写的邮箱查收");
                                    }else{
                                        showToast("密码重置失败，请检查填写的邮箱");
                                    }
                                }else{
                                    showToast("网络请求失败");
                                }
                            }
                        }.execute();
					default:
						break;
					}
					break;
			}
                return true;
			}
    		
    	});
    }
    
    @Override
	public void onResume() {
		// Page views for this screen are reported to StatisticsTool under id 901103.
		StatisticsTool.onResume("901103", "");
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		StatisticsTool.onPause();
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
