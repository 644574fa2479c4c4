// Stand-in for WeChat's share SDK WXWebpageObject (stubs/: not the real SDK).
package com.tencent.mm.sdk.openapi;

public class WXWebpageObject {
	public String webpageUrl;
}
