/*
 * Entry screen that starts LinphoneService, waits until it reports ready, then opens
 * LinphoneActivity and passes on any intent data. A number in the launching intent is saved to
 * preferences together with the call-phone flag. The autostart and answer-call preferences are set
 * to true on every launch. The wait runs on ServiceWaitThread, which polls every 200 ms and hands
 * control back to the main thread through mHandler.
 */
package org.dalletra.sipphone;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.telephony.PhoneNumberUtils;

import org.dalletra.sipphone.compatibility.Compatibility;
import org.dalletra.sipphone.tang.set.CustomLog;
import org.dalletra.sipphone.tang.set.source.PhoneInfo;

/**
 * Activity showed first to launch Linphone.
 */
public class LinphoneLauncherActivity extends Activity {
	private Handler mHandler;
	private ServiceWaitThread mThread;
	private SharedPreferences share;
	private SharedPreferences.Editor editor;
	private MultiTone mMultiTone = null;
	private String TAG = "LinphoneLauncherActivity";

	/**
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mMultiTone = KeySoundUtil.getMultiTone(this);
		share = PreferenceManager.getDefaultSharedPreferences(this);
		editor = share.edit();
		Intent intent = getIntent();
		// Remember the number passed in the intent for a later call
		if (intent.getData() != null) {
			CustomLog.d(TAG, "linphoneLauncherActivity----intent.getData"
					+ intent.getData().toString());
			String num = PhoneNumberUtils.getNumberFromIntent(intent, this);
			share.edit()
					.putBoolean(getString(R.string.pref_call_phone_type), true)
					.putString(getString(R.string.pref_call_phone_num), num)
					.commit();
		}

		// The flag may also still be true from an earlier launch; finish() only schedules closing,
		// so the rest of onCreate still runs.
		boolean start = share.getBoolean(
				getString(R.string.pref_call_phone_type), false);
		if (start) {
			CustomLog.d(TAG, "linphoneLauncherActivity---onCreate--if-finish");
			finish();
		}

		if (getResources().getBoolean(R.bool.isTablet)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		setContentView(R.layout.launcher);
		// mHandler must exist before ServiceWaitThread starts, because the thread posts
		// onServiceReady through it.
		mHandler = new Handler();
		if (getResources().getBoolean(R.bool.enable_push_id)) {
			Compatibility.initPushNotificationService(LinphoneLauncherActivity.this);
		}

		if (LinphoneService.isReady()) {
			onServiceReady();
		} else {
			// Start the service
			startService(new Intent(Intent.ACTION_MAIN).setClass(
					LinphoneLauncherActivity.this, LinphoneService.class));
			mThread = new ServiceWaitThread();
			mThread.start();
		}
		editor.putBoolean(getString(R.string.pref_autostart_key), true);
		// InCallActivity2 reads this preference to decide whether to auto-answer.
		editor.putBoolean(getString(R.string.pref_answer_call), true);
		editor.commit();
		new PhoneInfo(this);
	}

	/**
	 * Registers LinphoneActivity for incoming calls, then after 200 ms opens it with this intent's
	 * data and closes the launcher.
	 */
	protected void onServiceReady() {
		LinphoneService.instance().setActivityToLaunchOnIncomingReceived(
				LinphoneActivity.class);
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				startActivity(new Intent()
						.setClass(LinphoneLauncherActivity.this,
								LinphoneActivity.class).setData(
								getIntent().getData()));
				finish();
			}
		}, 200);
	}

	@Override
	protected void onDestroy() {
		if (mMultiTone == null) {
			mMultiTone.releaseTone();
		}
		super.onDestroy();
	}

	private class ServiceWaitThread extends Thread {
		@Override
		public void run() {
			// Polls readiness every 200 ms; an interrupt is turned into a RuntimeException.
			while (!LinphoneService.isReady()) {
				try {
					sleep(200);
				} catch (InterruptedException e) {
					CustomLog.e("Catch", e);
					throw new RuntimeException(
							"waiting thread sleep() has been interrupted");
				}
			}
			// onServiceReady starts activities, so it is posted to the main thread.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					onServiceReady();
				}
			});
			mThread = null;
		}
	}
}
