// Stand-in for Weibo's share SDK WeiboMultiMessage (stubs/: not the real SDK).
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
	public TextObject textObject;
	public ImageObject imageObject;
	public WebpageObject mediaObject;
}
