/*
 * Saves a SIP account to the default shared preferences and starts the Linphone core from them.
 * genericLogIn writes the username, password and uid, then calls LinphoneManager.initFromConf.
 * Only if a default proxy config exists afterwards does it check whether the
 * first-launch-succeeded flag can be set.
 */
package org.dalletra.sipphone.tang.set;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.dalletra.sipphone.LinphoneManager;
import org.dalletra.sipphone.R;
import org.linphone.mediastream.Hacks;

public class SipLoginManager {
	Context context;
	private SharedPreferences mPref;

	public SipLoginManager(Context c) {
		this.context = c;
		mPref = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public void genericLogIn(String username, String password, String domain,
			int uid) {
		logIn(username, password, domain, false, uid);
	}

	private void logIn(String username, String password, String domain,
			boolean sendEcCalibrationResult, int uid) {
		saveCreatedAccount(username, password, domain, uid);
		try {
			// Any Throwable from initialization is only logged, and only when SHOW_LOG_ERROR is
			// on, so login still goes on to the proxy check.
			LinphoneManager.getInstance().initFromConf();
		} catch (Throwable e) {
			CustomLog.e("Error while initializing from config in first login activity");
		}
		if (LinphoneManager.getLc().getDefaultProxyConfig() != null) {
			launchEchoCancellerCalibration(sendEcCalibrationResult);
		}
	}

	public void saveCreatedAccount(String username, String password,
			String domain, int uid) {

		// pref_extra_accounts is incremented on every call; for example, 0 becomes 1 on the first
		// save and 1 becomes 2 on the next.
		int newAccountId = mPref.getInt(
				context.getString(R.string.pref_extra_accounts), 0);
		// If newAccountId = 0, it means we have 0 extra account, so this is the
		// primary account being created
		writePreference(R.string.pref_extra_accounts, newAccountId + 1);

		if (newAccountId == 0) {
			// If we are creating the account, then it's the primary one
			writePreference(R.string.pref_username_key, username);
			writePreference(R.string.setting_reg_uid, uid);

			writePreference(R.string.pref_passwd_key, password);

		} else {
			// Both branches write the same username, password and uid keys, since this overload
			// takes the already-resolved key string, so a later save overwrites the earlier
			// account.
			writePreference(context.getString(R.string.pref_username_key),
					username);
			writePreference(context.getString(R.string.pref_passwd_key),
					password);
			writePreference(R.string.setting_reg_uid, uid);
		}
	}

	private void writePreference(int key, String value) {
		// commit() writes synchronously, so the values are stored before initFromConf runs.
		mPref.edit().putString(context.getString(key), value).commit();
	}

	private void writePreference(String key, String value) {
		mPref.edit().putString(key, value).commit();
	}

	private void writePreference(int key, int value) {
		mPref.edit().putInt(context.getString(key), value).commit();
	}

	private void writePreference(int key, boolean value) {
		mPref.edit().putBoolean(context.getString(key), value).commit();
	}

	private void launchEchoCancellerCalibration(boolean sendEcCalibrationResult) {

		// The flag is set when the library reports a built-in echo canceller or when it was
		// already set; otherwise nothing happens.
		if (Hacks.hasBuiltInEchoCanceller()
				|| mPref.getBoolean(context.getString(R.string.first_launch_suceeded_once_key), false)) {
			success();
		}
	}

	public void success() {
		writePreference(R.string.first_launch_suceeded_once_key, true);
	}

}
