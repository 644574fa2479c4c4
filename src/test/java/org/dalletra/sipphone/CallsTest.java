/*
 * Robolectric tests of the call features. A callback call to the service is driven from the dial
 * pad through InCallActivity2, phone-state changes and the CallingService overlay. Numbers dialled
 * through the phone's NEW_OUTGOING_CALL broadcast are taken over. The key-sound, other and
 * dial-mode settings screens are exercised. A login sets up the SIP account, and host call logs
 * are copied into the phone's log and grouped. setUp clears the UserData, LinphoneService and
 * LinphoneManager statics and records every MediaPlayer in players. Tests that need the service
 * start it with Host.callService and stop it in finally.
 */
package org.dalletra.sipphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.support.v4.app.DialogFragment;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.dalletra.sipphone.host.Host;
import org.dalletra.sipphone.host.SystemProviders;
import org.dalletra.sipphone.server.CallServiceStub;
import org.dalletra.sipphone.service.CallingService;
import org.dalletra.sipphone.tang.db.CallsLogDB;
import org.dalletra.sipphone.tang.db.Common;
import org.dalletra.sipphone.tang.db.ContactBean;
import org.dalletra.sipphone.tang.db.ContactDB;
import org.dalletra.sipphone.tang.set.UserData;
import org.dalletra.sipphone.tools.SharedPreferencesTools;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.core.CallDirection;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreFactory;
import org.linphone.core.LinphoneCallLogImpl;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTelecomManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowToneGenerator;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** Callback calls, call takeover, key sound, other settings, dial mode and the SIP account. */
@RunWith(RobolectricTestRunner.class)
public class CallsTest {
	private static final String NUMBER = "13912345678";
	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
	/**
	 * Filled by the create listener set in setUp, so a test can look at the last player made or
	 * count how many were made.
	 */
	private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();

	/** The phone's TelecomManager, counting the calls it is asked to end. */
	@Implements(TelecomManager.class)
	public static class EndingTelecom extends ShadowTelecomManager {
		static int ended;

		@Implementation
		@Override
		public boolean endCall() {
			ended++;
			return true;
		}
	}

	@Before
	public void setUp() {
		UserData.instance = null;
		// LinphoneService's static instance is cleared through reflection so no service from an
		// earlier test is seen.
		ReflectionHelpers.setStaticField(LinphoneService.class, "instance", null);
		LinphoneManager.destroy();
		// Registers the voice resource as a 30 000 ms clip with no preparation delay, so a player
		// set to it can start.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.voice),
				new ShadowMediaPlayer.MediaInfo(30000, 0));
		// The listener sees every player the app creates, whatever code creates it.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
	}

	/** The state GenericLoginFragment leaves after /reg. */
	private void loggedIn(String phone, String pwd, int uid) {
		// The first-launch flag is included, so ACTION_MAIN opens the main screen rather than
		// setup.
		prefs.edit().putString(app.getString(R.string.pref_username_key), phone)
				.putString(app.getString(R.string.pref_passwd_key), pwd)
				.putInt(app.getString(R.string.setting_reg_uid), uid)
				.putBoolean(app.getString(R.string.first_launch_suceeded_once_key), true).commit();
		UserData.getInstance().setPhone(phone);
		UserData.getInstance().setPwd(pwd);
		UserData.getInstance().setUid(uid + "");
	}

	private void type(Activity screen, String digits) {
		// Indexed by digit value, so a '0' clicks Digit00.
		int[] keys = { R.id.Digit00, R.id.Digit1, R.id.Digit2, R.id.Digit3, R.id.Digit4, R.id.Digit5, R.id.Digit6,
				R.id.Digit7, R.id.Digit8, R.id.Digit9 };
		for (char c : digits.toCharArray())
			screen.findViewById(keys[c - '0']).performClick();
	}

	/** Dials on the main screen's pad, presses call and opens the call screen until /call has answered. */
	private ActivityController<InCallActivity2> dial(Activity main, String number) {
		((EditText) main.findViewById(R.id.Adress)).setText("");
		// The address is cleared first, so each dial types only this number.
		type(main, number);
		main.findViewById(R.id.Call).performClick();
		// The click starts the call screen; await builds it from that same intent.
		return await(shadowOf(app).getNextStartedActivity());
	}

	private ActivityController<InCallActivity2> await(Intent call) {
		ShadowToast.reset();
		// setup runs create, start and resume, which sends the /call request.
		ActivityController<InCallActivity2> screen = Robolectric.buildActivity(InCallActivity2.class, call).setup();
		// The answer shows as a toast; up to 20 settle rounds wait for it.
		for (int i = 0; i < 20 && ShadowToast.getTextOfLatestToast() == null; i++)
			Host.settle();
		return screen;
	}

	/** Picks the main screen's options menu item and opens the screen it starts. */
	private Activity menu(Activity main, int item) {
		shadowOf(main).clickMenuItem(item);
		// Host.open opens the intent the menu item started and returns that screen.
		return Host.open(shadowOf(app).getNextStartedActivity());
	}

	private List<View> windows() {
		// Overlay views are added to the window manager directly, so they are looked for there,
		// not in any activity.
		return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
	}

	private boolean waiting() {
		// Set while a callback call waits for the service to ring, and cleared when that call
		// ends.
		return SharedPreferencesTools.getCallingPreferences(app).getBoolean("waitingCalling", false);
	}

	/** Sends the phone's NEW_OUTGOING_CALL for the number and returns the number that goes out. */
	private String outgoing(String number) {
		// "?" tells a receiver that never ran apart from one that read a null result.
		String[] out = { "?" };
		// The number goes in as the ordered broadcast's initial result data. The app's receivers
		// may rewrite or clear it before this final receiver reads it.
		app.sendOrderedBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL), null, new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				out[0] = getResultData();
			}
		}, null, Activity.RESULT_OK, number, null);
		// Broadcasts are delivered on the main looper, so it is idled before the result is read.
		shadowOf(Looper.getMainLooper()).idle();
		return out[0];
	}

	@Test
	@Config(shadows = EndingTelecom.class)
	public void aCallbackCallRingsBackAndEndsWithThePhoneCall() throws Exception {
		CallServiceStub server = Host.callService();
		try {
			loggedIn("13700137000", "888888", 10003);
			SystemProviders.addContact(app.getContentResolver(), "张三", NUMBER);
			// Loads the phone's contacts into ContactDB, so the call screen can put a name to the
			// number.
			ContactDB.Instance().setContact(0, 50);
			Activity main = Host.launch(new Intent(Intent.ACTION_MAIN));
			ActivityController<InCallActivity2> call = dial(main, NUMBER);
			assertEquals(NUMBER, call.get().getIntent().getStringExtra("phone"));
			// A zero balance is refused with a toast, and the call screen closes itself.
			assertEquals("您余额不足，请充值!", ShadowToast.getTextOfLatestToast());
			assertTrue(call.get().isFinishing());
			call.pause().stop().destroy();

			// With a balance the service accepts the call; calls.get(0)[1] is the number it was
			// asked to connect.
			server.setBalance("13700137000", 10);
			call = dial(main, NUMBER);
			InCallActivity2 screen = call.get();
			assertEquals("呼叫成功", ShadowToast.getTextOfLatestToast());
			assertEquals(NUMBER, server.account("13700137000").calls.get(0)[1]);
			// "1" is sent while the answer-call option keeps its default; the settings test shows
			// "0" once it is switched off.
			assertEquals("1", server.account("13700137000").echo);
			assertEquals("张三", ((TextView) screen.findViewById(R.id.incall2_name)).getText().toString());
			assertTrue(waiting());
			MediaPlayer voice = players.get(players.size() - 1);
			// While waiting, the voice clip plays on the speaker.
			assertEquals(R.raw.voice, shadowOf(voice).getSourceResId());
			assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(voice).getState());
			assertTrue(((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).isSpeakerphoneOn());

			// The service's call rings: the sound stops and the overlay names the contact.
			TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
			// The service's ring stops the clip and starts the overlay service.
			shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "4008008899");
			assertEquals(ShadowMediaPlayer.State.END, shadowOf(voice).getState());
			Intent overlay = shadowOf(app).getNextStartedService();
			ServiceController<CallingService> service = Robolectric.buildService(CallingService.class, overlay).create();
			List<View> views = windows();
			// The overlay's text is the contact name followed by the number, each with a leading
			// space.
			assertEquals(" 张三 " + NUMBER, ((TextView) views.get(views.size() - 1)).getText().toString());
			shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK, "4008008899");
			// Off hook and then idle ends the call: the overlay service is stopped, the screen
			// finishes and the waiting flag is cleared.
			shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
			assertEquals(CallingService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
			// Destroying the service removes its overlay window.
			service.destroy();
			assertFalse(windows().contains(views.get(views.size() - 1)));
			assertTrue(screen.isFinishing());
			assertFalse(waiting());
			call.pause().stop().destroy();

			call = dial(main, NUMBER);
			// the next ring reaches this screen alone: the ended one stopped listening
			shadowOf(app).clearStartedServices();
			shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "4008008899");
			assertEquals(CallingService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
			// Exactly one start: the screen ended before no longer reacts to phone state.
			assertNull(shadowOf(app).getNextStartedService());
			// Hanging up asks the phone's TelecomManager to end the call once.
			call.get().findViewById(R.id.incall2_hangUp).performClick();
			assertEquals(1, EndingTelecom.ended);
			assertTrue(call.get().isFinishing());
			call.pause().stop().destroy();
			// The call log is written asynchronously, so the looper is settled before reading it.
			Host.settle();
			ContactBean logged = new CallsLogDB(app).getAllCallsLog().getFirst();
			assertEquals(NUMBER, logged.contactNumber);
			assertEquals("张三", logged.contactName);
			// The three dials of this test form one group for the number, one entry each.
			assertEquals(3, logged.list.size());
		} finally {
			server.stop();
		}
	}

	@Test
	public void aNumberDialledElsewhereIsTakenOver() throws Exception {
		CallServiceStub server = Host.callService();
		try {
			loggedIn("13800138000", "123456", 10001);
			// With the call-type option off, the number goes out unchanged.
			assertEquals(NUMBER, outgoing(NUMBER));
			prefs.edit().putBoolean(app.getString(R.string.pref_show_num_calltype), true).commit();
			// With the option on, a "999" prefix marks a call to leave through the phone: the
			// prefix is stripped and no screen opens.
			assertEquals(NUMBER, outgoing("999" + NUMBER));
			assertNull(shadowOf(app).getNextStartedActivity());

			// A plain number is taken over: the phone's call is cancelled (null result) and the
			// main screen opens with the number in its "phone" bundle.
			assertNull(outgoing(NUMBER));
			Intent main = shadowOf(app).getNextStartedActivity();
			assertEquals(NUMBER, main.getBundleExtra("bundle").getString("phone"));
			// Opening that main screen starts the call screen for the number in turn.
			Host.open(main);
			Intent call = shadowOf(app).getNextStartedActivity();
			assertEquals(NUMBER, call.getStringExtra("phone"));
			await(call);
			assertEquals(NUMBER, server.account("13800138000").calls.get(0)[1]);
			// The number passed through prefs is removed once the call is placed.
			assertFalse(prefs.contains(app.getString(R.string.pref_call_phone_type)));

			// A tel: VIEW intent opens the call screen directly, and it dials that number.
			Activity screen = Host.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("tel:13812345678")));
			assertEquals(InCallActivity2.class, screen.getClass());
			for (int i = 0; i < 20 && server.account("13800138000").calls.size() < 2; i++)
				Host.settle();
			assertEquals("13812345678", server.account("13800138000").calls.get(1)[1]);
			assertFalse(prefs.contains(app.getString(R.string.pref_call_phone_type)));
			assertFalse(prefs.contains(app.getString(R.string.pref_call_phone_num)));
		} finally {
			server.stop();
		}
	}

	@Test
	public void theChosenKeySoundPlaysOnTheDialPad() {
		loggedIn("13800138000", "123456", 10001);
		// The cached multi-tone is dropped so it is built again for this test's main screen.
		ReflectionHelpers.setStaticField(KeySoundUtil.class, "mMultiTone", null);
		Activity main = Host.launch(new Intent(Intent.ACTION_MAIN));
		int[] choices = { R.id.keysoundsetting_cb_system, R.id.keysoundsetting_cb_piano, R.id.keysoundsetting_cb_none };
		for (int i = 0; i < 3; i++) {
			Activity keys = menu(main, 1);
			// The box checked on opening is the one stored last round, and none on the first
			// round.
			assertTrue(((CheckBox) keys.findViewById(i == 0 ? R.id.keysoundsetting_cb_none : choices[i - 1])).isChecked());
			keys.findViewById(choices[i]).performClick();
			keys.findViewById(R.id.btn_confirm).performClick();
			assertEquals("修改成功!", ShadowToast.getTextOfLatestToast());
			// Choosing system, piano and then none stores modes 1, 2 and 0 in turn.
			assertEquals((i + 1) % 3, KeySoundUtil.getCurrentKeySoundSpId(app));
			// In each mode "59" is typed. Tone mode plays tones 5 and 9, piano plays one sound
			// file per key, and none plays nothing.
			type(main, "59");
			Host.settle();
			Host.settle();
		}
		Activity keys = menu(main, 1);
		keys.findViewById(R.id.keysoundsetting_cb_piano).performClick();
		// Cancel finishes without storing piano, so the mode stays 0.
		keys.findViewById(R.id.btn_cancel).performClick();
		assertTrue(keys.isFinishing());
		assertEquals(0, KeySoundUtil.getCurrentKeySoundSpId(app));
		List<ShadowToneGenerator.Tone> tones = ShadowToneGenerator.getPlayedTones();
		// Only the tone round made tones, one per key.
		assertEquals(2, tones.size());
		assertEquals(5, tones.get(0).type());
		assertEquals(9, tones.get(1).type());
		org.robolectric.shadows.ShadowSoundPool pool = shadowOf(KeySoundUtil.getMultiTone().mSoundPool);
		assertTrue(pool.wasResourcePlayed(R.raw.p_1));
		assertTrue(pool.wasResourcePlayed(R.raw.p_2));
		// Piano mode saw two keys, so it played the first two sound files and never the third.
		assertFalse(pool.wasResourcePlayed(R.raw.p_3));
	}

	@Test
	public void otherSettingsAreStoredOnConfirmAndShapeTheCalls() throws Exception {
		CallServiceStub server = Host.callService();
		try {
			loggedIn("13800138000", "123456", 10001);
			Activity main = Host.launch(new Intent(Intent.ACTION_MAIN));
			int[] boxes = { R.id.setting_other_boot, R.id.setting_other_num, R.id.setting_other_calltype, R.id.setting_answer_call };
			// The boot, number and answer boxes start checked and the call-type box starts
			// unchecked.
			boolean[] shown = { true, true, false, true };
			// Each round toggles all boxes except boot. Cancel discards the toggles, so the second
			// round opens on the same states, and confirm stores them.
			for (int button : new int[] { R.id.setting_other_cancel, R.id.setting_other_sure }) {
				Activity other = menu(main, 2);
				for (int i = 0; i < 4; i++) {
					assertEquals(shown[i], ((CheckBox) other.findViewById(boxes[i])).isChecked());
					if (i > 0)
						other.findViewById(boxes[i]).performClick();
				}
				other.findViewById(button).performClick();
				assertTrue(other.isFinishing());
			}
			assertEquals("修改成功!", ShadowToast.getTextOfLatestToast());
			assertFalse(prefs.getBoolean(app.getString(R.string.pref_show_num_key), true));
			assertTrue(prefs.getBoolean(app.getString(R.string.pref_show_num_calltype), false));
			assertFalse(prefs.getBoolean(app.getString(R.string.pref_answer_call), true));

			int made = players.size();
			// With the answer option off the call is still placed, but the screen closes at once
			// and no player is created.
			ActivityController<InCallActivity2> call = dial(main, NUMBER);
			assertEquals("呼叫成功", ShadowToast.getTextOfLatestToast());
			// The service was asked with echo "0", following the answer option.
			assertEquals("0", server.account("13800138000").echo);
			assertTrue(call.get().isFinishing());
			assertEquals(made, players.size());
			// With call-type on, a number the phone dials is taken over.
			assertNull(outgoing(NUMBER));
		} finally {
			server.stop();
		}
	}

	@Test
	public void theDialModeIsKeptAndShownAgain() {
		loggedIn("13800138000", "123456", 10001);
		Activity main = Host.launch(new Intent(Intent.ACTION_MAIN));
		int[] modes = { R.id.dialsetting_cb_fixationDirectnessCall, R.id.dialsetting_cb_fixationTransferCall };
		for (int i = 0; i < 2; i++) {
			// Menu item 3 shows the dial-mode dialog fragment tagged "callset".
			shadowOf(main).clickMenuItem(3);
			Host.settle();
			View dialog = ((DialogFragment) ((android.support.v4.app.FragmentActivity) main).getSupportFragmentManager()
					.findFragmentByTag("callset")).getView();
			// Each round opens on the mode stored before and stores mode 1; clicking that mode's
			// box again in round two keeps 1.
			assertTrue(((CheckBox) dialog.findViewById(modes[1 - i])).isChecked());
			assertFalse(((CheckBox) dialog.findViewById(modes[i])).isChecked());
			dialog.findViewById(modes[0]).performClick();
			dialog.findViewById(R.id.btn_confirm).performClick();
			assertEquals("修改成功!", ShadowToast.getTextOfLatestToast());
			assertEquals(1, UserData.getInstance().getDialmode());
			Host.settle();
		}
	}

	@Test
	public void aLoginMakesTheSipAccountThatFollowsNetworkAndPhone() throws Exception {
		CallServiceStub server = Host.callService();
		try {
			Activity setup = Host.launch(new Intent(Intent.ACTION_MAIN));
			((EditText) setup.findViewById(R.id.setup_username)).setText("13800138000");
			((EditText) setup.findViewById(R.id.setup_password)).setText("123456");
			((EditText) setup.findViewById(R.id.setup_confirm_pwd)).setText("123456");
			setup.findViewById(R.id.setup_apply).performClick();
			// The setup screen finishes once the login has set up the SIP core.
			for (int i = 0; i < 20 && !setup.isFinishing(); i++)
				Host.settle();
			LinphoneCore lc = LinphoneManager.getLc();
			assertEquals("sip:13800138000@sip.voip.example", lc.getDefaultProxyConfig().getIdentity());
			assertTrue(prefs.getBoolean(app.getString(R.string.first_launch_suceeded_once_key), false));

			// A connectivity broadcast flagged as having no connectivity marks the core
			// unreachable; a plain one marks it reachable again.
			app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
			shadowOf(Looper.getMainLooper()).idle();
			assertFalse(lc.isNetworkReachable());
			app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(lc.isNetworkReachable());

			int paused = lc.getPauseCount();
			String[] states = { TelephonyManager.EXTRA_STATE_RINGING, TelephonyManager.EXTRA_STATE_IDLE };
			for (String state : states) {
				// A ringing phone pauses the SIP calls once and clears sGsmIdle. Going idle sets
				// it again without a second pause, so the count stays one above the start.
				app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state));
				shadowOf(Looper.getMainLooper()).idle();
				assertEquals(state == states[1], (boolean) ReflectionHelpers.getStaticField(LinphoneManager.class, "sGsmIdle"));
				assertEquals(paused + 1, lc.getPauseCount());
			}
		} finally {
			server.stop();
		}
	}

	/** A start by the service: its core, with the host's record of finished calls, is up before App's start work runs. */
	@Test
	public void appCopiesTheSipCallLogsByItsNumberRules() {
		LinphoneManager.createAndStart(app);
		LinphoneCore lc = LinphoneManager.getLc();
		LinphoneCoreFactory f = LinphoneCoreFactory.instance();
		// Each number shows one of the copy rules checked below.
		String[] numbers = { "013912345678", "01012345678", "00000000", "51208888", "2345678", NUMBER };
		for (int i = 0; i < numbers.length; i++) {
			org.linphone.core.LinphoneAddress peer = f.createLinphoneAddress("sip:" + numbers[i] + "@sip.voip.example");
			org.linphone.core.LinphoneAddress me = f.createLinphoneAddress("sip:13800138000@sip.voip.example");
			// Even entries are incoming and odd ones outgoing; from and to are swapped so the peer
			// is always the remote side.
			boolean in = i % 2 == 0;
			lc.addCallLog(new LinphoneCallLogImpl(in ? CallDirection.Incoming : CallDirection.Outgoing, in ? peer : me,
					in ? me : peer, 1000 + i, 60, in ? "1" : "2"));
		}
		Host.settle();
		Cursor rows = app.getContentResolver().query(CallLog.Calls.CONTENT_URI, new String[] { "number" }, null, null, "_id");
		List<String> stored = new ArrayList<String>();
		while (rows.moveToNext())
			stored.add(rows.getString(0));
		rows.close();
		// "013912345678" loses its leading 0, "01012345678" is kept, "00000000" becomes "-1",
		// "51208888" becomes "08888", "2345678" gains a leading 0, and a plain mobile number
		// stays.
		assertEquals(List.of("13912345678", "01012345678", "-1", "08888", "02345678", NUMBER), stored);
		// The host's logs are cleared once copied, so they are not copied again.
		assertEquals(0, lc.getCallLogs().length);
	}

	@Test
	public void theCallsLogGroupsByNumber() throws Exception {
		CallsLogDB db = new CallsLogDB(app);
		String[] columns = { "number", "date", "duration", "type", "name", "numbertype" };
		// The rows are given in the columns order; "-1" is a number that could not be shown.
		db.insert(columns, new String[] { NUMBER, "1000", "61", "2", "张三", "2" });
		db.insert(columns, new String[] { "-1", "2000", "0", "3", "-1", "2" });
		db.insert(columns, new String[] { NUMBER, "3000", "5", "1", "张三", "2" });
		db.insert(columns, new String[] { "-1", "4000", "0", "3", "-1", "2" });
		// This row has no name or numbertype columns at all.
		db.insert(new String[] { "number", "date", "duration", "type" }, new String[] { "13800138000", "5000", "3600", "2" });
		LinkedList<ContactBean> groups = db.getAllCallsLog();
		// Groups are newest first: the nameless number (date 5000), then "-1" (4000), then the
		// contact (3000).
		assertEquals(3, groups.size());
		// With no name stored, the number is used as the name.
		assertEquals("13800138000", groups.get(0).contactName);
		// 3600 s is shown as 01:00:00.
		assertEquals("01:00:00", groups.get(0).list.get(0).duraction);
		// "-1" is shown as the unknown-number text, both as number and name.
		assertEquals("未知号码", groups.get(1).contactNumber);
		assertEquals("未知号码", groups.get(1).contactName);
		assertEquals(2, groups.get(1).list.size());
		assertEquals("张三", groups.get(2).contactName);
		// Inside a group entries are newest first, so the 5 s call comes before the 61 s one.
		assertEquals("00:00:05", groups.get(2).list.get(0).duraction);
		assertEquals("00:01:01", groups.get(2).list.get(1).duraction);
		groups.get(2).contactPhotoBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		// Serialization must not throw even with a photo set, so the bitmap stays out of the
		// serialized form.
		new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(groups.get(2));
	}

	@Test
	public void aContactsNumberIsFoundByItsId() {
		Uri row = SystemProviders.addContact(app.getContentResolver(), "张三", NUMBER);
		// The id is the last path segment of the contact's uri, and queryNumber returns that
		// contact's number.
		assertEquals(NUMBER, new CallsLogDB(app).queryNumber(row.getLastPathSegment()));
	}

	@Test
	public void commonGetTimeShowsHoursMinutesSeconds() {
		long[] seconds = { 0, 9, 59, 600, 3599, 36061, 360000 };
		// Hours are not capped at two digits: 36061 s is 10:01:01 and 360000 s is 100:00:00.
		String[] shown = { "00:00:00", "00:00:09", "00:00:59", "00:10:00", "00:59:59", "10:01:01", "100:00:00" };
		for (int i = 0; i < seconds.length; i++)
			assertEquals(shown[i], Common.getTime(seconds[i]));
	}
}
