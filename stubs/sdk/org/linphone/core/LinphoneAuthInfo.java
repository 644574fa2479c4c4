// Stand-in for the SIP core library's LinphoneAuthInfo (stubs/: not the real SDK).
package org.linphone.core;

public class LinphoneAuthInfo {
	private String username;
	private String password;

	LinphoneAuthInfo(String username, String password) {
		this.username = username;
		this.password = password;
	}
}
