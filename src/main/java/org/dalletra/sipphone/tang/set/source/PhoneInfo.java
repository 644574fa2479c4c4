package org.dalletra.sipphone.tang.set.source;

import android.content.Context;
import android.os.Build;

/**
 * Device facts sent with the ad requests; the constructor reads the screen width.
 */
public class PhoneInfo {

	public static String brand = Build.BRAND;
	public static String phoneModel = Build.MODEL;
	public static int width;

	public PhoneInfo(Context context) {
		width = context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * The ad picture type for the screen width: 1 up to 320 px, 2 up to 480 px, else 3.
	 */
	public static int whichScreen() {
		if (width <= 320) {
			return 1;
		} else if (width <= 480) {
			return 2;
		}
		return 3;
	}
}
