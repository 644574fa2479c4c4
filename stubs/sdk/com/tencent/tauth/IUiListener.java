// Stand-in for QQ's share SDK IUiListener (stubs/: not the real SDK).
package com.tencent.tauth;

public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError error);

	void onCancel();
}
