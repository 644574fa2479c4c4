// The Android host's part of a start here (Robolectric): brings up the system providers of stubs/, starts the
// services the app asks for and follows the screens it opens, as the device would. Used by the start run and the tests.
package org.dalletra.sipphone.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.dalletra.sipphone.LinphoneLauncherActivity;
import org.dalletra.sipphone.server.CallServiceStub;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/**
 * Unlike the device, nothing the app starts runs by itself: follow drains started services before
 * activities, each round after settle's five sleep-and-idle passes of 300 ms looper time apiece,
 * and stops after 20 rounds, returning whatever screen it holds then, finishing or not. Services
 * only get create and one startCommand, never bind or destroy.
 */
public class Host {

	/** Starts the call service's stand-in where the JVM settings point the app's hosts (http.proxyPort). */
	public static CallServiceStub callService() throws java.io.IOException {
		return CallServiceStub.start(Integer.getInteger("http.proxyPort", 8899));
	}

	/** Opens the launcher with the given intent and returns the screen the app comes to rest on. */
	public static Activity launch(Intent intent) {
		return follow(Robolectric.buildActivity(LinphoneLauncherActivity.class, intent).setup().get());
	}

	/** Runs what the app left pending (posts, delays, started services and screens) and returns the screen it reaches. */
	@SuppressWarnings("unchecked")
	public static Activity follow(Activity screen) {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		for (int round = 0; round < 20; round++) {
			settle();
			Intent service = app.getNextStartedService();
			if (service != null) {
				try {
					Robolectric.buildService((Class<? extends Service>) Class.forName(service.getComponent().getClassName()), service).create().startCommand(0, 1);
				} catch (ClassNotFoundException e) {
					throw new IllegalStateException(e);
				}
				continue;
			}
			Intent next = app.getNextStartedActivity();
			if (next == null) {
				if (!screen.isFinishing()) {
					return screen;
				}
				continue;
			}
			screen = open(next);
		}
		return screen;
	}

	/** Creates and shows the Activity the intent names, as the system does for startActivity. */
	@SuppressWarnings("unchecked")
	public static Activity open(Intent intent) {
		try {
			return Robolectric.buildActivity((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Lets the app's background threads and the main looper's due and delayed work run. */
	public static void settle() {
		for (int i = 0; i < 5; i++) {
			try {
				Thread.sleep(60);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		}
	}

	/** What a person sees on the screen: its name and the texts of its visible views, one a line. */
	public static String describe(Activity screen) {
		StringBuilder out = new StringBuilder(screen.getClass().getName()).append('\n');
		collect(screen.getWindow().getDecorView(), out);
		return out.toString();
	}

	private static void collect(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
			if (shown != null && shown.length() > 0) {
				out.append("  [").append(view.getClass().getSimpleName()).append("] ").append(shown).append('\n');
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}
}
