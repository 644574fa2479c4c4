// Stand-in for the SIP core library's CallDirection (stubs/: not the real SDK).
package org.linphone.core;

public enum CallDirection {
	Incoming, Outgoing
}
