/*
 * Robolectric tests that drive the account screens with clicks and typed text, then check what the
 * service's answer left in SharedPreferences, in the UserData singleton and in the
 * CallServiceStub's own records. setUp clears the static instances of UserData, LinphoneService
 * and SetupActivity and starts a fresh service, so no login from an earlier test carries over;
 * tearDown stops it. Answers that arrive later are waited for by until, which runs Host.settle at
 * most 30 times. submit and dialog reset the toast or dialog shadows before tapping, so only the
 * answer's message is read.
 */
package org.dalletra.sipphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.dalletra.sipphone.host.Host;
import org.dalletra.sipphone.server.CallServiceStub;
import org.dalletra.sipphone.setup.SetupActivity;
import org.dalletra.sipphone.tang.set.HttpParam;
import org.dalletra.sipphone.tang.set.MD5;
import org.dalletra.sipphone.tang.set.Misc;
import org.dalletra.sipphone.tang.set.UserData;
import org.dalletra.sipphone.tang.set.source.SettingChangeNum;
import org.dalletra.sipphone.tang.set.source.SettingReg;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The account screens through the settings tab and the first-launch login, against the call service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	/**
	 * Started anew for every test in setUp and stopped in tearDown; the tests read accounts, uids
	 * and sent texts back from it.
	 */
	private CallServiceStub service;
	private Context app;
	private SharedPreferences prefs;

	@Before
	public void setUp() throws Exception {
		// Clearing the singleton makes the next getInstance build a fresh one, so no phone,
		// password or uid from an earlier test remains.
		UserData.instance = null;
		// A service left running by an earlier test is destroyed, so screens do not attach to its
		// state.
		if (LinphoneService.isReady()) {
			LinphoneService.instance().onDestroy();
		}
		// SetupActivity keeps a static instance field that is not reachable otherwise, so it is
		// nulled through reflection.
		Field setup = SetupActivity.class.getDeclaredField("instance");
		setup.setAccessible(true);
		setup.set(null, null);
		app = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
		// The service starts before any screen opens, so the first request from a screen already
		// reaches it.
		service = Host.callService();
	}

	@After
	public void tearDown() {
		// JUnit runs this after a failed test too, so the service never stays up into the next
		// test.
		service.stop();
	}

	@Test
	public void bindAPhone() {
		// setting_reg on the settings tab opens the bind screen, and tap returns that new
		// activity.
		Activity bind = tap(settings(), R.id.setting_reg);
		type(bind, R.id.bindmobile_et_phone, "13800000001");
		type(bind, R.id.bindmobile_et_pwd, "abc123");
		// The confirmation lacks the last character of the password, so the tap yields the toast
		// for two passwords that differ.
		type(bind, R.id.bindmobile_et_confirmpwd, "abc12");
		tap(bind, R.id.bindmobile_button_save);
		assertEquals("两次输入的密码不一致！", ShadowToast.getTextOfLatestToast());
		// This number already has an account in the service with password 123456 (see
		// retrieveThePassword), so binding it with abc123 answers with a wrong-password toast.
		type(bind, R.id.bindmobile_et_phone, "13800138000");
		type(bind, R.id.bindmobile_et_confirmpwd, "abc123");
		assertEquals("密码错误！", submit(bind, R.id.bindmobile_button_save));
		// Set to true first, so the wait below can only pass if this login sets it back to false
		// for a number without a package.
		UserData.getInstance().setUserType(true);
		type(bind, R.id.bindmobile_et_phone, "13800000001");
		assertEquals("恭喜您，登陆成功！", submit(bind, R.id.bindmobile_button_save));
		// The uid is whatever the service assigned to the new account; the app must store exactly
		// that value.
		int uid = service.account("13800000001").uid;
		assertEquals(uid, prefs.getInt(app.getString(R.string.setting_reg_uid), 0));
		assertEquals("13800000001", prefs.getString(app.getString(R.string.pref_username_key), ""));
		assertEquals("abc123", prefs.getString(app.getString(R.string.pref_passwd_key), ""));
		assertTrue(prefs.getBoolean(app.getString(R.string.first_launch_suceeded_once_key), false));
		assertEquals(uid + "", UserData.getInstance().getUid());
		assertEquals("13800000001", UserData.getInstance().getPhone());
		assertEquals("abc123", UserData.getInstance().getPwd());
		// The user type changes only after the success toast, so a single settle is not enough.
		until(() -> !UserData.getInstance().isUserType());
		assertFalse(UserData.getInstance().isUserType());
	}

	@Test
	public void bindAPhoneInTheSettingsDialog() {
		// The same binding as SettingReg's dialog form on top of the settings tab, instead of its
		// own activity.
		View bind = show(new SettingReg(), settings());
		type(bind, R.id.bindmobile_et_phone, "13800000001");
		type(bind, R.id.bindmobile_et_pwd, "abc123");
		type(bind, R.id.bindmobile_et_confirmpwd, "abc123");
		// Reset so the wait below cannot be satisfied by a toast left from opening the screens.
		ShadowToast.reset();
		bind.findViewById(R.id.bindmobile_button_save).performClick();
		until(() -> ShadowToast.getLatestToast() != null);
		assertEquals("恭喜您，登陆成功！", ShadowToast.getTextOfLatestToast());
		assertEquals("13800000001", UserData.getInstance().getPhone());
		assertEquals("abc123", UserData.getInstance().getPwd());
	}

	@Test
	public void bindAPhoneWithAPackage() {
		Activity bind = tap(settings(), R.id.setting_reg);
		type(bind, R.id.bindmobile_et_phone, "13900139000");
		type(bind, R.id.bindmobile_et_pwd, "abc123");
		type(bind, R.id.bindmobile_et_confirmpwd, "abc123");
		assertEquals("恭喜您，登陆成功！", submit(bind, R.id.bindmobile_button_save));
		until(UserData.getInstance()::isUserType);
		assertTrue(UserData.getInstance().isUserType());
	}

	@Test
	public void firstLaunchLogin() {
		// Prefs start empty here, so the first-launch flag is unset and ACTION_MAIN shows the
		// setup screen.
		Activity setup = Host.launch(new Intent(Intent.ACTION_MAIN));
		// All fields are empty, so the tap is rejected with the no-password toast and no request
		// goes out.
		tap(setup, R.id.setup_apply);
		assertEquals(app.getString(R.string.first_launch_no_login_password), ShadowToast.getTextOfLatestToast());
		type(setup, R.id.setup_username, "13800000001");
		type(setup, R.id.setup_password, "abc123");
		type(setup, R.id.setup_confirm_pwd, "abc123");
		// Clicked directly, not through tap, because the next screen exists only after the login
		// answer arrives.
		setup.findViewById(R.id.setup_apply).performClick();
		// The setup screen finishes only when the login has succeeded; following it then gives the
		// main screen.
		until(setup::isFinishing);
		Activity main = Host.follow(setup);
		assertEquals(LinphoneActivity.class, main.getClass());
		assertEquals(service.account("13800000001").uid + "", UserData.getInstance().getUid());
		// The default SIP identity is built from the logged-in phone number.
		assertEquals("sip:13800000001@sip.voip.example", LinphoneManager.getLc().getDefaultProxyConfig().getIdentity());
		assertTrue(prefs.getBoolean(app.getString(R.string.first_launch_suceeded_once_key), false));
	}

	@Test
	public void changeTheLoginAccount() {
		// Prefs and UserData are set as a finished login leaves them, so the account screens see a
		// bound phone.
		bound("13800138000", "123456", 10001);
		Activity change = tap(account(), R.id.setting_resetlogin);
		// A leading 0 is rejected before any request.
		type(change, R.id.changelogin_et_phone, "03900139000");
		type(change, R.id.changelogin_et_pwd, "abc123");
		tap(change, R.id.changelogin_btn_login);
		assertEquals("请输入您正确的手机号码\n注意：手机号码请不要加0！", ShadowToast.getTextOfLatestToast());
		type(change, R.id.changelogin_et_phone, "13900139000");
		// On success the app takes the uid the service holds for the new number, 10002, in place
		// of the old 10001.
		assertEquals("恭喜您，绑定成功！", submit(change, R.id.changelogin_btn_login));
		assertEquals("13900139000", UserData.getInstance().getPhone());
		assertEquals("10002", UserData.getInstance().getUid());
		// The prefs are written after the toast appears, so the test waits for them.
		until(() -> "13900139000".equals(prefs.getString(app.getString(R.string.pref_username_key), "")));
		assertEquals("abc123", prefs.getString(app.getString(R.string.pref_passwd_key), ""));
	}

	@Test
	public void changeTheBoundNumber() throws IOException {
		bound("13700137000", "888888", 10003);
		Activity reset = tap(account(), R.id.setting_resetnum);
		type(reset, R.id.changenumber_et_newphone, "13800138000");
		type(reset, R.id.changenumber_et_originalPwd, "888888");
		// getkey makes the service text a code to the old, still-bound number, not to the new one.
		tap(reset, R.id.changenumber_btn_getkey);
		until(() -> service.lastSms("13700137000") != null);
		// Every non-digit is removed from the text, which leaves the code.
		String code = service.lastSms("13700137000").replaceAll("\\D", "");
		// Picks a value that differs from the real code in every case, so the confirmation must
		// fail.
		type(reset, R.id.changenumber_et_key, code.equals("1111") ? "2222" : "1111");
		tap(reset, R.id.changenumber_btn_confirm);
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		type(reset, R.id.changenumber_et_key, code);
		// This new number already belongs to an account, so the service refuses the change in a
		// dialog.
		assertEquals("新手机号已经被注册绑定,已被注册绑定的手机号不能更改绑定!", dialog(reset, R.id.changenumber_btn_confirm));
		type(reset, R.id.changenumber_et_newphone, "13600136000");
		// the login after the change: where it runs, and (second time) a service that answers it with nothing
		ProxySelector proxies = ProxySelector.getDefault();
		// Port 0 lets the system pick a free port. Every request is answered with 200 and length
		// -1, meaning an empty body.
		HttpServer silent = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		silent.createContext("/", ex -> {
			ex.sendResponseHeaders(200, -1);
			ex.close();
		});
		silent.start();
		// One entry per /reg request, true when its proxy was chosen on the main looper's thread.
		List<Boolean> onMain = new CopyOnWriteArrayList<Boolean>();
		// The selector is called on the thread that opens the connection, which lets the test see
		// where each login runs. The first /reg goes out as normal; every later one is sent
		// through the silent server.
		ProxySelector.setDefault(new ProxySelector() {
			public List<Proxy> select(URI uri) {
				if (!uri.getPath().equals("/reg"))
					return proxies.select(uri);
				onMain.add(Looper.myLooper() == Looper.getMainLooper());
				return onMain.size() > 1 ? List.of(new Proxy(Proxy.Type.HTTP, silent.getAddress())) : proxies.select(uri);
			}

			public void connectFailed(URI uri, SocketAddress at, IOException e) {
			}
		});
		try {
			assertEquals("恭喜您，改绑成功！", dialog(reset, R.id.changenumber_btn_confirm));
			until(() -> "13600136000".equals(UserData.getInstance().getPhone()));
			// Exactly one login followed the first change, and it ran off the main thread.
			assertEquals(List.of(false), onMain);
			assertNull(service.account("13700137000"));
			assertEquals(10003, service.account("13600136000").uid);
			assertEquals("13600136000", prefs.getString(app.getString(R.string.pref_username_key), ""));
			assertEquals(10003, prefs.getInt(app.getString(R.string.setting_reg_uid), 0));
			assertEquals("13600136000", UserData.getInstance().getPhone());
			reset = tap(account(), R.id.setting_resetnum);
			type(reset, R.id.changenumber_et_newphone, "13500135000");
			type(reset, R.id.changenumber_et_originalPwd, "888888");
			tap(reset, R.id.changenumber_btn_getkey);
			until(() -> service.lastSms("13600136000") != null);
			type(reset, R.id.changenumber_et_key, service.lastSms("13600136000").replaceAll("\\D", ""));
			// This change succeeds even though the login after it gets an empty answer from the
			// silent server.
			assertEquals("恭喜您，改绑成功！", dialog(reset, R.id.changenumber_btn_confirm));
			until(() -> "13500135000".equals(UserData.getInstance().getPhone()));
		} finally {
			// Restored in finally, so a failed assertion cannot leave the proxy or server in place
			// for later tests.
			ProxySelector.setDefault(proxies);
			silent.stop(0);
		}
		// Each change was followed by one login, and no more.
		assertEquals(2, onMain.size());
		assertEquals("13500135000", prefs.getString(app.getString(R.string.pref_username_key), ""));
		assertEquals(10003, prefs.getInt(app.getString(R.string.setting_reg_uid), 0));
		// The empty login answer leaves the uid from before the change unchanged.
		assertEquals("10003", UserData.getInstance().getUid());
	}

	@Test
	public void changeTheBoundNumberInTheSettingsDialogThoughTheLoginAfterFails() throws Exception {
		bound("13700137000", "888888", 10003);
		// The same change through the SettingChangeNum dialog form.
		View reset = show(new SettingChangeNum(), settings());
		type(reset, R.id.changenumber_et_newphone, "13600136000");
		type(reset, R.id.changenumber_et_originalPwd, "888888");
		reset.findViewById(R.id.changenumber_btn_getkey).performClick();
		// This form keeps the expected code in prefs, so it is read there instead of from a sent
		// text.
		type(reset, R.id.changenumber_et_key, prefs.getInt(app.getString(R.string.string_changenum_key), 0) + "");
		reset.findViewById(R.id.changenumber_btn_confirm).performClick();
		// The request runs on another thread, so this waits in real time, up to 100 × 50 ms = 5 s,
		// for the service to record the new number.
		for (int i = 0; i < 100 && service.account("13600136000") == null; i++)
			Thread.sleep(50);
		service.stop(); // the login that follows the change gets no answer
		// The number change must stick even though the login that follows gets no answer.
		until(() -> "13600136000".equals(UserData.getInstance().getPhone()));
		assertEquals("13600136000", UserData.getInstance().getPhone());
		assertEquals("10003", UserData.getInstance().getUid());
		assertEquals("13600136000", prefs.getString(app.getString(R.string.pref_username_key), ""));
	}

	@Test
	public void retrieveThePassword() {
		Activity account = account();
		Activity back = tap(account, R.id.setting_backpwd);
		// Five digits are rejected locally with a toast.
		type(back, R.id.retakepwd_et_phone, "13800");
		tap(back, R.id.retakepwd_btn_getpwd);
		assertEquals("请输入正确的新手机号", ShadowToast.getTextOfLatestToast());
		type(back, R.id.retakepwd_et_phone, "13800138000");
		// With no phone bound, the service texts the password to the typed number and the dialog
		// only reports that the request was sent.
		assertEquals("找回密码请求已发送成功，稍后请留意接收短信!", dialog(back, R.id.retakepwd_btn_getpwd));
		assertTrue(service.lastSms("13800138000").contains("123456"));
		// Binding the same account changes what the next tap answers.
		bound("13800138000", "123456", 10001);
		back = tap(account, R.id.setting_backpwd);
		// Nothing is typed on this second screen; once the phone is bound, the dialog shows the
		// password itself.
		assertEquals("找回密码成功，您的密码是：123456请牢记!", dialog(back, R.id.retakepwd_btn_getpwd));
	}

	@Test
	public void changeThePassword() {
		bound("13800138000", "123456", 10001);
		Activity change = tap(account(), R.id.setting_changepwd);
		// The code goes out through the phone's own SmsManager to the bound number, not through
		// the service.
		tap(change, R.id.amendpwd_btn_key);
		String text = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText();
		assertEquals("13800138000", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
		assertTrue(text, text.startsWith("您本次修改密码的验证码为"));
		// The fixed prefix is 12 characters long, so the four-digit code sits at characters 12 to
		// 15.
		String code = text.substring(12, 16);
		type(change, R.id.amendpwd_et_pwd, "123456");
		type(change, R.id.amendpwd_et_confirmpwd, "654321");
		// Chosen so it never equals the real code.
		type(change, R.id.amendpwd_et_key, code.equals("1111") ? "2222" : "1111");
		// The wrong code is reported while the old password is still right, so the code is checked
		// on its own.
		assertEquals("验证码错误！", dialog(change, R.id.amendpwd_btn_amendPwd));
		type(change, R.id.amendpwd_et_key, code);
		type(change, R.id.amendpwd_et_pwd, "111111");
		assertEquals("原密码错误！请重新输入!", dialog(change, R.id.amendpwd_btn_amendPwd));
		type(change, R.id.amendpwd_et_pwd, "123456");
		// Success only when code and old password both match; the new password must reach prefs,
		// UserData and the service.
		assertEquals("修改密码成功，您的密码是：654321请牢记!", dialog(change, R.id.amendpwd_btn_amendPwd));
		assertEquals("654321", prefs.getString(app.getString(R.string.pref_passwd_key), ""));
		assertEquals("654321", UserData.getInstance().getPwd());
		assertEquals("654321", service.account("13800138000").pwd);
	}

	@Test
	public void accountWithoutABoundPhone() {
		Activity account = account();
		// Nothing is started, so tap returns the same account screen.
		assertEquals(account, tap(account, R.id.setting_resetlogin));
		assertEquals("你的号码还未绑定!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void rules() {
		// Letters are reflected and switch case ('a' to 'Z', 'A' to 'z'), digits move up by five
		// mod 10 ('0' to '5', '9' to '4'), and '-' and '_' stay as they are.
		assertEquals("ZYXzyx5678901234-_", Misc.cryptDataByPwd("abcABC01234" + "56789-_"));
		// The mapping is its own inverse, so applying it twice gives back the input.
		assertEquals("abc123", Misc.cryptDataByPwd(Misc.cryptDataByPwd("abc123")));
		assertNull(Misc.cryptDataByPwd(""));
		// Lowercase hexadecimal MD5 of the text.
		assertEquals("e10adc3949ba59abbe56e057f20f883e", MD5.toMD5("123456"));
		assertEquals("phone=13800138000", new HttpParam("phone", "13800138000").toString());
		// Form encoding of UTF-8 bytes: a space becomes '+', and '&' and '=' are escaped so they
		// cannot split the parameter.
		assertEquals("message=%E9%AA%8C%E8%AF%81+1%262%3D3", new HttpParam("message", "验证 1&2=3").toString());
		// a read that breaks off is no whole answer
		InputStream cut = new InputStream() {
			int n;

			@Override
			public int read() throws IOException {
				if (n++ < 3)
					return 'a';
				throw new IOException("connection reset");
			}
		};
		// getData must pass the failure on rather than return the three bytes read so far.
		assertThrows(IOException.class, () -> Misc.getData(cut, "UTF-8"));
	}

	/** The account of the phone, as a login left it. */
	private void bound(String phone, String pwd, int uid) {
		// commit writes the prefs at once, so screens opened next read them.
		prefs.edit().putInt(app.getString(R.string.setting_reg_uid), uid)
				.putString(app.getString(R.string.pref_username_key), phone)
				.putString(app.getString(R.string.pref_passwd_key), pwd).commit();
		UserData.getInstance().setPhone(phone);
		UserData.getInstance().setPwd(pwd);
		UserData.getInstance().setUid(uid + "");
	}

	/** The main screen's settings tab. */
	private Activity settings() {
		// Marking first launch as done makes ACTION_MAIN open the main screen instead of setup.
		prefs.edit().putBoolean(app.getString(R.string.first_launch_suceeded_once_key), true).commit();
		Activity main = Host.launch(new Intent(Intent.ACTION_MAIN));
		return tap(main, R.id.settings);
	}

	private Activity account() {
		return tap(settings(), R.id.setting_account);
	}

	/**
	 * Host.follow returns the activity the click started, or the same screen when the click
	 * started none.
	 */
	private static Activity tap(Activity screen, int id) {
		screen.findViewById(id).performClick();
		return Host.follow(screen);
	}

	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	private static void type(View form, int id, String text) {
		((EditText) form.findViewById(id)).setText(text);
	}

	/** Shows the settings dialog on the screen and returns its form. */
	private static View show(DialogFragment dialog, Activity screen) {
		// The fragment is shown on the activity's support fragment manager and settled, so its
		// view exists before it is returned.
		dialog.show(((FragmentActivity) screen).getSupportFragmentManager(), "dialog");
		Host.settle();
		return dialog.getView();
	}

	/** Taps and waits for the toast the service's answer brings. */
	private static String submit(Activity screen, int id) {
		ShadowToast.reset();
		screen.findViewById(id).performClick();
		// The progress toast shown while logging in is skipped, so only the answer's toast ends
		// the wait.
		until(() -> ShadowToast.getLatestToast() != null && !"正在登录,请稍候...".equals(ShadowToast.getTextOfLatestToast()));
		return ShadowToast.getTextOfLatestToast();
	}

	/** Taps and waits for the dialog the service's answer brings. */
	private static String dialog(Activity screen, int id) {
		ShadowAlertDialog.reset();
		screen.findViewById(id).performClick();
		// ProgressDialog is itself an AlertDialog, so it is excluded to wait for the answer's
		// dialog.
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/**
	 * Returns quietly after 30 rounds; a timeout then shows up as a failure in the assertion that
	 * follows.
	 */
	private static void until(BooleanSupplier done) {
		for (int i = 0; i < 30 && !done.getAsBoolean(); i++) {
			Host.settle();
		}
	}
}
