// Stand-in for Weibo's share SDK AuthInfo (stubs/: not the real SDK).
package com.sina.weibo.sdk.auth;

import android.content.Context;

/**
 * Keeps none of its arguments.
 */
public class AuthInfo {
	public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
	}
}
