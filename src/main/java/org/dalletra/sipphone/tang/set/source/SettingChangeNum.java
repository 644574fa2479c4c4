/*
 * Dialog fragment that moves the account to a new phone number in three steps. The get-code button
 * validates the new number, draws a four-digit code, texts it to that number and stores it in
 * default shared preferences. The confirm button rereads that stored code, checks every field
 * against it and against the cached UserData, then starts HttpTask. HttpTask posts the encrypted
 * password, both numbers and an MD5 sign to the change-phone service. On result 0 a worker thread
 * saves the new credentials, re-registers to obtain the uid and logs in over SIP; any other result
 * code is shown as a dialog or toast.
 */
package org.dalletra.sipphone.tang.set.source;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.security.SecureRandom;

import org.dalletra.sipphone.R;
import org.dalletra.sipphone.tang.set.CustomLog;
import org.dalletra.sipphone.tang.set.DialogManager;
import org.dalletra.sipphone.tang.set.HttpUtils;
import org.dalletra.sipphone.tang.set.MD5;
import org.dalletra.sipphone.tang.set.Misc;
import org.dalletra.sipphone.tang.set.MySmsManager;
import org.dalletra.sipphone.tang.set.SipLoginManager;
import org.dalletra.sipphone.tang.set.UserData;
import org.dalletra.sipphone.tang.set.Util;
import org.json.JSONException;
import org.json.JSONObject;

// 更改绑定手机号
public class SettingChangeNum extends DialogFragment {
	private Dialog dialog;
	private EditText et_newPhone;
	private EditText et_originalPwd;
	private EditText et_originalPhone;
	private EditText et_key;
	private Button btn_key;
	private Button btn_confirm;
	private Button btn_cancel;// 取消，关闭窗口
	private View view;
	/**
	 * Last code drawn; 0 means no code has been sent, so the confirm check rejects it. The value
	 * that counts is the copy in preferences, reread on every confirm.
	 */
	private int key = 0;
	private DialogManager dm;
	private Handler handler;
	private MySmsManager sms;
	private SharedPreferences share;
	private SharedPreferences.Editor editor;
	private Context context;
	/**
	 * Set in onPostExecute on success and read by the re-registration thread, so that thread uses
	 * the trimmed new number and password captured at that moment.
	 */
	private String phone;
	private String pwd;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Preferences, editor and context come from the host activity and are shared by both click
		// handlers, HttpTask and the worker thread.
		share = PreferenceManager.getDefaultSharedPreferences(getActivity());
		editor = share.edit();
		handler = new Handler();
		context = getActivity();
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		sms = new MySmsManager(getActivity());
		dm = new DialogManager(getActivity());
		view = inflater.inflate(R.layout.zc_dialog_settingcontent1_content3,
				null);
		// 初始化控件 原 电话号
		et_originalPhone = (EditText) view
				.findViewById(R.id.changenumber_et_originalphone);
		// Pre-filled with the cached number; the confirm handler still validates whatever text
		// this field holds.
		et_originalPhone.setText(UserData.getInstance().getPhone());
		// 输入新电话号
		et_newPhone = (EditText) view
				.findViewById(R.id.changenumber_et_newphone);
		// 原密码
		et_originalPwd = (EditText) view
				.findViewById(R.id.changenumber_et_originalPwd);
		// 请输入验证码
		et_key = (EditText) view.findViewById(R.id.changenumber_et_key);
		// 得到手机验证码 按钮
		btn_key = (Button) view.findViewById(R.id.changenumber_btn_getkey);
		btn_key.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Rejects an empty number, one equal to the original field, or a trimmed length
				// outside 8 to 20 before any code is sent.
				if (et_newPhone.getText().toString().trim().equals("")
						|| et_newPhone.getText().toString()
								.equals(et_originalPhone.getText().toString())
						|| et_newPhone.getText().toString().trim().length() < 8
						|| et_newPhone.getText().toString().trim().length() > 20) {
					Toast.makeText(getActivity(),
							"请输入正确的新手机号", Toast.LENGTH_SHORT).show();
					et_newPhone.setFocusableInTouchMode(true);
				} else {
					// Also compares against the cached account number, which can differ from the
					// text in the original field; skipped when no number is cached.
					if (!Util.isNull(UserData.getInstance().getPhone())) {
						if (et_newPhone.getText().toString()
								.equals(UserData.getInstance().getPhone())) {
							Toast.makeText(getActivity(),"请输入正确的新手机号",
									Toast.LENGTH_SHORT).show();
							return;
						}
					}
					SecureRandom rand = new SecureRandom();
					// nextInt(9999) plus 1 yields 1 to 9999, so the draw is never 0.
					key = rand.nextInt(9999) + 1;// 0 表示未发验证码，不能抽到
					// Values below 1000 are scaled so the modulo still gives four digits: k times
					// 9999 mod 10000 equals 10000 minus k, so 5 becomes 49995 and then 9995, and
					// every code falls in 1000 to 9999.
					if (key < 1000)
						key = key * 9999;
					key = (key & Integer.MAX_VALUE) % 10000;
					sms.sendSMSforBackground("您本次更改号码的验证码为:" + key + "\n"
							+ getString(R.string.yzb_name), et_newPhone
							.getText().toString());
					// Committed because the confirm handler reads the code back from preferences
					// rather than from the field, so it survives the fragment being recreated.
					editor.putInt(getString(R.string.string_changenum_key),
							key);
					editor.commit();
					Toast.makeText(getActivity(), "提示：验证码已发送至您的新手机号中，注意查收！",
							Toast.LENGTH_LONG).show();
				}
			}
		});
		// 点击确定
		btn_confirm = (Button) view
				.findViewById(R.id.changenumber_btn_confirm);
		btn_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String originalPhone = et_originalPhone.getText().toString()
						.trim();
				String newPhone = et_newPhone.getText().toString().trim();
				String password = et_originalPwd.getText().toString().trim();
				String code = et_key.getText().toString().trim();
				// The stored code replaces the field value; it is 0 when no code was ever sent or
				// after a successful change cleared it.
				key = share.getInt(getString(R.string.string_changenum_key), 0);
				CustomLog.v("TAG", "响应事件");
				if (originalPhone.equals("") || originalPhone.length() < 8
						|| originalPhone.length() > 20) {
					Toast.makeText(getActivity(),
							"请输入正确的 原手机号", Toast.LENGTH_SHORT).show();
					et_originalPhone.setFocusableInTouchMode(true);
					return;
				}
				if (newPhone.equals("") || newPhone.equals(originalPhone)
						|| newPhone.length() < 8 || newPhone.length() > 20) {
					Toast.makeText(getActivity(),
							"请输入正确的新手机号", Toast.LENGTH_SHORT).show();
					et_newPhone.setFocusableInTouchMode(true);
					return;
				}
				if (!Util.isNull(UserData.getInstance().phone)) {
					if (et_newPhone.getText().toString()
							.equals(UserData.getInstance().phone)) {
						Toast.makeText(getActivity(), "新手机号不能与当前手机号相同!",
								Toast.LENGTH_SHORT).show();
						et_newPhone.setFocusableInTouchMode(true);
						return;
					}
				}
				if (Util.isNull(password)) {
					Toast.makeText(getActivity(),
							"请输入正确原设密码", Toast.LENGTH_SHORT).show();
					et_originalPwd.setFocusableInTouchMode(true);
					return;
				}
				// Checked locally only when a password is cached; otherwise a wrong password comes
				// back from the server as result -2.
				if (!Util.isNull(UserData.getInstance().getPwd())
						&& !password.equals(UserData.getInstance().getPwd())) {
					Toast.makeText(getActivity(), "密码错误",
							Toast.LENGTH_SHORT).show();
					et_originalPwd.setFocusableInTouchMode(true);
					return;
				}
				if (Util.isNull(code)) {
					Toast.makeText(getActivity(), "验证码不能为空",
							Toast.LENGTH_SHORT).show();
					et_key.setFocusableInTouchMode(true);
					return;
				}

				// The key != 0 test stops an input of 0 from matching the default value when no
				// code was sent.
				if (code.equals(String.valueOf(key)) && key != 0) {

					if (!NetWorkUtils.isNetWorkAvailable(context)) {
						Toast.makeText(getActivity(),"网络连接失败,请检查你的网络设置!",
								Toast.LENGTH_SHORT).show();
						return;
					}
					// Kept in the dialog field so onPostExecute can dismiss it.
					dialog = ProgressDialog.show(
							getActivity(), "", "正在登陆,请稍候...");

					new HttpTask().execute("changenumber");
				} else {
					// 验证码错误
					Toast.makeText(getActivity(), "验证码错误",
							Toast.LENGTH_SHORT).show();
					et_key.setFocusableInTouchMode(true);
					return;
				}
			}
		});
		// 点击取消
		btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		return view;
	}

	/**
	 * 后台执行任务
	 */
	private class HttpTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			HttpUtils http = new HttpUtils();

			// Names and values are paired by index; sign is the MD5 of the original number
			// followed by the account's sign key.
			String names[] = { "pwd", "old_phone", "new_phone", "sign" };
			String values[] = {
					Misc.cryptDataByPwd(et_originalPwd.getText().toString()),
					et_originalPhone.getText().toString(),
					et_newPhone.getText().toString(),
					MD5.toMD5(et_originalPhone.getText().toString()
							+ UserData.getInstance().getSign_key()) };
			return http.getJson("http://mobile.callservice.example:8899/change_phone", names, values, 1);
		}

		@Override
		protected void onPostExecute(String result) {
			// -104 covers a null response, unparsable JSON or a missing result field, all reported
			// as a parse failure.
			int doresult = -104;
			if (result != null) {
				try {
					doresult = new JSONObject(result).optInt("result", -104);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Dismissed before the switch so every outcome closes the progress dialog.
			dialog.dismiss();
			switch (doresult) {
			case 0:
				phone = et_newPhone.getText().toString().trim();
				pwd = et_originalPwd.getText().toString().trim();
				dm.createDialogForConfirm("恭喜您，改绑成功！").show();
				// 重新注册要联网，不能在主线程里做
				new Thread(new Runnable() {
					@Override
					public void run() {
						editor.putString(context.getString(R.string.pref_username_key), phone);
						editor.putString(context.getString(R.string.pref_passwd_key), pwd);
						// Clears the stored code so it cannot confirm a second change; none of
						// these edits is saved until the commit below.
						editor.putInt(context.getString(R.string.string_changenum_key), 0);
						JSONObject json = null;

						try {
							json = new JSONObject("" + new Reg().HttpReg(context, phone, pwd));
						} catch (JSONException e) {
							e.printStackTrace();
						}

						// 注册没有应答时沿用原来的 uid（改绑不换账户）
						int uid = json != null ? json.optInt(context.getString(R.string.setting_reg_uid)) : share.getInt(context.getString(R.string.setting_reg_uid), 0);
						editor.putInt(context.getString(R.string.setting_reg_uid), uid);
						editor.commit();
						UserData.getInstance().setPhone(phone);
						UserData.getInstance().setUid(String.valueOf(uid));
						SipLoginManager slm = new SipLoginManager(context);
						// Logs in with the new number, the same password and the resolved uid,
						// only after preferences and UserData hold the new values.
						slm.genericLogIn(phone, pwd, "", uid);
					}
				}).start();
				// Closes the fragment right away while the thread keeps running on the captured
				// context and editor.
				dismiss();
				break;
			case -2:
				dm.createDialogForConfirm("密码错误,请重新输入！").show();
				break;
			case -3:
				dm.createDialogForConfirm("新手机号格式不正确！请检查您输入的新手机号！").show();
				break;
			case -4:
				dm.createDialogForConfirm(
						"新手机号已经被注册绑定,已被注册绑定的手机号不能更改绑定!").show();
				break;
			case -5:
				dm.createDialogForConfirm("账户余额不足,不允许解绑!").show();
				break;
			case -6:
				Toast.makeText(getActivity(),
						"抱歉，Sign错误,请联系客服人员！",
						Toast.LENGTH_SHORT).show();
				break;
			case -10:
				Toast.makeText(getActivity(), "抱歉，服务器异常！",
						Toast.LENGTH_SHORT).show();
				break;
			case -104:
				Toast.makeText(getActivity(),
						"联网失败，数据解析错误！", Toast.LENGTH_SHORT)
						.show();
				break;
			// Any result code not listed above is reported as a network failure.
			default:
				Toast.makeText(getActivity(),
						"联网失败，请检查您的网络信号！", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	}
}
