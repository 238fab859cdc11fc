// Stand-in for ShareSDK's Platform: a sign-in marks the platform valid with an account named after
// the platform and reports to the listener on the main looper, as the service would; nothing is
// sent anywhere.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Locale;
import java.util.UUID;

public class Platform {
	public static final int ACTION_AUTHORIZING = 1;
	public static final int ACTION_USER_INFOR = 8;
	public static final int ACTION_SHARE = 9;

	private final String name;
	private final PlatformDb db = new PlatformDb();
	private PlatformActionListener listener;

	Platform(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public PlatformDb getDb() {
		return db;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public boolean isValid() {
		return db.getToken() != null;
	}

	public void authorize() {
		signIn();
		report(ACTION_AUTHORIZING, userMap());
	}

	/** Like the service, an account query on a platform not signed in signs in first. */
	public void showUser(String account) {
		if (!isValid()) {
			signIn();
		}
		report(ACTION_USER_INFOR, userMap());
	}

	public void removeAccount() {
		db.data.clear();
	}

	private void signIn() {
		db.data.put("token", UUID.randomUUID().toString());
		db.data.put("userID", name.toLowerCase(Locale.US));
		db.data.put("nickname", name + "用户");
	}

	private HashMap<String, Object> userMap() {
		HashMap<String, Object> res = new HashMap<String, Object>();
		res.put("id", db.getUserId());
		res.put("name", db.getUserName());
		return res;
	}

	/** Posts onComplete to the listener set at call time, on the main looper. */
	private void report(final int action, final HashMap<String, Object> res) {
		final PlatformActionListener l = listener;
		if (l == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				l.onComplete(Platform.this, action, res);
			}
		});
	}

	public static class ShareParams {
		private final HashMap<String, Object> params;

		public ShareParams() {
			this(new HashMap<String, Object>());
		}

		public ShareParams(HashMap<String, Object> params) {
			this.params = params;
		}

		public void setTitle(String title) {
			params.put("title", title);
		}

		public HashMap<String, Object> toMap() {
			return params;
		}
	}
}
