package org.dalletra.sipphone;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import org.dalletra.sipphone.service.CallingService;
import org.dalletra.sipphone.tools.SharedPreferencesTools;

/**
 * Follows the phone call that the service rings back while InCallActivity2 waits for it: when it
 * rings, the waiting sound stops and CallingService shows who is being called; when the call is
 * over, CallingService goes and the waiting screen ends.
 */
public class PhoneReceiver extends PhoneStateListener {

	private Context context;
	private boolean rang;

	public PhoneReceiver(Context context) {
		this.context = context;
	}

	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
		SharedPreferences pref = SharedPreferencesTools.getCallingPreferences(context);
		if (state == TelephonyManager.CALL_STATE_RINGING && pref.getBoolean("waitingCalling", false)) {
			rang = true;
			InCallActivity2.instance().stopMusic();
			context.startService(new Intent(context, CallingService.class));
		} else if (state == TelephonyManager.CALL_STATE_IDLE && rang) {
			rang = false;
			context.stopService(new Intent(context, CallingService.class));
			pref.edit().putBoolean("waitingCalling", false).commit();
			InCallActivity2.instance().finish();
		}
	}
}
