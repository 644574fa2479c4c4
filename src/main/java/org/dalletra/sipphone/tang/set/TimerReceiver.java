/*
 * Handles an alarm broadcast: each receipt rebuilds the shared GetAdvertiseURL from the
 * application context, and only the demo alarm action makes it fetch the URL.
 */
package org.dalletra.sipphone.tang.set;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.dalletra.sipphone.App;

public class TimerReceiver extends BroadcastReceiver {
	public static GetAdvertiseURL getAdvertiseURL;

	@Override
	public void onReceive(Context context, Intent intent) {
		getAdvertiseURL = GetAdvertiseURL.get_GetAdvertiseURL(App
				.getInstance().getApplicationContext());
		if ("android.alarm.demo.action".equals(intent.getAction())) {
			getAdvertiseURL.getURL();
		}
	}
}
