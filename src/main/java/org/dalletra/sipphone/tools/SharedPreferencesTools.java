package org.dalletra.sipphone.tools;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Each method opens its own named, app-private preference file. AdvertiseLayout opens the same
 * "advertise" file, also with MODE_PRIVATE.
 */
public class SharedPreferencesTools {
	
	public static SharedPreferences getSharedPreferences(Context context) {
		return context.getSharedPreferences("advertise", Context.MODE_PRIVATE);
	}
	
	public static SharedPreferences getCallingPreferences(Context context) {
		return context.getSharedPreferences("Calling", Context.MODE_PRIVATE);
	}
	
	public static SharedPreferences getSNSsharedPreferences(Context context) {
		return context.getSharedPreferences("SNSshare",Context.MODE_PRIVATE);
	}
	
}
