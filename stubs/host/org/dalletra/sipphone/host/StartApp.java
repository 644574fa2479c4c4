// The README's start: runs the app in its host here (Robolectric) with the call service's stand-in, launches
// LinphoneLauncherActivity as the phone's launcher does and prints what the screen it reaches shows.
// -Dstart.user=PHONE:PASSWORD starts as a user who has logged in before (an account of the stand-in).
package org.dalletra.sipphone.host;

import android.content.Intent;
import android.preference.PreferenceManager;

import org.dalletra.sipphone.R;
import org.dalletra.sipphone.server.CallServiceStub;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs as a JUnit test under Robolectric, not on a device; a start.user without a colon leaves the
 * preferences as they are.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		CallServiceStub server = Host.callService();
		try {
			String user = System.getProperty("start.user", "");
			if (user.contains(":")) {
				android.content.Context app = RuntimeEnvironment.getApplication();
				PreferenceManager.getDefaultSharedPreferences(app).edit()
						.putString(app.getString(R.string.pref_username_key), user.split(":")[0])
						.putString(app.getString(R.string.pref_passwd_key), user.split(":")[1])
						.putBoolean(app.getString(R.string.first_launch_suceeded_once_key), true).commit();
			}
			Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
			System.out.println("\n=== The screen the app reaches:\n" + Host.describe(Host.launch(launch)));
		} finally {
			server.stop();
		}
	}
}
