// Stand-in for the Umeng feedback SDK's FeedbackAgent: there is no feedback service, so opening
// the feedback page only logs; nothing is sent.
package com.umeng.fb;

import android.content.Context;
import android.util.Log;

public class FeedbackAgent {
	private final Context context;

	public FeedbackAgent(Context context) {
		this.context = context;
	}

	public void startFeedbackActivity() {
		Log.i("FeedbackAgent", "feedback page requested by " + context.getPackageName() + " (no feedback service)");
	}
}
