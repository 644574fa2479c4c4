/*
 * Checks that the app's uncaught-exception handler writes a crash report to the files directory
 * before it passes the exception on. The test installs its own default handler first, so the
 * handler that app.onCreate installs on top of it runs before it. The inner handler therefore sees
 * only files already written, and the original handler is restored in finally.
 */
package org.dalletra.sipphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FilenameFilter;
import java.nio.file.Files;

import org.dalletra.sipphone.tools.SharedPreferencesTools;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {

	@Test
	public void anUncaughtExceptionIsKeptInAReportBeforeTheDefaultHandlerRuns() throws Exception {
		App app = (App) RuntimeEnvironment.getApplication();
		// Set before onCreate, which is where the handler gets installed.
		SharedPreferencesTools.getSNSsharedPreferences(app).edit().putString("uploaderrorlog", "1").commit();
		final File dir = app.getFilesDir();
		final FilenameFilter crashes = new FilenameFilter() {
			@Override
			public boolean accept(File d, String name) {
				return name.startsWith("crash-");
			}
		};
		// A one-slot array lets the anonymous handler hand its listing back to the test.
		final File[][] seen = new File[1][];
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread t, Throwable e) {
				seen[0] = dir.listFiles(crashes);
			}
		});
		try {
			app.onCreate();
			Thread crash = new Thread() {
				@Override
				public void run() {
					throw new IllegalStateException("boom");
				}
			};
			crash.start();
			// join makes sure both handlers have run before seen is read.
			crash.join();
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
		// If the test's handler were never reached, seen[0] would stay null and this line would
		// throw.
		assertEquals(1, seen[0].length);
		String report = new String(Files.readAllBytes(seen[0][0].toPath()), "UTF-8");
		assertTrue(report, report.contains("versionName=2.2.5") && report.contains("IllegalStateException: boom"));
	}
}
