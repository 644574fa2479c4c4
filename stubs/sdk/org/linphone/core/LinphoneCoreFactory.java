// Stand-in for the SIP core library's LinphoneCoreFactory (stubs/: not the real SDK).
package org.linphone.core;

public class LinphoneCoreFactory {
	private static final LinphoneCoreFactory instance = new LinphoneCoreFactory();

	public static LinphoneCoreFactory instance() {
		return instance;
	}

	public LinphoneCore createLinphoneCore() {
		return new LinphoneCore();
	}

	/**
	 * Drops the realm, which the library keeps in the auth info.
	 */
	public LinphoneAuthInfo createAuthInfo(String username, String password, String realm) {
		return new LinphoneAuthInfo(username, password);
	}

	public LinphoneProxyConfig createProxyConfig(String identity, String proxy) {
		return new LinphoneProxyConfig(identity, proxy);
	}

	public LinphoneAddress createLinphoneAddress(String sipUri) {
		return new LinphoneAddress(sipUri);
	}
}
