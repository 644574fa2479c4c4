/*
 * Screen that asks the server to recover the password for a phone number. A click validates the
 * trimmed number and network access, shows a progress dialog, and starts HttpTask. The uid read
 * from preferences picks the request: a password lookup when uid is nonzero, otherwise an SMS
 * request with the extra cmd field. Both requests are signed with MD5.toMD5 of the phone plus the
 * UserData sign key. onPostExecute turns the JSON "result" code into a dialog or toast, and on
 * success resets the backpwd preference to 0.
 */
package org.dalletra.sipphone;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import org.dalletra.sipphone.tang.set.DialogManager;
import org.dalletra.sipphone.tang.set.HttpUtils;
import org.dalletra.sipphone.tang.set.MD5;
import org.dalletra.sipphone.tang.set.UserData;
import org.dalletra.sipphone.tang.set.source.NetWorkUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class BackpwdActivity extends Activity implements View.OnClickListener {
	private Button btn_retake;
	private EditText et_phone;
	private ImageView btn_cancel;
	private SharedPreferences share;
	private Dialog dialog;
	/**
	 * Read once in onCreate. It decides both which request is sent and how the reply is reported.
	 */
	private int uid;
	private DialogManager dm;
	private SharedPreferences.Editor editor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.back_pwd_setting);
		share = PreferenceManager.getDefaultSharedPreferences(this);
		editor = share.edit();
		dm = new DialogManager(this);
		et_phone = (EditText) findViewById(R.id.retakepwd_et_phone);
		btn_retake = (Button) findViewById(R.id.retakepwd_btn_getpwd);
		btn_cancel = (ImageView) findViewById(R.id.retakepwd_btn_cancel);
		btn_retake.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
		uid = share.getInt(getString(R.string.setting_reg_uid), 0);
		et_phone.setText(UserData.getInstance().getPhone());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.retakepwd_btn_cancel:
			finish();
			break;
		case R.id.retakepwd_btn_getpwd:
			String phone = et_phone.getText().toString().trim();
			share.getInt(
					getString(R.string.string_backpwd_key), 0);
			// Accepts only trimmed numbers of 8 to 20 characters. For example, "1234567" is
			// rejected and "12345678" passes.
			if (phone.equals("") || phone.length() < 8 || phone.length() > 20) {
				Toast.makeText(this, "请输入正确的新手机号", Toast.LENGTH_SHORT).show();
				et_phone.setFocusableInTouchMode(true);
				break;
			}
			if (!NetWorkUtils.isNetWorkAvailable(this)) {
				Toast.makeText(this, "网络连接失败,请检查你的网络设置!",Toast.LENGTH_SHORT).show();
				break;
			}
			// The dialog field is set before the task starts, because onPostExecute dismisses it.
			dialog = ProgressDialog.show(this, "", "正在向服务器递交您的申请，请稍候...");
			new HttpTask().execute(phone);
			break;
		default:
			break;
		}
	}
	private class HttpTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... param) {
			HttpUtils http = new HttpUtils();
			String result = null;
			// A nonzero uid means a stored registration exists.
			if (uid != 0) {
				String[] key = { "phone", "sign" };
				String[] value = {
						param[0],
						MD5.toMD5(param[0]
								+ UserData.getInstance().getSign_key()) };
				result = http
						.getJson("http://mobile.voip-service.example:8899/find_password",
								key, value, 1);
			} else {
				String[] key = { "phone", "cmd", "sign" };
				String[] value = {
						param[0],
						"fdpwd",
						MD5.toMD5(param[0]
								+ UserData.getInstance().getSign_key()) };
				result = http.getJson("http://mobile.voip-service.example:8899/send_sms",
						key, value, 1);
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// -104 stands for a null response, malformed JSON or a missing "result" key. In the
			// uid branch it shows the data-parsing error toast.
			int doresult = -104;
			if (result != null) {
				try {
					JSONObject jsonObj = new JSONObject(result);
					doresult = jsonObj.optInt("result",-104);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// The dialog is dismissed before any message is shown, on every path.
			dialog.dismiss();
			if (uid != 0) {
				switch (doresult) {
				case 0:
					editor.putInt(getString(R.string.string_backpwd_key), 0);
					editor.commit();
					// The password shown comes from UserData, not from the server reply.
					String pwd = UserData.getInstance().getPwd();
					dm.createDialogForConfirm("找回密码成功，您的密码是：" + pwd + "请牢记!").show();
					break;
				case -2:
					Toast.makeText(getApplication(), "密码获取失败！",Toast.LENGTH_SHORT).show();
					break;
				case -3:
					Toast.makeText(getApplication(), "请输入正确的手机号码！",Toast.LENGTH_SHORT).show();
					// The field is made focusable again so the user can correct the number.
					et_phone.setFocusableInTouchMode(true);
					break;
				case -6:
					Toast.makeText(getApplication(), "Sign错误,请联系客服人员!",Toast.LENGTH_SHORT).show();
					break;
				case -10:
					Toast.makeText(getApplication(), "后台程序错误,请联系客服人员!",Toast.LENGTH_SHORT).show();
					break;
				case -104:
					Toast.makeText(getApplication(), "联网失败，数据解析错误！",Toast.LENGTH_SHORT).show();
					break;
				// Any unlisted code, such as -5, falls here and shows the generic network-failure
				// toast.
				default:
					Toast.makeText(getApplication(),"联网失败，请检查您的网络信号！", Toast.LENGTH_SHORT).show();
					break;
				}
			} else {
				// Without a uid, only success (0) is told apart; every other code gets the same
				// failure dialog.
				if (doresult == 0) {
					editor.putInt(getString(R.string.string_backpwd_key), 0);
					editor.commit();
					dm.createDialogForConfirm("找回密码请求已发送成功，稍后请留意接收短信!").show();
				} else {
					dm.createDialogForConfirm("找回密码失败，请确保网络已连接，且输入的是正确的号码!").show();
				}
			}
		}

	}

}
