// Stand-in for WeChat's share SDK WXAPIFactory (stubs/: not the real SDK): the API of a phone without WeChat.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

/**
 * Both calls return false; WeChat is never reached.
 */
public class WXAPIFactory {
	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			public boolean registerApp(String appId) {
				return false;
			}

			public boolean sendReq(SendMessageToWX.Req req) {
				return false;
			}
		};
	}
}
