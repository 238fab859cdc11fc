// Stand-in for ShareSDK's onekeyshare ShareContentCustomizeCallback: edits the share content for
// the chosen platform before it is shared.
package cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

public interface ShareContentCustomizeCallback {
	void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
