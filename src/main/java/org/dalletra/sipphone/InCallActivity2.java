/*
 * Places an outgoing call through a remote call-back service and shows an in-call screen while it
 * waits. onCreate normalizes the dialed number and looks up the contact name. When a network is
 * available it runs CallTask, whose HTTP result decides whether the screen stays open; any nonzero
 * result shows a toast and finishes. On success with auto-answer enabled, the audio switches to
 * in-call mode on the speaker, a phone-state listener is registered and a looping sound plays
 * until stopMusic runs. The first onPause records the call in the local call log, and onDestroy
 * removes the listener and the static instance.
 */
package org.dalletra.sipphone;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.support.v4.app.FragmentActivity;
import android.telecom.TelecomManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;


import java.util.List;

import org.dalletra.sipphone.tang.db.CallsLogDB;
import org.dalletra.sipphone.tang.db.ContactDB;
import org.dalletra.sipphone.tang.set.CustomLog;
import org.dalletra.sipphone.tang.set.HttpUtils;
import org.dalletra.sipphone.tang.set.MD5;
import org.dalletra.sipphone.tang.set.Misc;
import org.dalletra.sipphone.tang.set.UserData;
import org.dalletra.sipphone.tang.set.source.NetWorkUtils;
import org.dalletra.sipphone.tools.SharedPreferencesTools;
import org.dalletra.sipphone.ui.Numpad;
import org.json.JSONException;
import org.json.JSONObject;

public class InCallActivity2 extends FragmentActivity implements
		View.OnClickListener {
	private AudioManager audio;
	/**
	 * True only while the waiting sound and in-call audio mode set up in onPostExecute are active;
	 * stopMusic checks it so that it undoes them only once.
	 */
	private boolean play;
	private MediaPlayer player;
	public TelephonyManager telephonyManager;
	private PhoneReceiver phoneReceiver;
	private Context context;
	/**
	 * Time the screen was created, in epoch milliseconds; it is stored as the call-log date.
	 */
	private long start;
	private CallsLogDB db;
	private TextView num, mic, speaker;
	private ImageView pause, hangUp, dialer, image;
	private String phone;
	/**
	 * 1 or 0 from the show-number preference, sent as the echo parameter of the call request.
	 */
	private int show_num = 0;
	private SharedPreferences share;
	/**
	 * Set on the first onPause so the call-log row is inserted only once.
	 */
	private boolean isStart;
	private Numpad numpad;
	private boolean isAnimationDisabled;
	private Handler handler;
	private String TAG = "InCallActivity2";
	private TextView name;
	private String sname;

	/**
	 * Most recently created screen, cleared in onDestroy only if it still points to that screen.
	 */
	private static InCallActivity2 instance;

	public String getCallingPhone() {
		return phone != null ? phone : "";
	}

	public String getCallingName() {
		return sname != null ? sname : "";
	}

	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		context = this;
		handler = new Handler();
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
						| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.incall2);
		share = PreferenceManager.getDefaultSharedPreferences(this);
		boolean showNumber = share.getBoolean(getString(R.string.pref_show_num_key),
				true);
		show_num = showNumber ? 1 : 0;
		telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		phoneReceiver = new PhoneReceiver(this);
		initView();
		db = new CallsLogDB(this);
		phone = getIntent().getStringExtra("phone");
		// A number starting with 01 but not 010 loses its leading zero: 013812345678 becomes
		// 13812345678, while 0101234567 is kept. This runs before the request, the display and the
		// contact lookup, so all of them use the same form.
		if (phone.startsWith("01") && !phone.startsWith("010")) {
			phone = phone.substring(1);
		}
		CustomLog.d("phoneReceiver", "incallActivity2……onCreate--"
				+ SharedPreferencesTools.getCallingPreferences(context)
						.getBoolean("waitingCalling", false));
		// Without a network the request is never sent and the screen closes; finish() does not end
		// onCreate, so the lines below still run.
		if (NetWorkUtils.isNetWorkAvailable(this)) {
			new CallTask().execute("111");
		} else {
			Toast.makeText(this, "网络连接失败,请检查你的网络!", Toast.LENGTH_SHORT).show();
			finish();
		}
		// When this resource flag is true, the numpad is shown and hidden without slide
		// animations.
		isAnimationDisabled = context.getResources().getBoolean(
				R.bool.pref_animation_enable_default);
		start = System.currentTimeMillis();
		// These controls stay disabled; only the hang-up button is handled in onClick.
		mic.setEnabled(false);
		speaker.setEnabled(false);
		dialer.setEnabled(false);
		num.setText(phone);
		CustomLog.d("phoneReceiver", "InCallActivity2-------phone--" + phone);
		// Takes the contact list from slot 2 of getAllOb() and keeps the first contact whose
		// number matches once dashes and spaces are removed, so 138-1234 5678 matches 13812345678.
		// sname stays null when nothing matches.
		List<Contact> list = (List<Contact>) ContactDB.Instance().getAllOb()[2];
		for (Contact c : list) {
			if (phone.replace("-", "").replace(" ", "").trim()
					.equals(c.num.replace("-", "").replace(" ", "").trim())) {
				sname = c.name;
				break;
			}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		name.setText(sname);
	}

	/**
	 * Undoes the auto-answer setup: it stops and releases the player, then sets the audio mode
	 * back to normal. Clearing play first makes later calls no-ops, so onDestroy, the hang-up
	 * button and the completion listener can all call it.
	 */
	public void stopMusic() {
		if (play) {
			play = false;
			if (player != null) {
				if (player.isPlaying()) {
					player.stop();
					player.reset();
				}
				player.release();
				player = null;
			}
			if (audio == null)
				audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			audio.setMode(AudioManager.MODE_NORMAL);
		}
	}

	/**
	 * Back is ignored, so the screen is left only through hang-up or a finish from the call
	 * request.
	 */
	@Override
	public void onBackPressed() {
	}

	@Override
	protected void onDestroy() {
		stopMusic();
		// Registration happens only on the auto-answer path, but LISTEN_NONE is sent in every
		// case.
		telephonyManager.listen(phoneReceiver, PhoneStateListener.LISTEN_NONE);
		// A newer screen may already have replaced instance, so only this screen's own reference
		// is cleared.
		if (instance == this)
			instance = null;
		super.onDestroy();
		System.gc();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (audio == null)
			audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// Every pause turns the speakerphone off; only the first pause also logs the call.
		audio.setSpeakerphoneOn(false);
		if (!isStart) {
			isStart = true;
			// Posts one call-log row: the number with the 01 rule applied again, start as the
			// date, duration 0, the outgoing type, the name from ContactDB, and numbertype 2.
			handler.post(new Runnable() {

				@Override
				public void run() {
					if (phone != null) {
						String number;
						if (phone.startsWith("01") && !phone.startsWith("010"))
							number = phone.substring(1, phone.length());
						else
							number = phone;
						String contactName = ContactDB.Instance().getName(number);
						db.insert(
								new String[] { "number", "date", "duration",
										"type", "name", "numbertype" },
								new String[] { number, start + "", "0", String.valueOf(CallLog.Calls.OUTGOING_TYPE), contactName,
										"2" });
					}
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.incall2_hangUp:
			TelecomManager telecomManager;
			telecomManager = (TelecomManager) getSystemService(Context.TELECOM_SERVICE);
			// If endCall throws SecurityException, the exception is caught and stopMusic is
			// skipped here, but the screen still finishes and onDestroy then calls stopMusic.
			try {
				telecomManager.endCall();
				stopMusic();
			} catch (SecurityException e) {
				e.printStackTrace();
			}
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Must run before onCreate touches mic, speaker, dialer and num, which it binds and wires to
	 * this click listener.
	 */
	private void initView() {
		num = (TextView) findViewById(R.id.incall2_num);
		mic = (TextView) findViewById(R.id.incall2_micro);
		mic.setOnClickListener(this);
		speaker = (TextView) findViewById(R.id.incall2_speaker);
		speaker.setOnClickListener(this);
		pause = (ImageView) findViewById(R.id.incall2_pause);
		pause.setOnClickListener(this);
		hangUp = (ImageView) findViewById(R.id.incall2_hangUp);
		hangUp.setOnClickListener(this);
		dialer = (ImageView) findViewById(R.id.incall2_dialer);
		dialer.setOnClickListener(this);
		image = (ImageView) findViewById(R.id.incall2_image);
		numpad = (Numpad) findViewById(R.id.incall2_numpad);
		name = (TextView) findViewById(R.id.incall2_name);

	}

	public static synchronized InCallActivity2 instance() {
		return instance;
	}

	public static boolean isInstanciated() {
		return instance != null;
	}

	/**
	 * Toggles the numpad. Showing it hides the image and swaps the dialer icon to its back form;
	 * when animated, the numpad becomes visible only when the slide-in ends.
	 */
	private void hideOrDisplayNumpad() {
		if (numpad != null) {
			if (numpad.getVisibility() == View.VISIBLE) {
				image.setVisibility(View.VISIBLE);
				hideNumpad();
			} else {
				image.setVisibility(View.GONE);
				dialer.setImageResource(R.drawable.dialer_alt_back);
				if (isAnimationDisabled) {
					numpad.setVisibility(View.VISIBLE);
				} else {
					Animation animation = AnimationUtils.loadAnimation(
							InCallActivity2.this,
							R.anim.slide_in_bottom_to_top);
					animation
							.setAnimationListener(new Animation.AnimationListener() {
								@Override
								public void onAnimationStart(Animation animation) {
								}

								@Override
								public void onAnimationRepeat(Animation animation) {
								}

								@Override
								public void onAnimationEnd(Animation animation) {
									numpad.setVisibility(View.VISIBLE);
									animation.setAnimationListener(null);
								}
							});
					numpad.startAnimation(animation);
				}
			}
		}
	}

	/**
	 * Acts only when the numpad is visible: it restores the dialer icon, and when animated it
	 * marks the numpad GONE at the end of the slide-out. The listener then detaches itself.
	 */
	private void hideNumpad() {
		if (numpad != null) {
			if (numpad.getVisibility() == View.VISIBLE) {
				dialer.setImageResource(R.drawable.dialer_alt);
				if (isAnimationDisabled) {
					numpad.setVisibility(View.GONE);
				} else {
					Animation animation = AnimationUtils.loadAnimation(
							InCallActivity2.this, R.anim.slide_out_top_to_bottom);
					animation
							.setAnimationListener(new Animation.AnimationListener() {
								@Override
								public void onAnimationStart(Animation animation) {
								}

								@Override
								public void onAnimationRepeat(Animation animation) {
								}

								@Override
								public void onAnimationEnd(Animation animation) {
									numpad.setVisibility(View.GONE);
									animation.setAnimationListener(null);
								}
							});
					numpad.startAnimation(animation);
				}
			}
		}
	}

	/**
	 * Sends the call request off the main thread and handles the JSON reply back on it.
	 */
	private class CallTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			HttpUtils http = new HttpUtils();
			// keys and values are parallel arrays: the password goes through Misc.cryptDataByPwd,
			// and sign is the MD5 of the uid followed by the sign key.
			String[] keys = { "uid", "pwd", "called", "echo", "pv", "v", "sign" };
			String[] values = {
					UserData.getInstance().getUid(),
					Misc.cryptDataByPwd(UserData.getInstance().getPwd()),
					phone, show_num + "", UserData.getInstance().getPv(),
					UserData.getInstance().getV(),
					MD5.toMD5(UserData.getInstance().getUid()
							+ UserData.getInstance().getSign_key()) };
			return http.getJson("http://api.voip.example:8899/call", keys, values, 1);
		}

		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(String json) {
			String message = "";
			// -14 is the fallback when the reply is null, cannot be parsed or lacks result; it
			// falls to the default network-failure message.
			int resultCode = -14;
			if (json != null)
				try {
					resultCode = new JSONObject(json).optInt("result", -14);
				} catch (JSONException e) {
					CustomLog.e("Catch", e);
				}
			switch (resultCode) {
			case 0:
				message = "呼叫成功";
				// 呼叫成功正在帮你拨打电话
				SharedPreferencesTools.getCallingPreferences(InCallActivity2.this)
						.edit().putBoolean("waitingCalling", true).commit();
				CustomLog.d("phoneReceiver", "incallActivity2……onPostExecute--"
						+ SharedPreferencesTools.getCallingPreferences(context)
								.getBoolean("waitingCalling", false));
				// LinphoneLauncherActivity sets this preference to true on every launch.
				boolean autoAnswer = share.getBoolean(
						context.getString(R.string.pref_answer_call), false);
				if (autoAnswer) {// 是否开启自动接听
					play = true;
					// Auto-answer sets the in-call audio mode with the speaker on, sends
					// call-state changes to phoneReceiver, and loops the raw voice clip on the
					// music stream.
					audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
					audio.setMode(AudioManager.MODE_IN_CALL);
					audio.setSpeakerphoneOn(true);
					telephonyManager.listen(phoneReceiver, PhoneStateListener.LISTEN_CALL_STATE);
					player = MediaPlayer.create(context, R.raw.voice);
					player.setLooping(true);
					player.setAudioStreamType(AudioManager.STREAM_MUSIC);
					player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							stopMusic();
							finish();
						}
					});
					player.start();
				} else {
					// Without auto-answer, the screen closes right after the toast.
					play = false;
					finish();
				}
				break;
			case -1:
				message = "账户余额查找失败，请重新登录!";
				break;
			case -2:
				message = "密码错误，请重新登录!";
				break;
			case -3:
				message = "呼叫的号码错误!";
				break;
			case -4:
				message = "绑定手机号码查找失败，请重新注册!";
				break;
			case -5:
				message = phone + "已被冻结,请半小时后再试!";
				break;
			case -6:
				message = "Sign错误!";
				break;
			case -11:
			case -12:
			case -13:
				message = "后台程序错误!";
				break;
			case -8:
				message = "您的账户已过有效期，须充值激活!";
				break;
			case -9:
				message = "您余额不足，请充值!";
				break;
			case -10:
				message = "账户已被冻结，请联系客服人员!";
				break;
			default:
				message = "无网络连接,请检查你的网络!";
				break;
			}
			// The toast shows for every result; on success the screen stays open only when
			// auto-answer started the sound.
			Toast.makeText(InCallActivity2.this, message, Toast.LENGTH_LONG)
					.show();
			if (resultCode != 0)
				finish();
		}
	}
}
