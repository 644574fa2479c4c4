/*
 * Routes incoming GCM broadcasts to the intent service whose fully qualified class name is
 * returned here as a fixed string.
 */
package org.dalletra.sipphone.gcm;

import android.content.Context;

import com.google.android.gcm.GCMBroadcastReceiver;

public class GCMReceiver extends GCMBroadcastReceiver {
	@Override
	protected String getGCMIntentServiceClassName(Context context) {
		return "org.linphone.gcm.GCMService";
	}
}
