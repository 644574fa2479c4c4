// Stand-in for Google's push client GCMRegistrar (stubs/: not the real SDK): push stays off, no registration id ever comes.
package com.google.android.gcm;

import android.content.Context;

/**
 * register sends nothing; it only stores the sender ids.
 */
public final class GCMRegistrar {
	private static String[] requestedSenderIds;

	public static String getRegistrationId(Context context) {
		return "";
	}

	public static void register(Context context, String... senderIds) {
		requestedSenderIds = senderIds;
	}
}
