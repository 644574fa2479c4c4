/*
 * Exercises the wallet, recharge, statement, About and notice features end to end against
 * CallServiceStub. login seeds the preferences and UserData, then launches the main screen. click
 * follows any Activity a click starts and returns the same screen when none starts, so fragment
 * pages on the main screen can be chained too. Much of the data loads in the background, so await
 * settles the looper until a condition holds. setUp clears the UserData, GetAdvertiseURL and MSG
 * singletons so every test fetches afresh, and the last tests call parsers and helpers directly to
 * pin result codes and formatting.
 */
package org.dalletra.sipphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ApplicationPackageManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.IPackageDataObserver;
import android.os.Bundle;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.dalletra.sipphone.host.Host;
import org.dalletra.sipphone.server.CallServiceStub;
import org.dalletra.sipphone.tang.db.MSG;
import org.dalletra.sipphone.tang.set.GetAdvertiseURL;
import org.dalletra.sipphone.tang.set.HttpUtils;
import org.dalletra.sipphone.tang.set.JsonParser;
import org.dalletra.sipphone.tang.set.UserData;
import org.dalletra.sipphone.tang.set.source.ActMonthlyRecharge;
import org.dalletra.sipphone.tang.set.source.SettingHelp;
import org.dalletra.sipphone.tang.set.source.SettingMes;
import org.dalletra.sipphone.tang.set.source.SettingQuery;
import org.dalletra.sipphone.tang.set.source.SettingSupp;
import org.dalletra.sipphone.tools.SharedPreferencesTools;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Balance, recharge, statements, About and notices, reached from the main screen's settings tab. */
@RunWith(RobolectricTestRunner.class)
public class WalletAboutTest {
	/**
	 * Holds per-phone accounts whose balance, product, recharges and calls the tests set up and
	 * check.
	 */
	private CallServiceStub server;
	private Application app;

	@Before
	public void setUp() throws Exception {
		server = Host.callService();
		app = RuntimeEnvironment.getApplication();
		UserData.instance = null;
		GetAdvertiseURL.urlInstance = null;
		// MSG's instance field is private, so it is nulled through reflection.
		java.lang.reflect.Field msg = MSG.class.getDeclaredField("msg");
		msg.setAccessible(true);
		msg.set(null, null);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** The main screen of a user logged in as GenericLoginFragment leaves it. */
	private LinphoneActivity login(String phone, String pwd, int uid) {
		// Fills both the preferences and UserData before launch;
		// balanceOfAnUnboundOrRefusedAccount passes uid 0 to get the unbound case.
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString(app.getString(R.string.pref_username_key), phone)
				.putString(app.getString(R.string.pref_passwd_key), pwd)
				.putInt(app.getString(R.string.setting_reg_uid), uid)
				.putBoolean(app.getString(R.string.first_launch_suceeded_once_key), true).commit();
		UserData.getInstance().setUid(uid + "");
		UserData.getInstance().setPhone(phone);
		UserData.getInstance().setPwd(pwd);
		return (LinphoneActivity) Host.launch(new Intent(Intent.ACTION_MAIN));
	}

	/** The same on its settings tab. */
	private LinphoneActivity settings(String phone, String pwd, int uid) {
		LinphoneActivity main = login(phone, pwd, uid);
		click(main, R.id.settings);
		return main;
	}

	/**
	 * Settles before reading the next started Intent, so work queued by the click has run; when
	 * nothing starts, the same screen is returned.
	 */
	private static Activity click(Activity screen, int id) {
		screen.findViewById(id).performClick();
		Host.settle();
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return next == null ? screen : Host.open(next);
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/**
	 * Whichever fragment currently fills fragmentContainer, used to tell which settings page is
	 * up.
	 */
	private static Fragment shown(LinphoneActivity main) {
		return main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
	}

	/**
	 * At most 40 settles; the final assert makes a timeout fail here instead of letting later
	 * checks run on stale state.
	 */
	private static void await(BooleanSupplier done) {
		for (int i = 0; i < 40 && !done.getAsBoolean(); i++)
			Host.settle();
		assertTrue(done.getAsBoolean());
	}

	private static String dialogMessage() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Returns null while no dialog has shown, so callers can poll on it.
		return d == null ? null : String.valueOf(shadowOf(d).getMessage());
	}

	/** Fills the shown recharge form and submits it; returns the message the app answers with. */
	private static String recharge(LinphoneActivity main, String no, String pwd, int value) {
		((EditText) main.findViewById(R.id.recharge_card)).setText(no);
		((EditText) main.findViewById(R.id.recharge_password)).setText(pwd);
		// A negative value skips the spinner, for forms that have none.
		if (value >= 0)
			((Spinner) main.findViewById(R.id.sp_recharge_monthly_value)).setSelection(value);
		main.findViewById(R.id.bt_recharge).performClick();
		// A progress dialog shows first, so this waits until a different message replaces it.
		await(() -> dialogMessage() != null && !dialogMessage().startsWith("正在充值"));
		return dialogMessage();
	}

	@Test
	public void balanceShowsTheAccountAndItsPackage() {
		server.setBalance("13900139000", 12.5);
		LinphoneActivity main = settings("13900139000", "abc123", 10002);
		Activity query = click(click(main, R.id.setting_my_wallet), R.id.setting_nquery);
		// This toast marks the end of the balance fetch, after which the labels are filled.
		await(() -> "更新信息成功!".equals(ShadowToast.getTextOfLatestToast()));
		CallServiceStub.Account a = server.account("13900139000");
		assertEquals("手机号码：13900139000", text(query, R.id.querybalance_tv_phone));
		// 12.5 is shown with two decimals.
		assertEquals("可用余额：12.50元", text(query, R.id.querybalance_tv_balance));
		assertEquals("有效期至：" + a.validate, text(query, R.id.querybalance_tv_validity));
		assertEquals("套餐名称 :包30天套餐", text(query, R.id.querybalance_tv_product));
		// Days left are counted from today to the stub's exp_time, so the expectation holds on any
		// run date.
		assertEquals("剩余时间 :" + ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.parse(a.exp_time)) + "天",
				text(query, R.id.querybalance_tv_mouth_left_time));
		assertEquals("包月到期 :" + a.exp_time, text(query, R.id.querybalance_tv_exp_time));
	}

	@Test
	public void balanceOfAnUnboundOrRefusedAccount() {
		LinphoneActivity main = settings("13800138000", "123456", 0);
		Activity wallet = click(main, R.id.setting_my_wallet);
		// With uid 0 the click starts nothing, so click hands back the wallet itself and only a
		// toast appears.
		assertEquals(wallet, click(wallet, R.id.setting_nquery));
		assertEquals("你的号码还未绑定!", ShadowToast.getTextOfLatestToast());
		PreferenceManager.getDefaultSharedPreferences(app).edit().putInt(app.getString(R.string.setting_reg_uid), 10001).commit();
		UserData.getInstance().setUid("10001");
		// A bound uid with the wrong password: the query screen opens, the server refuses, and the
		// labels keep their placeholder text.
		UserData.getInstance().setPwd("654321");
		Activity query = click(wallet, R.id.setting_nquery);
		assertEquals(AccountQueryActivity.class, query.getClass());
		await(() -> "参数错误,请联系客服人员!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("可用余额：连接中", text(query, R.id.querybalance_tv_balance));
		assertEquals("有效期至：连接中", text(query, R.id.querybalance_tv_validity));
	}

	@Test
	public void rechargeByCards() throws Exception {
		LinphoneActivity main = settings("13800138000", "123456", 10001);
		click(main, R.id.setting_chong);
		assertTrue(shown(main) instanceof SettingSupp);
		click(main, R.id.settingcontent1_recharge_content1);
		assertEquals(app.getString(R.string.yidong_card_recharge), text(main, R.id.operator_recharge_title));
		// A 17-digit card and an 18-digit password pass the checks; the stub then holds balance
		// 75.
		assertEquals("提交成功正在处理中，请在2分钟以后查询余额！", recharge(main, "12345678901234567", "123456789012345678", 0));
		assertEquals(75, server.account("13800138000").balance, 0);
		// After submit the card is regrouped in fours, while the password's first group has two
		// digits, as getString(s, 2) does.
		assertEquals("1234 5678 9012 3456 7", text(main, R.id.recharge_card));
		assertEquals("12 3456 7890 1234 5678 ", text(main, R.id.recharge_password));
		assertEquals("请输入正确的充值卡序列号！", recharge(main, "12345", "123456789012345678", 0));
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// Fires the scheduled alarm by hand; its PendingIntent starts the advert fetch that the
		// next line waits on in the "advertise" preferences.
		shadowOf(alarms).getNextScheduledAlarm().operation.send();
		SharedPreferences ads = app.getSharedPreferences("advertise", 0);
		await(() -> ads.getString(app.getPackageName() + "_IMAGE_JSON", "").contains("\"pn\""));

		click(main, R.id.recharge_command_cancel);
		click(main, R.id.settingcontent1_recharge_content5);
		// This form has no face-value spinner, hence the -1 below.
		assertNull(main.findViewById(R.id.sp_recharge_monthly_value));
		assertEquals("提交成功正在处理中，请在2分钟以后查询余额！", recharge(main, "8800000001", "112233445566", -1));
		// This card raises the balance from 75 to 85.
		assertEquals(85, server.account("13800138000").balance, 0);
		// The stub refuses this card, and the balance stays at 85.
		assertEquals("充值卡号或者密码错误！", recharge(main, "8800000009", "112233445566", -1));

		// The back key leaves the form for the recharge menu before the next entry is chosen.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Host.settle();
		click(main, R.id.settingcontent1_recharge_content3);
		assertEquals("提交成功正在处理中，请在2分钟以后查询余额！", recharge(main, "1234567890123456789", "123456789012345678", 4));
		// Spinner position 4 leaves the account on product 2.
		assertEquals(2, server.account("13800138000").product);

		click(main, R.id.recharge_command_cancel);
		click(main, R.id.settingcontent1_recharge_content4);
		// Cancelling the unpaid payment page returns to the recharge menu without touching the
		// balance.
		assertTrue(text(main, R.id.alipay_text).contains("未付款"));
		click(main, R.id.alipay_cancel);
		assertTrue(shown(main) instanceof SettingSupp);
		assertEquals(85, server.account("13800138000").balance, 0);
	}

	@Test
	public void statementsShowTheAccountsPages() {
		// These rows must show up in the pages that the two statement views load.
		server.account("13800138000").recharges.add(new String[] { "2025-01-02 10:00:00", "8800000002", "50", "直充" });
		server.account("13800138000").calls.add(new String[] { "2025-01-03 11:00:00", "13912345678" });
		LinphoneActivity main = settings("13800138000", "123456", 10001);
		click(click(main, R.id.setting_my_wallet), R.id.setting_mquery);
		assertTrue(shown(main) instanceof SettingQuery);
		assertEquals("账户流水", text(main, R.id.zc_webcanvas_title));
		String url = shadowOf((WebView) main.findViewById(R.id.settingcontent2_dialog2_webview)).getLastLoadedUrl();
		// The URL is the string resource followed by the phone and uid query.
		assertEquals(app.getString(R.string.string_chongzhi_url) + "?phone=13800138000&uid=10001", url);
		// The page is fetched directly, because the WebView shadow loads nothing.
		assertTrue(HttpUtils.getURLResponse(url).contains("8800000002"));
		click(main, R.id.settings);
		click(click(main, R.id.setting_my_wallet), R.id.setting_hquery);
		assertEquals("话单查询", text(main, R.id.zc_webcanvas_title));
		url = shadowOf((WebView) main.findViewById(R.id.settingcontent2_dialog2_webview)).getLastLoadedUrl();
		assertEquals(app.getString(R.string.string_huadan_uri) + "?phone=13800138000&uid=10001", url);
		assertTrue(HttpUtils.getURLResponse(url).contains("13912345678"));
	}

	@Test
	@Config(shadows = DataClearingPackageManager.class)
	public void aboutEntries() {
		LinphoneActivity main = settings("13800138000", "123456", 10001);
		// Waits for the fee rate fetched after login; the fee page checked below includes it.
		await(() -> "0.29".equals(UserData.getInstance().getFeeRate()));
		String[] titles = { "帮助中心", "充值说明", "资费说明" };
		int[] entries = { R.id.setting_help, R.id.setting_chongzhi, R.id.setting_zhifei };
		for (int i = 0; i < 3; i++) {
			click(main, R.id.settings);
			Activity about = click(main, R.id.setting_about_dalletra);
			click(about, entries[i]);
			// Each About entry finishes the About Activity and shows a SettingMes page on the main
			// screen with that entry's title.
			assertTrue(about.isFinishing());
			assertTrue(shown(main) instanceof SettingMes);
			assertEquals(titles[i], text(main, R.id.zc_dialog_help_title));
		}
		// After the loop the fee page is the one showing, and it includes the fetched rate.
		assertTrue(text(main, R.id.tv_information).contains("0.29"));

		click(main, R.id.settings);
		Activity about = click(main, R.id.setting_about_dalletra);
		about.findViewById(R.id.setting_kefu).performClick();
		// performClick and not click, so the call Intent is read here and not opened as an
		// Activity.
		assertEquals("畅联客服热线是 :4008008899", ShadowToast.getTextOfLatestToast());
		Intent call = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4008008899", call.getDataString());
		click(about, R.id.setting_zaixian);
		// The first check finds no newer version on the stub.
		await(() -> "当前已是最新版本!".equals(ShadowToast.getTextOfLatestToast()));
		// A newer version on the stub makes the next check show the upgrade dialog, whose positive
		// button opens the download.
		server.latest = "2.3.0";
		click(about, R.id.setting_zaixian);
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog upgrade = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("升级下载", shadowOf(upgrade).getTitle());
		upgrade.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.settle();
		assertEquals("http://m.callservice.example/download/dalletra.apk", shadowOf(app).getNextStartedActivity().getDataString());
		about.findViewById(R.id.setting_uri).performClick();
		Intent site = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, site.getAction());
		assertEquals("http://m.callservice.example", site.getDataString());
		// Confirming exit clears the app's data, finishes the main screen and stops
		// LinphoneService.
		click(about, R.id.setting_exit);
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确认退出吗?", shadowOf(exit).getTitle());
		exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.settle();
		assertTrue(shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).isApplicationUserDataCleared());
		assertTrue(main.isFinishing());
		assertEquals(LinphoneService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	/** The system calls the observer back once the app's data is cleared. */
	@Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
	public static class DataClearingPackageManager extends ShadowApplicationPackageManager {
		/**
		 * Reports success to the observer right after the parent shadow clears the data; a
		 * RemoteException is rethrown unchecked so the test fails.
		 */
		@Implementation
		protected void clearApplicationUserData(String packageName, IPackageDataObserver observer) {
			super.clearApplicationUserData(packageName, observer);
			try {
				observer.onRemoveCompleted(packageName, true);
			} catch (RemoteException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	@Test
	public void noticesOnTheDialerAndInTheMenu() {
		LinphoneActivity main = login("13800138000", "123456", 10001);
		String first = "dalletra 2.2.5 版上线，回拨更快更清晰。", second = "本月充值卡充值 100 元送 20 元话费。";
		// The dialer's ticker joins the notices, each followed by four spaces.
		await(() -> text(main, R.id.message).equals(first + "    " + second + "    "));
		// a second fetch (About's online update) gives the same two notices, not four
		List<MSG.MSGEntity> before = new ArrayList<MSG.MSGEntity>(MSG.getInstance().msgs);
		// Copy taken before the refetch; the wait below needs every entry replaced by a new object
		// with its content loaded.
		MSG.getInstance().UpgradeMessage();
		await(() -> !before.containsAll(MSG.getInstance().msgs) && MSG.getInstance().msgs.stream().allMatch(m -> m.content != null));
		// Menu item 4 opens the help fragment tagged "help", which numbers the notices one per
		// line.
		shadowOf(main).clickMenuItem(4);
		Host.settle();
		SettingHelp help = (SettingHelp) main.getSupportFragmentManager().findFragmentByTag("help");
		assertEquals("1、" + first + "\n2、" + second + "\n", ((TextView) help.getView().findViewById(R.id.tv_information)).getText().toString());
		help.dismiss();
		// An ABOUT-type SettingHelp shows the string_about text.
		SettingHelp about = new SettingHelp();
		Bundle args = new Bundle();
		args.putInt("type", SettingHelp.ABOUT);
		about.setArguments(args);
		about.show(main.getSupportFragmentManager(), "about");
		Host.settle();
		assertEquals(app.getString(R.string.string_about), ((TextView) about.getView().findViewById(R.id.tv_information)).getText().toString());
		// The login-time fetch also stored the invite title, the invite URL template and the
		// upload flag.
		SharedPreferences sns = SharedPreferencesTools.getSNSsharedPreferences(app);
		assertEquals("推荐好友使用dalletra，通话省钱又清晰", sns.getString("invite_title", null));
		assertEquals("http://m.callservice.example/invite?phone=%s&channel=%s", sns.getString("invite_url", null));
		assertEquals("1", sns.getString("uploaderrorlog", null));
	}

	@Test
	public void parserBalanceKeepsBalanceAndPackage() {
		UserData user = UserData.getInstance();
		JsonParser parser = new JsonParser();
		// Success returns 0 and copies balance, validity and the first package's fields into
		// UserData.
		assertEquals(0, parser.parserBalance("{\"result\":0,\"balance\":\"3.50\",\"validate\":\"2030-01-01\",\"package\":"
				+ "[{\"month_left_time\":12,\"exp_time\":\"2030-02-01\",\"product\":18}]}"));
		assertEquals("3.50", user.getBalance());
		assertEquals("2030-01-01", user.getValidate());
		assertEquals(12, user.getMonth_left_time());
		assertEquals("2030-02-01", user.getExp_time());
		assertEquals(18, user.getProduct());
		// An empty package array resets product and months left to 0 and exp_time to "".
		assertEquals(0, parser.parserBalance("{\"result\":0,\"balance\":\"1.00\",\"validate\":\"2030-01-01\",\"package\":[]}"));
		assertEquals("1.00", user.getBalance());
		assertEquals(0, user.getProduct());
		assertEquals(0, user.getMonth_left_time());
		assertEquals("", user.getExp_time());
		// A server error code is returned unchanged and the stored balance is kept.
		assertEquals(-2, parser.parserBalance("{\"result\":-2}"));
		assertEquals("1.00", user.getBalance());
		// A missing result gives -11; unparseable text, or result 0 with no balance, gives -104.
		assertEquals(-11, parser.parserBalance("{}"));
		assertEquals(-104, parser.parserBalance("<html>"));
		assertEquals(-104, parser.parserBalance("{\"result\":0}"));
		// After the rebuild, exp_time reads back as the "" stored by the empty-package case.
		UserData.instance = null; // the next start reads back what was kept
		assertEquals("", UserData.getInstance().getExp_time());
	}

	@Test
	public void parserAicallServiceKeepsEveryNotice() {
		String list = "";
		// Builds six entries, ids 1 to 6, separated by commas.
		for (int i = 1; i <= 6; i++)
			list += (i > 1 ? "," : "") + "{\"id\":\"" + i + "\"}";
		assertEquals(0, new JsonParser().parserAicallService("{\"result\":0,\"update_addr\":\"\",\"service_phone\":\"4000\",\"syslist\":[" + list + "]}"));
		// All six ids are kept, in order.
		assertEquals(6, UserData.getInstance().getMsgCount());
		assertEquals("6", UserData.getInstance().getSysmsg_id()[5]);
	}

	@Test
	public void getStringGroupsCardDigits() {
		// getString drops the spaces already present and regroups in fours; getString(s, n) first
		// takes an n-digit group, as with "123456789" and 3.
		assertEquals("1234", ActMonthlyRecharge.getString("1234"));
		assertEquals("1234 5", ActMonthlyRecharge.getString("12345"));
		assertEquals("1234 5678 90", ActMonthlyRecharge.getString("12 3456 7890"));
		assertEquals("12", ActMonthlyRecharge.getString("12", 2));
		assertEquals("12 3", ActMonthlyRecharge.getString("123", 2));
		assertEquals("123 4567 89", ActMonthlyRecharge.getString("123456789", 3));
	}

	@Test
	public void chargeChecksTheCard() {
		LinphoneActivity main = settings("13800138000", "123456", 10001);
		click(main, R.id.setting_chong);
		click(main, R.id.settingcontent1_recharge_content1);
		ActMonthlyRecharge form = (ActMonthlyRecharge) shown(main);
		// A five-digit or empty card, a five-digit password, a face value of "3" or none: each
		// returns -1 and shows its own dialog.
		String[][] cases = { { "12345", "123456", "50", "请输入正确的充值卡序列号！" }, { "", "123456", "50", "请输入正确的充值卡序列号！" },
				{ "123456", "12345", "50", "请输入正确的充值卡密码！" }, { "123456", "123456", "3", "请核对后输入正确的充值卡面额！" },
				{ "123456", "123456", null, "请核对后输入正确的充值卡面额！" } };
		for (String[] c : cases) {
			assertEquals(-1, form.checkInput(c[0], c[1], c[2]));
			assertEquals(c[3], dialogMessage());
		}
		assertEquals(0, form.checkInput("123456", "123456", "5"));
		// Without a pay type, checkInput refuses even input it otherwise accepts.
		form.setPaytype(null);
		assertEquals(-1, form.checkInput("123456", "123456", "50"));
		assertEquals("软件异常无法正常充值！", dialogMessage());
	}
}
