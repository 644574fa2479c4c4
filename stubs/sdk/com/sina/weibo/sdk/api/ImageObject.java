// Stand-in for Weibo's share SDK ImageObject (stubs/: not the real SDK).
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class ImageObject {
	public Bitmap image;
	public Bitmap thumb;

	public void setImageObject(Bitmap bitmap) {
		image = bitmap;
	}

	public void setThumbImage(Bitmap bitmap) {
		thumb = bitmap;
	}
}
