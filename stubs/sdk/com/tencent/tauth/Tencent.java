// Stand-in for QQ's share SDK Tencent (stubs/: not the real SDK): shares as a phone without QQ, error -6.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Every share calls onError at once, on the calling thread.
 */
public class Tencent {
	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		listener.onError(new UiError(-6, "not installed", "QQ is not installed"));
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		listener.onError(new UiError(-6, "not installed", "QQ is not installed"));
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
