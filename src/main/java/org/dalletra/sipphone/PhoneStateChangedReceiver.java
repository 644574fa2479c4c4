/*
 * Reacts to GSM call-state broadcasts. Ringing or off-hook marks GSM as busy in LinphoneManager
 * and pauses every SIP call if the manager exists. Idle marks GSM as idle again. Any other or
 * missing state is ignored.
 */
package org.dalletra.sipphone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import org.dalletra.sipphone.tang.set.CustomLog;

public class PhoneStateChangedReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
		if (TelephonyManager.EXTRA_STATE_RINGING.equals(state) || TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
			// The flag is set before the instance check, so the GSM state is recorded even when no
			// manager exists yet.
			LinphoneManager.setGsmIdle(false);
			if (!LinphoneManager.isInstanciated()) {
				CustomLog.i("GSM call state changed but manager not instantiated");
				return;
			}
			LinphoneManager.getLc().pauseAllCalls();
		} else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
			LinphoneManager.setGsmIdle(true);
		}
	}

}
