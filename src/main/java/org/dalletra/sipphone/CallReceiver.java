/*
 * Intercepts outgoing calls through the ordered broadcast's result data. A "999" prefix is
 * stripped so the native call goes ahead without it. Otherwise, when the calltype preference is
 * on, the native call is cancelled and the number is handed to LinphoneActivity through
 * preferences and an extras bundle.
 */
package org.dalletra.sipphone;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

public class CallReceiver extends BroadcastReceiver{
	private SharedPreferences share;
	@SuppressLint("CommitPrefEdits")
	@Override
	public void onReceive(Context context, Intent intent) {
		String phone = getResultData();
		if(null != phone){
			// For example, "99912345" is dialed natively as "12345".
			if(phone.startsWith("999")){
				setResultData(phone.substring(3));
			}else{
				share = PreferenceManager.getDefaultSharedPreferences(context);
				boolean calltype = share.getBoolean(context.getString(R.string.pref_show_num_calltype), false);
				// With the preference off, which is the default, the call is left untouched.
				if(calltype){
					Intent launchIntent;    
					if (LinphoneActivity.isInstanciated()) {  
						launchIntent = new Intent(context,  
								LinphoneActivity.instance().getClass());  
					} else {  
						launchIntent = new Intent(context,  
								LinphoneActivity.class);
					}  
					// Null result data cancels the native call.
					setResultData(null);
					SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
					editor.putBoolean(context.getString(R.string.pref_call_phone_type), true);
					editor.putString(context.getString(R.string.pref_call_phone_num), phone);
					editor.commit();
					// The new-task flag is required to start an activity from a receiver's
					// context.
					launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					Bundle bundle = new Bundle();
					bundle.putString("phone", phone);
					bundle.putBoolean("start", true);
					launchIntent.putExtra("bundle", bundle);
					context.startActivity(launchIntent);  
				}
			}
		}
	}
}
