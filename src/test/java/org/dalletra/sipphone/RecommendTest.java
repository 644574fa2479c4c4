/*
 * Drives the recommend-a-friend screen reached from the settings tab. Its text and link come from
 * the stub call service, a friend's number is picked from the seeded contacts, the SMS is sent,
 * and the share buttons are tried. logIn writes credentials to both the default preferences and
 * the UserData singleton, and clears MSG's cached instance. Each test therefore starts logged in
 * with nothing cached, and the stub is stopped after each test.
 */
package org.dalletra.sipphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.dalletra.sipphone.host.Host;
import org.dalletra.sipphone.server.CallServiceStub;
import org.dalletra.sipphone.tang.db.ContactDB;
import org.dalletra.sipphone.tang.db.MSG;
import org.dalletra.sipphone.tang.set.UserData;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(application = ContactsTest.PhoneWithContacts.class)
public class RecommendTest {
	/**
	 * A fresh stub is started in each logIn and stopped in stop.
	 */
	private CallServiceStub server;

	@Before
	public void logIn() throws Exception {
		server = Host.callService();
		// Clears the cached notice singleton so notices fetched in an earlier test do not carry
		// over.
		ReflectionHelpers.setStaticField(MSG.class, "msg", null);
		Context app = RuntimeEnvironment.getApplication();
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString(app.getString(R.string.pref_username_key), "13800138000")
				.putString(app.getString(R.string.pref_passwd_key), "123456")
				.putInt(app.getString(R.string.setting_reg_uid), 10001)
				.putBoolean(app.getString(R.string.first_launch_suceeded_once_key), true).commit();
		// Nulling the singleton makes getInstance build a new one for the setters below.
		UserData.instance = null;
		UserData.getInstance().setPhone("13800138000");
		UserData.getInstance().setPwd("123456");
		UserData.getInstance().setUid("10001");
	}

	@After
	public void stop() {
		server.stop();
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	static String dialog() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	static Activity next() {
		// Settling first lets a queued startActivity be recorded before the next started Intent is
		// read.
		Host.settle();
		return Host.open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void recommendByTextFromTheContactsAndShare() {
		Activity main = Host.launch(new Intent(Intent.ACTION_MAIN));
		main.findViewById(R.id.settings).performClick();
		Host.settle();
		main.findViewById(R.id.setting_tuijian).performClick();
		Activity recommend = Host.follow(main);
		// The expected link carries the logged-in phone and the sms channel.
		String link = "http://m.callservice.example/invite?phone=13800138000&channel=sms";
		assertEquals("推荐好友使用dalletra，通话省钱又清晰", text(recommend, R.id.recommand_zhi1));
		String sms = "我在用dalletra打电话，回拨清晰又省钱，快来试试：" + link;
		assertEquals(sms, text(recommend, R.id.recommand_et_content));

		TextView phone = (TextView) recommend.findViewById(R.id.recommand_et_phone);
		phone.setText("12345");
		recommend.findViewById(R.id.recommand_btn_confirm).performClick();
		// A five-digit number is refused with a dialog before anything is sent.
		assertEquals("请输入正确的好友手机号！", dialog());

		recommend.findViewById(R.id.recommand_btn_friend).performClick();
		Activity people = next();
		// The picker's list has no id; it is the first child of the first child of the content
		// view.
		ListView list = (ListView) ((ViewGroup) ((ViewGroup) people.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
		// Row 3 is the last contact in sort order; the number that comes back has the leading +86
		// dropped.
		assertEquals("张三", ((TextView) list.getChildAt(3).findViewById(android.R.id.text1)).getText().toString());
		shadowOf(list).performItemClick(3);
		Host.settle();
		assertTrue(people.isFinishing());
		assertEquals("13912345678", phone.getText().toString());

		((TextView) recommend.findViewById(R.id.recommand_et_content)).setText(" ");
		// Content of only a space counts as empty.
		recommend.findViewById(R.id.recommand_btn_confirm).performClick();
		assertEquals("短信内容不能为空！", dialog());
		((TextView) recommend.findViewById(R.id.recommand_et_content)).setText(sms);
		ReflectionHelpers.setField(SmsManager.getDefault(), "mSubId", 1); // the phone's SIM
		recommend.findViewById(R.id.recommand_btn_confirm).performClick();
		assertEquals("提示：推荐短信已发出！", ShadowToast.getTextOfLatestToast());
		// over 70 characters: the text, then the link on its own
		ShadowSmsManager.TextSmsParams sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("13912345678", sent.getDestinationAddress());
		assertEquals(link, sent.getText());

		// With the cache emptied, the picker finishes at once and reports no contacts in a toast.
		ContactDB.Instance().setAllNull();
		recommend.findViewById(R.id.recommand_btn_friend).performClick();
		assertTrue(next().isFinishing());
		assertEquals("对不起,你的通讯录没有联系人", ShadowToast.getTextOfLatestToast());

		recommend.findViewById(R.id.recommand_btn_qq).performClick();
		assertEquals("没有安装手机QQ客户端，请安装后再分享！", dialog());
		// Kept so the next check can prove the second button opens a new dialog and does not reuse
		// this one.
		Dialog qq = ShadowAlertDialog.getLatestAlertDialog();
		recommend.findViewById(R.id.recommand_btn_qzone).performClick();
		assertNotSame(qq, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("没有安装手机QQ客户端，请安装后再分享！", dialog());
		recommend.findViewById(R.id.recommand_btn_weixin).performClick();
		recommend.findViewById(R.id.recommand_btn_weixinfriends).performClick();
		// Only checks that the share clients were created, since no receiving app is installed.
		assertNotNull(ReflectionHelpers.getField(recommend, "api"));
		recommend.findViewById(R.id.recommand_btn_weibo).performClick();
		assertNotNull(ReflectionHelpers.getField(recommend, "mSsoHandler"));
	}
}
