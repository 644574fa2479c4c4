// Stand-in for the SIP core library's LinphoneCallLog (stubs/: not the real SDK).
package org.linphone.core;

public interface LinphoneCallLog {
	CallDirection getDirection();

	LinphoneAddress getFrom();

	LinphoneAddress getTo();
}
