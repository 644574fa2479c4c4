package org.dalletra.sipphone.tools;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Each method opens its own named, app-private preference file. AdvertiseLayout opens the same
 * "advertise" file with mode 0, which is MODE_PRIVATE.
 */
public class SharedPreferencesTools {
	
	public static SharedPreferences getSharedPreferences(Context mContext) {
		return mContext.getSharedPreferences("advertise", Context.MODE_PRIVATE);
	}
	
	public static SharedPreferences getCallingPreferences(Context mContext) {
		return mContext.getSharedPreferences("Calling", Context.MODE_PRIVATE);
	}
	
	public static SharedPreferences getSNSsharedPreferences(Context mContext) {
		return mContext.getSharedPreferences("SNSshare",Context.MODE_PRIVATE);
	}
	
}
