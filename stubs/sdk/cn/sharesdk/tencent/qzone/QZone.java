// Stand-in for ShareSDK's QQ Zone platform: only its platform name is used.
package cn.sharesdk.tencent.qzone;

public class QZone {
	public static final String NAME = "QZone";
}
