// The app's Application as the host here starts it: the system providers of stubs/ are in place before App starts.
package org.dalletra.sipphone.host;

import org.dalletra.sipphone.App;

/**
 * Runs on every new application, so each test's providers start empty.
 */
public class HostApp extends App {
	@Override
	public void onCreate() {
		SystemProviders.register();
		super.onCreate();
	}
}
