/*
 * Dialog fragment that asks for a phone number and requests password recovery from the server.
 * onCreateView reads the stored uid and pre-fills the phone field. The get-password button checks
 * the input and the network, shows a progress dialog and starts HttpTask. The uid read at view
 * creation decides both the request sent and how onPostExecute reports the server's result code:
 * find_password with phone and sign, or send_sms with an extra cmd of "fdpwd".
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

import org.dalletra.sipphone.R;
import org.dalletra.sipphone.tang.set.DialogManager;
import org.dalletra.sipphone.tang.set.HttpUtils;
import org.dalletra.sipphone.tang.set.MD5;
import org.dalletra.sipphone.tang.set.UserData;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingBackpwd extends DialogFragment implements
		View.OnClickListener {
	private DialogManager dm;
	private Button btn_retake, btn_cancel;// 重新获取按钮/取消按钮
	private SharedPreferences share;
	private SharedPreferences.Editor editor;
	private EditText et_phone;
	private int uid;
	private Dialog dialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		share = PreferenceManager.getDefaultSharedPreferences(getActivity());
		editor = share.edit();

		dm = new DialogManager(getActivity());

		view = inflater.inflate(
				R.layout.zc_dialog_settingcontent3_content3,
				null);
		et_phone = (EditText) view.findViewById(R.id.retakepwd_et_phone);
		btn_retake = (Button) view.findViewById(R.id.retakepwd_btn_getpwd);
		btn_cancel = (Button) view.findViewById(R.id.retakepwd_btn_cancel);
		btn_retake.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
		// Read once each time the view is created, so later changes to the stored uid are not seen
		// until the view is rebuilt.
		uid = share.getInt(getString(R.string.setting_reg_uid), 0);
		et_phone.setText(UserData.getInstance().getPhone());

		return view;
	}

	private int key = 0;
	private View view;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.retakepwd_btn_getpwd:
			String phone = et_phone.getText().toString().trim();
			share.getInt(
					getString(R.string.string_backpwd_key), 0);

			// Accepts 8 to 20 characters after trimming. An empty string is already caught by the
			// length test, and the content is not checked for digits.
			if (phone.equals("") || phone.length() < 8 || phone.length() > 20) {
				Toast.makeText(getActivity(), "请输入正确的新手机号",
						Toast.LENGTH_SHORT).show();
				et_phone.setFocusableInTouchMode(true);
			} else {
				// Without a network the method leaves before the progress dialog is created, so no
				// dialog is left showing.
				if (!NetWorkUtils.isNetWorkAvailable(getActivity())) {
					Toast.makeText(getActivity(), "网络连接失败,请检查你的网络设置!",
							Toast.LENGTH_SHORT).show();
					break;
				}
				// Kept in a field so that onPostExecute can close it when the request finishes.
				dialog = ProgressDialog.show(getActivity(), "",
						"正在向服务器递交您的申请，请稍候...");
				new HttpTask().execute(phone);
			}
			break;
		case R.id.retakepwd_btn_cancel:
			this.dismiss();
			break;
		}

	}

	// 交给服务器处理
	private class HttpTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... param) {
			HttpUtils http = new HttpUtils();
			String result;
			String[] key;
			String[] value;
			// Both branches sign with the MD5 of the phone number followed by the user's sign key.
			// Only the path and the extra cmd field differ.
			if (uid != 0) {
				key = new String[] { "phone", "sign" };
				value = new String[] {
						param[0],
						MD5.toMD5(param[0]+UserData.getInstance().getSign_key())};

				result = http.getJson("http://api.voip-service.example:8899" + "/find_password", key,
						value, 1);
			} else {
				key = new String[] { "phone", "cmd", "sign" };
				value = new String[] {
						param[0],
						"fdpwd",
						MD5.toMD5(param[0]+UserData.getInstance().getSign_key())};

				result = http.getJson("http://api.voip-service.example:8899" + "/send_sms", key, value, 1);
			}

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// -104 is the fallback value. It remains when the response is null, is not valid JSON,
			// or has no "result" field.
			int doresult = -104;
			if (result != null) {
				JSONObject jsonObj;
				try {
					jsonObj = new JSONObject(result);
					doresult = jsonObj.optInt("result", -104);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Closes this fragment and then the progress dialog before any message is shown. The
			// message dialogs come from a DialogManager built on the activity, not on this
			// fragment.
			dismiss();
			dialog.dismiss();
			// With a uid, each code maps to its own message, such as -3 for a bad number and -6
			// for a sign error. Any code not listed, including positive ones, gets the generic
			// network message.
			if (uid != 0) {
				switch (doresult) {
				case 0:// 成功
					// On success, both branches reset the stored back-password key to 0.
					editor.putInt(
							getString(R.string.string_backpwd_key), 0);
					editor.commit();
					// The password shown is the one UserData already holds, not a value taken from
					// the server response.
					String pwd = UserData.getInstance().getPwd();
					dm.createDialogForConfirm(
							"找回密码成功，您的密码是：" + pwd + "请牢记!")
							.show();
					break;
	
				case -3:
					Toast.makeText(getActivity(), "请输入正确的手机号码！",
							Toast.LENGTH_SHORT).show();
					et_phone.setFocusableInTouchMode(true);
					break;
					
				case -104:// 数据解析错误
					Toast.makeText(getActivity(), "联网失败，数据解析错误！",
							Toast.LENGTH_SHORT).show();
					break;
					
				case -10:
					Toast.makeText(getActivity(), "后台程序错误,请联系客服人员!",
							Toast.LENGTH_SHORT).show();
					break;

				case -6:// Sign错误
					Toast.makeText(getActivity(), "Sign错误,请联系客服人员!",
							Toast.LENGTH_SHORT).show();
					break;

				case -2:// 密码获取失败
					Toast.makeText(getActivity(), "密码获取失败！",
							Toast.LENGTH_SHORT).show();
					break;

				default:
					Toast.makeText(getActivity(), "联网失败，请检查您的网络信号！",
							Toast.LENGTH_SHORT).show();
					break;
				}
			} else {
				// Without a uid only success and failure are told apart. A result of 0 confirms
				// the SMS request, and anything else shows one failure message.
				if (doresult == 0) {
					editor.putInt(
							getString(R.string.string_backpwd_key), 0);
					editor.commit();
					dm.createDialogForConfirm("找回密码请求已发送成功，稍后请留意接收短信!").show();
				} else {
					dm.createDialogForConfirm("找回密码失败，请确保网络已连接，且输入的是正确的号码!").show();
				}
			}

		}
	}
}
