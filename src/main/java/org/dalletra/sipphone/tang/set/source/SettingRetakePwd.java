/*
 * Shows a dialog that changes the account password only after an SMS verification code is
 * confirmed. Tapping the key button makes a four-digit code, texts it to the stored user phone and
 * saves it in default shared preferences. Tapping the change button checks the three fields and
 * the saved code, then starts HttpTask with the old and new passwords. HttpTask posts them to the
 * server and, on the main thread, closes both this fragment and the progress dialog, maps the
 * numeric result to a message, and on success stores the new password and clears the saved code.
 */
package org.dalletra.sipphone.tang.set.source;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.security.SecureRandom;
import java.util.Random;

import org.dalletra.sipphone.R;
import org.dalletra.sipphone.tang.set.DialogManager;
import org.dalletra.sipphone.tang.set.HttpUtils;
import org.dalletra.sipphone.tang.set.MD5;
import org.dalletra.sipphone.tang.set.Misc;
import org.dalletra.sipphone.tang.set.MySmsManager;
import org.dalletra.sipphone.tang.set.UserData;
import org.dalletra.sipphone.tang.set.Util;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 修改密码界面对话框
 */
public class SettingRetakePwd extends DialogFragment implements View.OnClickListener {
	private View view;
	private DialogManager dm;
	private Dialog dialog;
	private EditText et_oldPassword, et_newPassword, et_key;
	/**
	 * Holds the last code sent in this instance; the check on submit reads the saved preference
	 * instead, so a code survives the dialog being recreated.
	 */
	private int verifyCode = 0;
	private MySmsManager sms;
	private Button btn_retake, btn_key, btn_cancel;
	/**
	 * Shared with HttpTask, which writes the new password and resets the code through it after a
	 * successful change.
	 */
	private SharedPreferences.Editor editor;
	private SharedPreferences share;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The same preference file holds the verification code and the saved password, so both
		// buttons and HttpTask read and write one store.
		share = PreferenceManager
				.getDefaultSharedPreferences(SettingRetakePwd.this
						.getActivity());
		editor = share.edit();
		view = inflater.inflate(
				R.layout.zc_dialog_settingcontent3_content4, null);
		et_oldPassword = (EditText) view.findViewById(R.id.amendpwd_et_pwd);
		et_newPassword = (EditText) view
				.findViewById(R.id.amendpwd_et_confirmpwd);
		et_key = (EditText) view.findViewById(R.id.amendpwd_et_key);
		btn_retake = (Button) view.findViewById(R.id.amendpwd_btn_amendPwd);
		btn_key = (Button) view.findViewById(R.id.amendpwd_btn_key);
		btn_cancel = (Button) view.findViewById(R.id.amendpwd_btn_cancel);
		btn_cancel.setOnClickListener(this);
		btn_key.setOnClickListener(this);
		btn_retake.setOnClickListener(this);
		dm = new DialogManager(SettingRetakePwd.this.getActivity());
		sms = new MySmsManager(this.getActivity());

		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.amendpwd_btn_cancel:
			dismiss();
			break;
		case R.id.amendpwd_btn_key:
			String phone = UserData.getInstance().getPhone();
			// The length rule (8 to 20 characters) is applied to the phone already held in
			// UserData, not to any field in this dialog.
			if (phone.equals("") || phone.length() < 8 || phone.length() > 20) {
				dialog = dm.createShakeDialogForConfirm("请输入正确的新手机号", null);
				dialog.show();
			} else {
				Random random = new SecureRandom();
				// nextInt(9999) gives 0 to 9998, so the +1 yields 1 to 9999 and 0 stays free as
				// the "no code sent" marker.
				verifyCode = random.nextInt(9999) + 1;// 0 表示未发验证码，不能抽到
				// Values under 1000 are lifted to four digits: v*9999 mod 10000 equals 10000-v, so
				// 5 gives 49995, then 9995, and 999 gives 9001; results always fall in 1000 to
				// 9999.
				if (verifyCode < 1000) {
					verifyCode = verifyCode * 9999;
				}
				verifyCode &= 0x7fffffff;
				verifyCode %= 10000;

				sms.sendSMSforBackground("您本次修改密码的验证码为" + verifyCode + "\n"
						+ getString(R.string.yzb_name), phone);
				// Committed before the toast so the code is stored even if the dialog is closed
				// right after sending.
				editor.putInt(getString(R.string.string_changepwd_key), verifyCode);

				editor.commit();
				Toast.makeText(this.getActivity(), "提示：验证码已发送至手机号中，注意查收！",
						Toast.LENGTH_LONG).show();

			}
			break;
		case R.id.amendpwd_btn_amendPwd:
			String oldpassword = et_oldPassword.getText().toString().trim();
			String newPassword = et_newPassword.getText().toString().trim();
			String enteredCode = et_key.getText().toString().trim();
			// Defaults to 0 when no code was ever saved or after a successful change reset it.
			int storedCode = share.getInt(
					getString(R.string.string_changepwd_key), 0);

			if (Util.isNull(oldpassword)) {
				dialog = dm.createShakeDialogForConfirm("请输入老密码！",
						et_oldPassword);
				dialog.show();

			} else if (Util.isNull(newPassword)) {
				dialog = dm.createShakeDialogForConfirm("请输入新密码！",
						et_newPassword);
				dialog.show();
			} else if (Util.isNull(enteredCode)) {
				dialog = dm.createShakeDialogForConfirm("验证码不能为空！", et_key);
				dialog.show();
			} else {
				// Comparing as text needs the typed code to match exactly, for example "9995"; a
				// stored 0 is always refused, so submitting without requesting a code fails here.
				if (!enteredCode.equals(String.valueOf(storedCode)) || storedCode == 0) {
					dialog = dm.createShakeDialogForConfirm("验证码错误！", et_key);
					dialog.show();

				} else {
					if (!NetWorkUtils.isNetWorkAvailable(SettingRetakePwd.this
							.getActivity())) {
						Toast.makeText(SettingRetakePwd.this.getActivity(),
								"网络连接失败,请检查你的网络设置!", Toast.LENGTH_SHORT).show();
					} else {
						// Kept in the shared dialog field so onPostExecute can close it before
						// replacing it with the result dialog.
						dialog = ProgressDialog.show(
								SettingRetakePwd.this.getActivity(), "",
								"正在向服务器递交您的申请，请稍候...");
						new HttpTask().execute(oldpassword, newPassword);
					}
				}
			}
			break;

		default:
			break;
		}
	}

	private class HttpTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			HttpUtils http = new HttpUtils();
			String[] keys = { "phone", "old_pwd", "new_pwd", "sign" };
			// Passwords are sent through Misc.cryptDataByPwd, and the sign is the MD5 of the phone
			// followed by the user's sign key.
			String[] values = {
					UserData.getInstance().getPhone(),
					Misc.cryptDataByPwd(params[0]),
					Misc.cryptDataByPwd(params[1]),
					MD5.toMD5(UserData.getInstance().getPhone()
							+ UserData.getInstance().getSign_key()) };
			return http
					.getJson("http://mobile.service.example:8899/change_pwd", keys,
							values, 1);
		}

		@Override
		protected void onPostExecute(String result) {
			// -11 stands for no usable reply: a null response, bad JSON or a missing "result" key
			// all land in the default branch below.
			int doresult = -11;

			if (result != null) {
				try {
					JSONObject json = new JSONObject(result);
					doresult = json.optInt("result", -11);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			SettingRetakePwd.this.dismiss();
			dialog.dismiss();
			switch (doresult) {
			case 0:

				// The new password is read again from the field without trimming, so it is what
				// gets saved and shown.
				String new_pwd = et_newPassword.getText().toString();
				editor.putString(getString(R.string.pref_passwd_key), new_pwd);
				// Resetting to 0 makes the used code unusable for a second change.
				editor.putInt(getString(R.string.string_changepwd_key), 0);
				UserData.getInstance().setPwd(new_pwd);
				editor.commit();
				dialog = dm.createDialogForConfirm("修改密码成功，您的密码是："
						+ et_newPassword.getText().toString() + "请牢记!");
				dialog.show();

				break;
			case -2:
				dialog = dm.createDialogForConfirm("原密码错误！请重新输入!");
				dialog.show();
				break;
			case -3:
				dialog = dm.createDialogForConfirm("参数错误！请联系客服人员!");
				dialog.show();
				break;
			case -4:
				dialog = dm.createDialogForConfirm("密码修改失败");
				dialog.show();
				break;
			case -6:
				dialog = dm.createDialogForConfirm("Sign错误,请联系客服人员!");
				dialog.show();
				break;
			case -10:
				dialog = dm.createDialogForConfirm("后台程序错误,请联系客服人员!");
				dialog.show();
				break;
			default:
				dialog = dm.createDialogForConfirm("联网失败，请检查您的网络信号！");
				dialog.show();
				break;
			}
		}
	}
}
