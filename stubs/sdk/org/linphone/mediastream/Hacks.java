// Stand-in for the SIP media library's Hacks (stubs/: not the real SDK): a device without a built-in echo canceller.
package org.linphone.mediastream;

public class Hacks {
	public static boolean hasBuiltInEchoCanceller() {
		return false;
	}
}
