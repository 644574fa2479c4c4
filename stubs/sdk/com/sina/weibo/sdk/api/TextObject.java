// Stand-in for Weibo's share SDK TextObject (stubs/: not the real SDK).
package com.sina.weibo.sdk.api;

public class TextObject {
	public String text;
}
