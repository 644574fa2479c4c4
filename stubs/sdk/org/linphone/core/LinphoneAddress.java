// Stand-in for the SIP core library's LinphoneAddress (stubs/: not the real SDK).
package org.linphone.core;

public class LinphoneAddress {
	private String userName;
	private String domain;
	private String displayName;

	/**
	 * Strips sip: and splits at '@' only; the library parses full URIs.
	 */
	LinphoneAddress(String sipUri) {
		String s = sipUri.startsWith("sip:") ? sipUri.substring(4) : sipUri;
		int at = s.indexOf('@');
		userName = at < 0 ? null : s.substring(0, at);
		domain = s.substring(at + 1);
	}

	public String getUserName() {
		return userName;
	}

	public void setDisplayName(String name) {
		displayName = name;
	}

	public String asStringUriOnly() {
		return "sip:" + (userName == null ? "" : userName + "@") + domain;
	}
}
