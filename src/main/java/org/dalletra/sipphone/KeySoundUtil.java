/*
 * Holds one process-wide MultiTone and stores the chosen key-sound id in the private preferences
 * file currentkeysoundid.
 */
package org.dalletra.sipphone;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import org.dalletra.sipphone.tang.set.CustomLog;

public class KeySoundUtil {
	private static MultiTone mMultiTone = null;
	private static SharedPreferences mKeySoundSp;
	private static final String TAG = "pref";

	/**
	 * Creates the MultiTone on the first call with the given activity and returns that same object
	 * afterwards, whatever activity is passed later.
	 */
	public static MultiTone getMultiTone(Activity context) {
		if (mMultiTone == null) {
			mMultiTone = new MultiTone(context);
		}
		CustomLog.v("digit", "KeySoundUtil getMultiTone," + mMultiTone);
		return mMultiTone;
	}

	public static int getCurrentKeySoundSpId(Context context) {
		mKeySoundSp = context.getSharedPreferences("currentkeysoundid", Context.MODE_PRIVATE);
		// Returns 0 when no id has been saved.
		int id = mKeySoundSp.getInt("keysoundid", 0);

		CustomLog.v(TAG, "getCurrentKeySoundSpId , id:" + id);
		return id;
	}

	public static void setCurrentKeySoundSpId(Context context, int id) {
		CustomLog.v(TAG, "setCurrentKeySoundSpId , id:" + id);
		mKeySoundSp = context.getSharedPreferences("currentkeysoundid", Context.MODE_PRIVATE);
		mKeySoundSp.edit().putInt("keysoundid", id).commit();
	}

	/**
	 * Returns null until the one-argument version has run once.
	 */
	public static MultiTone getMultiTone() {
		return mMultiTone;
	}

}
