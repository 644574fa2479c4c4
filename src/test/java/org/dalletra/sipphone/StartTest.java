/*
 * Checks where the launcher Intent lands. Without the first-launch flag it shows the setup screen
 * and asks for a login; with the flag it shows the dial pad.
 */
package org.dalletra.sipphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import org.dalletra.sipphone.host.Host;
import org.dalletra.sipphone.setup.SetupActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void firstLaunchOpensTheMainScreenWhichAsksForALogin() {
		Activity screen = Host.launch(new Intent(Intent.ACTION_MAIN));
		// Launching also brings up the service and the main activity, even though setup is what
		// ends up shown.
		assertTrue(LinphoneService.isReady());
		assertTrue(LinphoneActivity.isInstanciated());
		assertEquals(SetupActivity.class, screen.getClass());
		assertNotNull(screen.findViewById(R.id.setup_username));
		assertNotNull(screen.findViewById(R.id.setup_confirm_pwd));
	}

	@Test
	public void afterALoginTheLauncherShowsTheDialPad() {
		Context app = RuntimeEnvironment.getApplication();
		// The flag must be committed before launch, because the start reads it when choosing the
		// screen.
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putBoolean(app.getString(R.string.first_launch_suceeded_once_key), true).commit();
		Activity screen = Host.launch(new Intent(Intent.ACTION_MAIN));
		assertEquals(LinphoneActivity.class, screen.getClass());
		assertNotNull(screen.findViewById(R.id.Digit1));
		assertNotNull(screen.findViewById(R.id.Call));
	}
}
