/*
 * Handles the push service's broadcasts. A pushed message is shown as a toast, a bind result is
 * either stored or the bind is retried, and a notification tap opens Main with the tap's custom
 * content. On a tap, a custom-content key of "2" switches Main to tab 6 and passes that key's
 * value through Main's static fields before the activity starts.
 */
package com.vallavia.push;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.baidu.android.pushservice.PushManager;

import java.util.Map;

import rocket.travel.hmi.GreenTravelOlApp;
import rocket.travel.hmi.Main;
import rocket.travel.hmi.util.Utils;

public class PushMessageReceiver extends BroadcastReceiver {

	public static final String TAG = PushMessageReceiver.class.getSimpleName();
	/**
	 * Static, so the retry count is shared by all receiver instances for the life of the process
	 * and is never reset.
	 */
	private static int startcount = 0;
	AlertDialog.Builder builder;

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(TAG, ">>> Receive intent: \r\n" + intent);

		if (intent.getAction().equals(
				"com.baidu.android.pushservice.action.MESSAGE")) {

			String messageString = intent.getExtras().getString(
					"message_string");

			if (messageString != null && !"".equals(messageString)) {

			}
			Toast.makeText(context, messageString, Toast.LENGTH_LONG).show();

		} else if (intent.getAction().equals(
				"com.baidu.android.pushservice.action.RECEIVE")) {
			final String method = intent.getStringExtra("method");
			int errorCode = intent.getIntExtra("error_msg", 0);
			// The bytes are decoded with the platform's default charset.
			String content = new String(intent.getByteArrayExtra("content"));
			Log.v(TAG, "method : " + method + "\n result: " + errorCode + "\n content = " + content);
			SharedPreferences.Editor e = GreenTravelOlApp.sharedPreferences.edit();	
			// Error code 0 means the bind succeeded, so its response body is saved under
			// pushStartResponse for later reads.
			if (errorCode == 0) {
				e.putString("pushStartResponse", content);
				e.commit();
			} else {
				// Retry binding to the push service at most three times
				if(startcount < 3) {	
					PushManager.startWork(context, 0, Utils.getMetaValue(context, "api_key"));
					startcount++;
				}
			}
		}
		else if (intent.getAction().equals("com.baidu.android.pushservice.action.notification.CLICK")) {
			
			Log.d(TAG, "intent=" + intent.toUri(0));

			Intent aIntent = new Intent();
			// Needed because the activity is started from a receiver context rather than from an
			// activity.
			aIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			String jsonStr = intent.getStringExtra("extra_extra_custom_content");
			if(jsonStr != null && !"".equals(jsonStr))
			{
				Map<String,String> jMap = JSONObject.parseObject(jsonStr,Map.class);
				for(String strKey : jMap.keySet())
				{
					if("2".equals(strKey))
					{
						Main.mCurTab = 6;
						Main.pushParms  = jMap.get(strKey);
					}
				}
			}
			
			Main.IsGetUserSetting = false;
			aIntent.setClass(context, Main.class);
			// jsonStr may be null here and is forwarded unchanged.
			aIntent.putExtra("extra_extra_custom_content", jsonStr);
			context.startActivity(aIntent);
			
		}
	}
}
