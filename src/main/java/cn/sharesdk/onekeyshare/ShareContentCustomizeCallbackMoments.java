/*
 * Rewrites the share title for WeChat Moments with a fixed app description, which Moments shows in
 * place of the text. Shares to every other platform pass through unchanged.
 */
package cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.wechat.moments.WechatMoments;

/**
 * 对分享出来的内容进行编辑的回调。<br>
 * 分享到微信朋友圈时改写标题。
 */
public class ShareContentCustomizeCallbackMoments implements ShareContentCustomizeCallback {

	@Override
	public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
		if (WechatMoments.NAME.equals(platform.getName())) {
			// 朋友圈只显示标题，用应用简介作为标题
			String text = "《绿色出行》提供准确、及时的城市路况信息、交通简易图信息，为您的出行提供有价值的参考，让您的出行省时省心更环保。";
			paramsToShare.setTitle(text);
		}
	}

}
