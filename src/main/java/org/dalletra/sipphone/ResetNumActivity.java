/*
 * Lets a signed-in user move their account to a new phone number in two steps. The get-code button
 * validates the new number, draws a four-digit code, stores it in default preferences and starts
 * an HttpTask that asks the server to send a message containing that code. The confirm button
 * revalidates every field, compares the typed code with the stored one and starts a second
 * HttpTask for the change itself. HttpTask runs each request off the main thread, records which
 * one it made in httpType, and turns the server's integer result into a dialog or toast. On
 * success the new credentials are saved, a registration call fetches a uid and a fresh SIP login
 * follows.
 */
package org.dalletra.sipphone;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.security.SecureRandom;
import java.util.Random;

import org.dalletra.sipphone.tang.set.CustomLog;
import org.dalletra.sipphone.tang.set.DialogManager;
import org.dalletra.sipphone.tang.set.HttpUtils;
import org.dalletra.sipphone.tang.set.MD5;
import org.dalletra.sipphone.tang.set.Misc;
import org.dalletra.sipphone.tang.set.MySmsManager;
import org.dalletra.sipphone.tang.set.SipLoginManager;
import org.dalletra.sipphone.tang.set.UserData;
import org.dalletra.sipphone.tang.set.Util;
import org.dalletra.sipphone.tang.set.source.NetWorkUtils;
import org.dalletra.sipphone.tang.set.source.Reg;
import org.json.JSONException;
import org.json.JSONObject;

public class ResetNumActivity extends Activity {
	private EditText et_originalPhone, et_newPhone, et_originalPwd, et_key;
	private Button btn_key, btn_confirm;
	private View btn_cancel;
	/**
	 * Snapshot of the new phone and password taken in the success branch and read by the login
	 * thread started there.
	 */
	private String phone, pwd;
	/**
	 * Progress dialog shown by the confirm button and dismissed in onPostExecute for the
	 * changenumber request.
	 */
	private Dialog dialog;
	/**
	 * Current verification code: the get-code handler draws it and the send request embeds it,
	 * while the confirm handler reloads it from preferences, where 0 means no code is pending.
	 */
	private int key;
	/**
	 * One editor shared by the click handlers and the login thread; each writer commits its own
	 * changes.
	 */
	private SharedPreferences.Editor editor;
	private SharedPreferences share;
	private Handler handler;
	private Context context;
	private MySmsManager sms;
	private String TAG = "ResetNumActivity";
	private DialogManager dm;

	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		share = PreferenceManager.getDefaultSharedPreferences(this);
		editor = share.edit();
		handler = new Handler();
		context = this;
		setContentView(R.layout.reset_num_setting);
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		sms = new MySmsManager(this);
		dm = new DialogManager(this);
		et_originalPhone = (EditText) findViewById(R.id.changenumber_et_originalphone);
		// Prefilled from UserData, but both requests read this field rather than UserData, so
		// editing it changes the number the code is sent for.
		et_originalPhone.setText(UserData.getInstance().getPhone());

		et_newPhone = (EditText) findViewById(R.id.changenumber_et_newphone);
		et_originalPwd = (EditText) findViewById(R.id.changenumber_et_originalPwd);
		et_key = (EditText) findViewById(R.id.changenumber_et_key);
		btn_key = (Button) findViewById(R.id.changenumber_btn_getkey);
		btn_key.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Rejects a new number that is blank, equal to the original-number field, or whose
				// trimmed length is outside 8 to 20 characters.
				if (et_newPhone.getText().toString().trim().equals("") || et_newPhone.getText().toString().equals(et_originalPhone.getText().toString()) || et_newPhone.getText().toString().trim().length() < 8 || et_newPhone.getText().toString().trim().length() > 20) {
					Toast.makeText(getApplication(), "请输入正确的新手机号", Toast.LENGTH_SHORT).show();
					et_newPhone.setFocusableInTouchMode(true);
				} else if (!Util.isNull(UserData.getInstance().getPhone()) && et_newPhone.getText().toString().equals(UserData.getInstance().getPhone())) {
					Toast.makeText(getApplication(), "请输入正确的新手机号", Toast.LENGTH_SHORT).show();
				} else {
					// verification code, kept in preferences until it is confirmed
					Random rand = new SecureRandom();
					key = rand.nextInt(10000);
					// nextInt(10000) gives 0 to 9999. A draw from 1 to 999 is multiplied by 9999
					// and then reduced modulo 10000; for example, 5 becomes 49995 and then 9995.
					// The code therefore ends as 0 or in the range 1000 to 9999.
					if (key < 1000) {
						key = 9999 * key;
					}
					key = (key & 0x7fffffff) % 10000;
					if (!NetWorkUtils.isNetWorkAvailable(context)) {
						Toast.makeText(getApplication(), "网络连接失败,请检查你的网络设置!", Toast.LENGTH_SHORT).show();
					} else {
						// The task reads the key field when it builds the message. The code is
						// saved only when a request was actually started, so a failed network
						// check leaves any earlier code in place.
						new HttpTask().execute("send_changephone_authcode");
						editor.putInt(getString(R.string.string_changenum_key), key);
						editor.commit();
					}
				}
			}
		});

		btn_confirm = (Button) findViewById(R.id.changenumber_btn_confirm);
		btn_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String originalPhone = et_originalPhone.getText().toString().trim();
				String newPhone = et_newPhone.getText().toString().trim();
				String password = et_originalPwd.getText().toString().trim();
				String code = et_key.getText().toString().trim();
				// Reads the code back from preferences rather than the field, so a code sent
				// before the activity was recreated still matches; 0 is the default when none was
				// stored.
				key = share.getInt(getString(R.string.string_changenum_key), 0);
				// Checks run in order, and the first failure shows its toast and stops the
				// handler.
				if (originalPhone.equals("") || originalPhone.length() < 8 || originalPhone.length() > 20) {
					Toast.makeText(getApplication(), "请输入正确的 原手机号", Toast.LENGTH_SHORT).show();
					et_originalPhone.setFocusableInTouchMode(true);
				} else if (newPhone.equals("") || newPhone.equals(originalPhone) || newPhone.length() < 8 || newPhone.length() > 20) {
					Toast.makeText(getApplication(), "请输入正确的新手机号", Toast.LENGTH_SHORT).show();
					et_newPhone.setFocusableInTouchMode(true);
				} else if (!Util.isNull(UserData.getInstance().getPhone()) && et_newPhone.getText().toString().equals(UserData.getInstance().getPhone())) {
					Toast.makeText(getApplication(), "新手机号不能与当前手机号相同!", Toast.LENGTH_SHORT).show();
					et_newPhone.setFocusableInTouchMode(true);
				} else if (Util.isNull(password)) {
					Toast.makeText(getApplication(), "请输入正确原设密码", Toast.LENGTH_SHORT).show();
					et_originalPwd.setFocusableInTouchMode(true);
				} else if (!Util.isNull(UserData.getInstance().getPwd()) && !password.equals(UserData.getInstance().getPwd())) {
					Toast.makeText(getApplication(), "密码错误", Toast.LENGTH_SHORT).show();
					et_originalPwd.setFocusableInTouchMode(true);
				} else if (Util.isNull(code)) {
					Toast.makeText(getApplication(), "验证码不能为空", Toast.LENGTH_SHORT).show();
					et_key.setFocusableInTouchMode(true);
				} else if (code.equals(String.valueOf(key)) && key != 0) {
					if (!NetWorkUtils.isNetWorkAvailable(context)) {
						Toast.makeText(getApplication(), "网络连接失败,请检查你的网络设置!", Toast.LENGTH_SHORT).show();
					} else {
						dialog = ProgressDialog.show(ResetNumActivity.this, "", "正在登陆,请稍候...");
						new HttpTask().execute("changenumber");
					}
				} else {
					Toast.makeText(getApplication(), "验证码错误", Toast.LENGTH_SHORT).show();
					et_key.setFocusableInTouchMode(true);
				}
			}
		});
		btn_cancel = findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	/**
	 * Runs one request per execute call. The first argument picks the request, and httpType
	 * carries that choice to onPostExecute on the main thread.
	 */
	public class HttpTask extends AsyncTask<String, String, String> {

		private String httpType = "";

		@Override
		protected String doInBackground(String... params) {

			String json = null;
			HttpUtils http = new HttpUtils();

			if (params[0] == "changenumber") {
				httpType = "changenumber";

				String[] keys = { "pwd", "old_phone", "new_phone", "sign" };
				// The password goes through Misc.cryptDataByPwd. Both requests sign with the MD5
				// of the original phone followed by the user's sign key.
				String[] values = { Misc.cryptDataByPwd(et_originalPwd.getText().toString()), et_originalPhone.getText().toString(), et_newPhone.getText().toString(), MD5.toMD5(et_originalPhone.getText().toString() + UserData.getInstance().getSign_key()) };
				String url = "http://mobile.example:8899/change_phone";

				json = http.getJson(url, keys, values, 1);
			} else {
				httpType = "send_changephone_authcode";

				String[] keys = { "phone", "message", "sign" };
				// The message text is two string resources with the code placed between them.
				String[] values = { et_originalPhone.getText().toString(), getResources().getString(R.string.send_changephone_authcode) + key + getResources().getString(R.string.dalletra_quote), MD5.toMD5(et_originalPhone.getText().toString() + UserData.getInstance().getSign_key()) };
				String url = "http://mobile.example:8899/send_changephone_authcode";

				json = http.getJson(url, keys, values, 0);
			}

			return json;
		}

		@Override
		protected void onPostExecute(String result) {

			// Stays -104 when the body is null, is not JSON or has no result field, and that value
			// maps to the parse-error toast.
			int doresult = -104;

			if (httpType == "changenumber") {

				if (result != null) {

					JSONObject json;
					try {

						json = new JSONObject(result);

						doresult = json.optInt("result", -104);

					} catch (JSONException e1) {
						e1.printStackTrace();
					}

				}
				// Dismissed before any outcome dialog. The dialog field is set only by the confirm
				// button, which is the only place a changenumber task starts.
				dialog.dismiss();
				switch (doresult) {
				case -104:
					Toast.makeText(getApplication(), "联网失败，数据解析错误！", Toast.LENGTH_SHORT).show();
					break;
				case -5:
					dm.createDialogForConfirm("账户余额不足,不允许解绑!").show();
					break;
				case -4:
					dm.createDialogForConfirm("新手机号已经被注册绑定,已被注册绑定的手机号不能更改绑定!").show();
					break;
				case 0:
					phone = et_newPhone.getText().toString().trim();
					pwd = et_originalPwd.getText().toString().trim();
					Dialog done = dm.createDialogForConfirm("恭喜您，改绑成功！");
					// Closing the success dialog ends the activity; the thread below keeps running
					// after that.
					done.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface d) {
							finish();
						}
					});
					done.show();
					new Thread(new Runnable() {

						@Override
						public void run() {
							editor.putString(context.getString(R.string.pref_username_key), phone);
							editor.putString(context.getString(R.string.pref_passwd_key), pwd);
							// Clears the pending code so it cannot confirm another change.
							editor.putInt(context.getString(R.string.string_changenum_key), 0);
							System.out.println(" phone:" + phone);

							JSONObject json = null;

							try {
								json = new JSONObject("" + new Reg().HttpReg(getApplication(), phone, pwd));
							} catch (JSONException e) {
								CustomLog.e("Catch", e);
							}
							// Takes the uid from the registration reply, or 0 if the reply lacks
							// that field; the stored uid is kept only when the reply is not valid
							// JSON.
							int uid = json != null ? json.optInt(context.getString(R.string.setting_reg_uid)) : share.getInt(context.getString(R.string.setting_reg_uid), 0);
							editor.putInt(context.getString(R.string.setting_reg_uid), uid);
							// A single commit saves the new phone, password, cleared code and uid
							// together, before UserData and the SIP login use them.
							editor.commit();
							UserData.getInstance().setPhone(phone);
							UserData.getInstance().setUid(uid + "");

							new SipLoginManager(context).genericLogIn(phone, pwd, "", uid);
							System.out.println(" phone:" + phone + " uid: " + uid);
						}
					}).start();
					break;
				case -3:
					dm.createDialogForConfirm("新手机号格式不正确！请检查您输入的新手机号！").show();
					break;
				case -2:
					dm.createDialogForConfirm("密码错误,请重新输入！").show();
					break;
				case -10:
					Toast.makeText(getApplication(), "抱歉，服务器异常！", Toast.LENGTH_SHORT).show();
					break;
				case -6:
					Toast.makeText(getApplication(), "抱歉，Sign错误,请联系客服人员！", Toast.LENGTH_SHORT).show();
					break;
				default:
					Toast.makeText(getApplication(), "联网失败，请检查您的网络信号！", Toast.LENGTH_SHORT).show();
					break;
				}

				httpType = "";
			} else { // send_changephone_authcode?phone=&message=&sign=

				if (result != null) {

					JSONObject json;
					try {

						json = new JSONObject(result);

						doresult = json.optInt("result", -104);

					} catch (JSONException e1) {
						e1.printStackTrace();
					}

				}

				// Only success is reported; any other result, including a network or parse
				// failure, leaves the screen silent.
				if (doresult == 0) {
					Toast.makeText(getApplication(), "已向服务器提交请求，请稍候！ ", Toast.LENGTH_SHORT).show();
				}

				httpType = "";
			}

		}
	}
}
