/*
 * Login step of setup. It checks that the username, password and confirmation are filled and
 * match, that the network is up and that the password passes PasswordTool.isLegal. It then posts
 * the credentials on a background task and maps the JSON result code to either success handling or
 * a warning text. On success it stores the uid and credentials in UserData and the default
 * preferences, starts a thread for the user type and echo calibration, and passes control to
 * SetupActivity.genericLogIn. The views and the editor set up in onCreateView must exist before
 * onClick or onPostExecute runs.
 */
package org.dalletra.sipphone.setup;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import org.dalletra.sipphone.LinphoneActivity;
import org.dalletra.sipphone.R;
import org.dalletra.sipphone.tang.set.CustomLog;
import org.dalletra.sipphone.tang.set.GetAdvertiseURL;
import org.dalletra.sipphone.tang.set.JsonParser;
import org.dalletra.sipphone.tang.set.UserData;
import org.dalletra.sipphone.tang.set.source.DownloadTask;
import org.dalletra.sipphone.tang.set.source.NetWorkUtils;
import org.dalletra.sipphone.tang.set.source.Reg;
import org.dalletra.sipphone.tools.PasswordTool;
import org.json.JSONException;
import org.json.JSONObject;

public class GenericLoginFragment extends Fragment implements View.OnClickListener {
	
	private EditText login, password, confirmPwd;
	private ImageView apply;
	private TextView warningView, warningView1, warningView2;
	private Context context;
	private SharedPreferences.Editor editor;
	public DownloadTask downloadTask;
	public GetAdvertiseURL getAdvertiseURL;
	public SharedPreferences advertiseMessage;
	public JsonParser jsonParser;
	public String picURL[] = new String[12];
	private Dialog dialog;
	private InputMethodManager inputMethodManager;
	public String jsonString;
	private View screen;
	private String TAG = "GenericLoginFragment";
	
	@Override
	public View onCreateView(
			LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.setup_generic_login, container, false);
		
		CustomLog.d(TAG, "GenericLoginFragment-------onCreate");
		
		// Edits stay pending until the commit in onPostExecute, which happens only on a successful
		// login.
		editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
		login = (EditText) view.findViewById(R.id.setup_username);
		password = (EditText) view.findViewById(R.id.setup_password);
		confirmPwd = (EditText) view.findViewById(R.id.setup_confirm_pwd);
		apply = (ImageView) view.findViewById(R.id.setup_apply);
		warningView = (TextView) view.findViewById(R.id.warning_notification);
		warningView1 = (TextView) view.findViewById(R.id.warning_text1);
		// Taps on the two warning texts and on the screen background only hide the keyboard (see
		// the second branch of onClick).
		warningView1.setOnClickListener(this);
		warningView2 = (TextView) view.findViewById(R.id.warning_text2);
		warningView2.setOnClickListener(this);
		screen = view.findViewById(R.id.screen);
		screen.setOnClickListener(this);
		apply.setOnClickListener(this);
		context = getActivity();
		
		getAdvertiseURL = new GetAdvertiseURL(context);
		jsonParser = new JsonParser();
		advertiseMessage = context.getSharedPreferences("advertise", Context.MODE_PRIVATE);
		
		return view;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.setup_apply) {
			// Any empty field or a password/confirmation mismatch, such as "abc" vs "abd", shows
			// the same toast, and no request is sent.
			if (login.getText() == null || login.length() == 0 || password.getText() == null
					|| password.length() == 0 || confirmPwd.getText() == null
					|| confirmPwd.length() == 0
					|| !(password.getText().toString().equals(confirmPwd.getText().toString()))) {
				Toast.makeText(getActivity(), getString(R.string.first_launch_no_login_password),
						Toast.LENGTH_LONG).show();
			} else if (!NetWorkUtils.isNetWorkAvailable(getActivity())) {
				Toast.makeText(getActivity(),
						getString(R.string.phone_not_connect_network_warning),
						Toast.LENGTH_SHORT).show();
				return;
			} else {
				// Only the legality check trims the password; the untrimmed text is what gets sent
				// and stored.
				if (!PasswordTool.isLegal(password.getText().toString().trim())) {
					Toast.makeText(getActivity(), getString(R.string.password_input_illegal),
							Toast.LENGTH_SHORT).show();
					return;
				}
				
				// The dialog is dismissed in onPostExecute whatever the result is.
				dialog = ProgressDialog.show(getActivity(), "", "正在登录,请稍候...");
				dialog.show();
				
				// The "1111" argument is ignored; doInBackground reads the text fields directly.
				new HttpTask().execute("1111");
			}
		}
		
		// This is a separate if, not an else, so each click id is tested against both groups.
		if (id == R.id.screen || id == R.id.warning_text1 || id == R.id.warning_text2) {
			inputMethodManager = (InputMethodManager) getActivity().getSystemService(
					Context.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}
	
	class HttpTask extends AsyncTask<String, String, String> {
		
		@Override
		protected String doInBackground(String... params) {
			// Runs off the UI thread and returns the raw server response string, or null.
			Reg reg = new Reg();
			return reg.HttpReg(getActivity(), login.getText().toString(),
					password.getText().toString());
		}
		
		@Override
		protected void onPostExecute(String result) {
			// -104 remains the code when the result is null, when JSON parsing fails, or when the
			// result key is missing (optString falls back to "-104").
			int re = -104;
			JSONObject json = null;
			if (result != null) {
				try {
					CustomLog.d(TAG, "GenericLoginFragment---onPostExecute " + result);
					json = new JSONObject(result);
					re = Integer.parseInt(json.optString(
							getString(R.string.setting_reg_result), "-104"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Dismissing before the switch closes the dialog on every outcome.
			dialog.dismiss();
			
			switch (re) {
				case 0: // 登陆成功
					// json is non-null here, because code 0 can only come from a successful parse.
					int uid = json.optInt(getString(R.string.setting_reg_uid));
					UserData.getInstance().setUid(uid + "");
					UserData.getInstance().setPhone(login.getText().toString());
					UserData.getInstance().setPwd(password.getText().toString());
					
					editor.putInt(getString(R.string.setting_reg_uid), uid);
					editor.putString(getString(R.string.pref_username_key), UserData.getInstance()
							.getPhone());
					editor.putString(getString(R.string.pref_passwd_key), UserData.getInstance()
							.getPwd());
					editor.putInt(getString(R.string.setting_reg_uid), uid);
					editor.putBoolean(getString(R.string.first_launch_suceeded_once_key), true);
					// commit writes the uid, credentials and the first-launch flag to storage
					// synchronously.
					editor.commit();
					
					// The user-type lookup and echo calibration run on a plain thread, so the UI
					// thread is not blocked. LinphoneActivity.instance() must already exist.
					new Thread() {
						
						@Override
						public void run() {
							CustomLog.d(TAG, "enter GenericLoginFragment thread run");
							UserData.getInstance().getUserType(UserData.getInstance().getPhone());
							LinphoneActivity.instance().startEcCalibration();
						}
					}.start();
					
					// The third argument is passed as an empty string.
					SetupActivity.instance().genericLogIn(login.getText().toString(),
							password.getText().toString(), "", uid);
					
					getAdvertiseURL.getURL();
					break;
				// Each known negative code sets a fixed message in warningView; any code not
				// listed shows the unknown-error text.
				case -1:
					warningView.setText("登陆失败,请重新出入!");
					break;
				case -2:
					warningView.setText("密码错误！");
					CustomLog.d(TAG, "GenericLoginFragment---case-2 " + re);
					break;
				case -3:
					warningView.setText("手机号码错误,请重新输入!");
					break;
				case -6:
					warningView.setText("抱歉，该程序签名无效！");
					break;
				case -10:
					warningView.setText("抱歉，服务器异常！");
					break;
				case -13:
					warningView.setText("抱歉，服务器错误！");
					break;
				case -104:
					warningView.setText("联网失败，数据解析错误！");
					break;
				default:
					warningView.setText("未知错误！");
			}
		}
	}
}
