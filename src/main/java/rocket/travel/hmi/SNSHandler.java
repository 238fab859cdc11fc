/*
 * Wraps ShareSDK calls for social login and sharing: a login-type string is mapped to a platform
 * name, which is then used to check authorization, start authorization, read the stored token and
 * profile, fetch user info, or open the one-key share panel. Results arrive asynchronously through
 * three static listeners, so callers set the matching listener before calling authSNS, shareSNS or
 * getUserInfo, because each call reads the field at that moment. initSNS starts the SDK that the
 * other methods use, and stopSNS stops it.
 */
package rocket.travel.hmi;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallbackMoments;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

public class SNSHandler {
	/**
	 * Receives getUserInfo results; like the other two listeners it is shared by all callers, so a
	 * later setter call replaces it for every later request.
	 */
	public static PlatformActionListener snsListener;
	public static PlatformActionListener shareListener;
	public static PlatformActionListener authListener;
	public static void setSnsListener(PlatformActionListener listener) {
		snsListener = listener;
	}
	public static void setShareListener(PlatformActionListener listener) {
		shareListener = listener;
	}
	public static void setAuthListener(PlatformActionListener listener) {
		authListener = listener;
	}
	public static void initSNS(Context context) {
		ShareSDK.initSDK(context);
	}
	public static void stopSNS(Context context) {
		ShareSDK.stopSDK(context);
	}
	public static boolean isSNSAuth(Context context, String loginType) {
		boolean isAuth = false;
		String platformType = "";
		// Accepts either the short alias or the SDK's own name, so both "sinaweibo" and
		// SinaWeibo.NAME select that platform; any other value leaves the name empty.
		if ("sinaweibo".equals(loginType)||SinaWeibo.NAME.equals(loginType))
			platformType = SinaWeibo.NAME;
		else if ("qqweibo".equals(loginType)||TencentWeibo.NAME.equals(loginType))
			platformType = TencentWeibo.NAME;
		Platform plat = ShareSDK.getPlatform(context, platformType);

		isAuth = plat.isValid();
		return isAuth;
	}
	public static void shareSNS(Context context,String text, String imgPath) {
		OnekeyShare oks = new OnekeyShare();
		// 在分享列表中隐藏新浪微博
		oks.addHiddenPlatform(SinaWeibo.NAME);
		String extradata = null;
		// The share link carries the current city and route name from static fields of
		// TransfromIndexNewActivity, joined by a dash and URL-encoded, so city A and route 5 give
		// the encoded form of "A-5".
		String s = TransfromIndexNewActivity.area_city + "-" + TransfromIndexNewActivity.area_routeName;
		try {
			extradata = URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// 获取url
		String uString = "http://mobile.share-host.example:8000/share/ShareServlet?url=http://203.0.113.10:8080/share/work/img/"
				+ TransfromIndexNewActivity.area_cityCode
				+ "/"
				+ TransfromIndexNewActivity.area_routeId
				+ ".png&type=0&str="
				+ extradata
				+ "&citycode="
				+ TransfromIndexNewActivity.area_cityCode
				+ "&area_routeId="
				+ TransfromIndexNewActivity.area_routeId;

		oks.setTitle("绿色出行");
		oks.setTitleUrl(uString);
		oks.setSite("绿色出行");
		oks.setSiteUrl("http://mobile.share-host.example/");


		oks.setText(text);
		// imagePath是本地的图片路径
		oks.setImagePath(imgPath);
		oks.setUrl(uString);
		// Share results go to whatever shareListener holds when this line runs.
		oks.setCallback(shareListener);
		oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallbackMoments());
		// 启动分享GUI
		oks.show(context);
	}
	public static void authSNS(Context context, String loginType) {
		String platformType = "";
		if ("sinaweibo".equals(loginType)||SinaWeibo.NAME.equals(loginType))
			platformType = SinaWeibo.NAME;
		else if ("qqweibo".equals(loginType)||TencentWeibo.NAME.equals(loginType))
			platformType = TencentWeibo.NAME;

		Platform plat = ShareSDK.getPlatform(context, platformType);
		// The listener is attached before authorize because the outcome is delivered to it.
		plat.setPlatformActionListener(authListener);
		plat.authorize();
	}
	public static HashMap<String, String> getPlatformToken(Context context, String loginType) {
		String platformType = "";
		if ("sinaweibo".equals(loginType)||SinaWeibo.NAME.equals(loginType))
			platformType = SinaWeibo.NAME;
		else if ("qqweibo".equals(loginType)||TencentWeibo.NAME.equals(loginType))
			platformType = TencentWeibo.NAME;

		Platform plat = ShareSDK.getPlatform(context, platformType);
		// Values come from the SDK's local store for the platform, so they reflect the last
		// authorization; callers read them under the keys token, openId and nickname.
		String token = plat.getDb().getToken();
		String openId = plat.getDb().getUserId();
		String screenName = plat.getDb().get("nickname");
		
		HashMap<String,String> hashMap = new HashMap<String,String>();
		hashMap.put("token", token);
		hashMap.put("openId", openId);
		hashMap.put("nickname", screenName);
		return hashMap;
	}
	public static void  getUserInfo(Context context,String loginType) {
		String platformType = "";
		if ("sinaweibo".equals(loginType)||SinaWeibo.NAME.equals(loginType))
			platformType = SinaWeibo.NAME;
		else if ("qqweibo".equals(loginType)||TencentWeibo.NAME.equals(loginType))
			platformType = TencentWeibo.NAME;
		else platformType = QZone.NAME;

		Platform plat = ShareSDK.getPlatform(context, platformType);
		plat.setPlatformActionListener(snsListener);
		// The result of this request is delivered to the snsListener attached just above.
		plat.showUser(null);
	}
}
