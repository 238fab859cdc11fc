/*
 * Declares two boolean callbacks: one takes a platform name with a result map, the other a
 * UserInfo.
 */
package cn.sharesdk.onekeyshare.tpl;

import com.umeng.fb.model.UserInfo;

import java.util.HashMap;

public interface OnLoginListener {
	boolean onSignin(String platform, HashMap<String, Object> res);

	boolean onSignUp(UserInfo info);
}
