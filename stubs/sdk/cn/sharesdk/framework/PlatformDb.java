// Stand-in for ShareSDK's PlatformDb: the signed-in account data of one platform (kept in memory).
package cn.sharesdk.framework;

import java.util.HashMap;

public class PlatformDb {
	final HashMap<String, String> data = new HashMap<String, String>();

	public String get(String key) {
		return data.get(key);
	}

	public String getToken() {
		return data.get("token");
	}

	public String getUserId() {
		return data.get("userID");
	}

	public String getUserName() {
		return data.get("nickname");
	}

	public String getUserGender() {
		return data.get("gender");
	}

	public String getUserIcon() {
		return data.get("icon");
	}
}
