// Stand-in for the SIP core library's LinphoneProxyConfig (stubs/: not the real SDK).
package org.linphone.core;

public class LinphoneProxyConfig {
	private String identity;
	private String proxy;

	LinphoneProxyConfig(String identity, String proxy) {
		this.identity = identity;
		this.proxy = proxy;
	}

	public String getIdentity() {
		return identity;
	}
}
