// Stand-in for the Baidu push SDK's PushManager: there is no push service, so startWork answers at
// once with the bind result broadcast (action RECEIVE, method "method_bind") to this app's
// receiver: error 0 with the bind data as JSON when an api key is given, else an error code.
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.alibaba.fastjson.JSONObject;

public class PushManager {
	/** Bind error: no api key. */
	private static final int ERROR_NO_API_KEY = 10001;

	public static void startWork(Context context, int loginType, String apiKey) {
		Intent intent = new Intent("com.baidu.android.pushservice.action.RECEIVE");
		intent.setPackage(context.getPackageName());
		intent.putExtra("method", "method_bind");
		if (apiKey == null || apiKey.length() == 0) {
			intent.putExtra("error_msg", ERROR_NO_API_KEY);
			intent.putExtra("content", new byte[0]);
		} else {
			JSONObject params = new JSONObject();
			params.put("api_key", apiKey);
			params.put("user_id", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
			JSONObject content = new JSONObject();
			content.put("response_params", params);
			intent.putExtra("error_msg", 0);
			intent.putExtra("content", content.toJSONString().getBytes());
		}
		context.sendBroadcast(intent);
	}
}
