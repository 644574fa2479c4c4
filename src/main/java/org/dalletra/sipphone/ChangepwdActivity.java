/*
 * Changes the account password after an SMS verification code is confirmed. The key button creates
 * a code, texts it to the phone stored in UserData and saves it in default preferences. The change
 * button checks the old password, new password and code against the saved value, then the network
 * and password rules, then shows a progress dialog and runs HttpTask. The task posts the phone,
 * both passwords encrypted by Misc and an MD5 sign. The shared dialog field holds the progress
 * dialog until onPostExecute dismisses it and replaces it with the result dialog.
 */
package org.dalletra.sipphone;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import java.security.SecureRandom;

import org.dalletra.sipphone.tang.set.DialogManager;
import org.dalletra.sipphone.tang.set.HttpUtils;
import org.dalletra.sipphone.tang.set.MD5;
import org.dalletra.sipphone.tang.set.Misc;
import org.dalletra.sipphone.tang.set.MySmsManager;
import org.dalletra.sipphone.tang.set.UserData;
import org.dalletra.sipphone.tang.set.Util;
import org.dalletra.sipphone.tang.set.source.NetWorkUtils;
import org.dalletra.sipphone.tools.PasswordTool;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主要用于修改密码
 *
 */
@SuppressWarnings("unused")
public class ChangepwdActivity extends Activity implements OnClickListener{
	private EditText et_oldPassword, et_newPassword, et_key;
	private Button btn_change, btn_key;
	private ImageView btn_cancel;
	private Dialog dialog;
	private DialogManager dm;
	private InputMethodManager inputMethodManager;
	private View screen;
	private MySmsManager sms;
	private SharedPreferences share;
	private Editor editor;
	/**
	 * Last generated verification code; the value that is checked lives in preferences, not here.
	 */
	private int key = 0;
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		share = PreferenceManager.getDefaultSharedPreferences(this);
		editor = share.edit();
		setContentView(R.layout.change_pwd_setting);
		et_oldPassword = (EditText) findViewById(R.id.amendpwd_et_pwd);
		et_newPassword = (EditText) findViewById(R.id.amendpwd_et_confirmpwd);
		et_key = (EditText) findViewById(R.id.amendpwd_et_key);
		btn_change = (Button) findViewById(R.id.amendpwd_btn_amendPwd);
		btn_key = (Button) findViewById(R.id.amendpwd_btn_key);
		btn_cancel = (ImageView) findViewById(R.id.amendpwd_btn_cancel);
		btn_cancel.setOnClickListener(this);
		btn_key.setOnClickListener(this);
		btn_change.setOnClickListener(this);
		dm = new DialogManager(this);
		sms = new MySmsManager(this);
		screen = findViewById(R.id.screen);
		screen.setOnClickListener(this);
	}
	@Override
	public void onClick(View view) {
		String oldPassword,newPassword,enteredKey;
		int savedKey;
		switch(view.getId()){
		case R.id.screen:
			//隐藏软键盘
			inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
		break;
		case R.id.amendpwd_btn_cancel:
			ChangepwdActivity.this.finish();
		break;
		case R.id.amendpwd_btn_key:
			String phone_number = UserData.getInstance().getPhone();
			// Accepts only stored phone numbers of 8 to 20 characters.
			if(phone_number.equals("")||(phone_number.length()<8)||(phone_number.length()>20))
			{
				dialog = dm.createShakeDialogForConfirm("请输入正确的新手机号", null);
				dialog.show();
			}
			else{
				SecureRandom random = new SecureRandom();
				key = random.nextInt(10000);
				// nextInt gives 0..9999. Values 1..999 become 10000 minus the value after the
				// multiply and modulo, so 5 becomes 49995 and then 9995. The mask leaves these
				// values unchanged, since they are at most 9989001. Only 0 stays below 1000, and 0
				// is rejected at verification.
				if(key<1000)
					key = key*9999;
				key &= 0x7fffffff;
				key = key%10000;
				sms.sendSMSforBackground("您本次修改密码的验证码为"+key+"\n"+getString(R.string.yzb_name), phone_number);
				// Committed immediately so the code survives until the change button reads it
				// back.
				editor.putInt(getString(R.string.string_changepwd_key), key);
				editor.commit();
				Toast.makeText(this, "提示：验证码已发送至手机号中，注意查收！", Toast.LENGTH_LONG).show();
			}
		break;
		case R.id.amendpwd_btn_amendPwd:
			oldPassword = et_oldPassword.getText().toString().trim();
			newPassword = et_newPassword.getText().toString().trim();
			enteredKey = et_key.getText().toString().trim();
			savedKey = share.getInt(getString(R.string.string_changepwd_key), 0);
			
			if(Util.isNull(oldPassword)){
				dialog = dm.createShakeDialogForConfirm("请输入老密码！", et_oldPassword);
				dialog.show();
			}else if(Util.isNull(newPassword)){
				dialog = dm.createShakeDialogForConfirm("请输入新密码！", et_newPassword);
				dialog.show();
			}else if(Util.isNull(enteredKey)){
				dialog = dm.createShakeDialogForConfirm("验证码不能为空！", et_key);
				dialog.show();
			}else if(!(enteredKey.equals(String.valueOf(savedKey)))||(savedKey==0)){
				dialog = dm.createShakeDialogForConfirm("验证码错误！", et_key);
				dialog.show();
			}
			else{
				if(!NetWorkUtils.isNetWorkAvailable(this)){
					Toast.makeText(this, getString(R.string.phone_not_connect_network_warning), Toast.LENGTH_SHORT).show();
				}else{
					// Password rules are checked only after all the dialogs above pass, so an
					// illegal password gives just a toast.
					if(PasswordTool.isLegal(et_newPassword.getText().toString().trim())){
						dialog = ProgressDialog.show(this, "", "正在向服务器递交您的申请，请稍候...");
						new HttpTask().execute(oldPassword, newPassword);
					}else{
						Toast.makeText(this, getString(R.string.password_input_illegal), Toast.LENGTH_SHORT).show();
					}
				}
			}
		break;
		}
	}
	private class HttpTask extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {
			HttpUtils http = new HttpUtils();
			String[] keys = new String[]{"phone","old_pwd","new_pwd","sign"};
			// The sign is the MD5 of the phone concatenated with the user's sign key.
			String[] values = new String[]{UserData.getInstance().getPhone(),
					Misc.cryptDataByPwd(params[0]),Misc.cryptDataByPwd(params[1]),MD5.toMD5(UserData.getInstance().getPhone()+UserData.getInstance().getSign_key())};
			return http.getJson("http://mobile.voip-service.example:8899/change_pwd", keys, values,1);
		}
		@Override
		protected void onPostExecute(String result) {
			// A null or unparsable reply keeps -11 and falls to the default network-failure
			// message.
			int doresult = -11;
			if (result != null) {
				JSONObject json;
				try {
					json = new JSONObject(result);
					doresult = json.optInt("result",-11);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Must dismiss the progress dialog before the field is reassigned to a result dialog;
			// otherwise it stays on screen.
			dialog.dismiss();
			switch (doresult) {
			case 0:
				// Stores the field text read again here, untrimmed, while the request used the
				// trimmed value.
				String pwd = et_newPassword.getText().toString();
				editor.putString(getString(R.string.pref_passwd_key), pwd);
				// Resetting the saved code to 0 makes it fail the check above, so a code cannot be
				// reused.
				editor.putInt(getString(R.string.string_changepwd_key), 0);
				UserData.getInstance().setPwd(pwd);
				editor.commit();
				dialog = dm.createDialogForConfirm("修改密码成功，您的密码是："+et_newPassword.getText().toString()+"请牢记!");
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
