// Stand-in for WeChat's share SDK IWXAPI (stubs/: not the real SDK).
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
	boolean registerApp(String appId);

	boolean sendReq(SendMessageToWX.Req req);
}
