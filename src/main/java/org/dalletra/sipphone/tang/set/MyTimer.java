package org.dalletra.sipphone.tang.set;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class MyTimer {

	/**
	 * Sets an alarm at the absolute time (ms since the epoch) that broadcasts
	 * "android.alarm.demo.action" to TimerReceiver, which fetches the ads again.
	 */
	public void setAlarmTime(Context context, long timeInMillis) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent("android.alarm.demo.action");
		PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);
		am.set(AlarmManager.RTC_WAKEUP, timeInMillis, sender);
	}
}
