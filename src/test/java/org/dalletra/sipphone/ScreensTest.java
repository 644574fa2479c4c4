/*
 * Opens each Activity in turn with a plain explicit Intent and checks that its window has a
 * content view, so the test fails if any of them throws while opening.
 */
package org.dalletra.sipphone;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;

import org.dalletra.sipphone.host.Host;
import org.dalletra.sipphone.setup.SetupActivity;
import org.dalletra.sipphone.tang.set.source.ActConectPeople;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Every Activity of the app opens as its callers start it. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	@Test
	public void everyActivityOpens() {
		Class<?>[] screens = { LinphoneActivity.class, SetupActivity.class, AboutDalletraActivity.class,
				AccountActivity.class, AccountQueryActivity.class, BackpwdActivity.class, ChangeUserActivity.class,
				ChangepwdActivity.class, KeysoundActivty.class, MyWalletActivity.class, OtherSettingActivity.class,
				RecommendActivity.class, ResBindingActivity.class, ResetNumActivity.class, ActConectPeople.class };
		for (Class<?> screen : screens) {
			Activity opened = Host.open(new Intent(RuntimeEnvironment.getApplication(), screen));
			assertNotNull(screen.getName(), opened.getWindow().getDecorView().findViewById(android.R.id.content));
		}
		// The in-call screen is opened with a "phone" extra and is only required not to throw.
		Host.open(new Intent(RuntimeEnvironment.getApplication(), InCallActivity2.class).putExtra("phone", "13912345678"));
	}
}
