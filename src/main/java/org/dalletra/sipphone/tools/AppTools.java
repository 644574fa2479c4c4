package org.dalletra.sipphone.tools;

import android.content.SharedPreferences;

public class AppTools {

	/**
	 * Whether the ads changed since the adid that GetAdvertiseURL stored under "adid".
	 */
	public static boolean isChanged(SharedPreferences share, String adid) {
		return !adid.equals(share.getString("adid", ""));
	}
}
