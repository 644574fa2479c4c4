/*
 * Shows a dialog that binds the user's mobile number and password by logging in against a server.
 * The save button validates the fields through checkInput, checks the network, shows a progress
 * dialog and runs HttpTask. On success the uid and credentials go to default shared preferences
 * and the UserData singleton, and then to the setup screen's login. The fragment closes itself
 * after any outcome. getByteArrayFromFile and getProperties load partner and invite values from a
 * bundled raw resource.
 */
package org.dalletra.sipphone.tang.set.source;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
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

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

import org.dalletra.sipphone.LinphoneActivity;
import org.dalletra.sipphone.R;
import org.dalletra.sipphone.setup.SetupActivity;
import org.dalletra.sipphone.tang.set.CustomLog;
import org.dalletra.sipphone.tang.set.UserData;
import org.dalletra.sipphone.tang.set.Util;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingReg extends DialogFragment {
	private EditText et_phone;
	private EditText et_pwd;
	private EditText et_confirmpwd;
	private View view;
	/**
	 * Default shared preferences; editor, declared at the end of the class, is opened from it in
	 * onCreateView and committed only after a successful login.
	 */
	private SharedPreferences share;
	/**
	 * Progress dialog shown by the save button and dismissed in onPostExecute, so it must be
	 * assigned before the task is executed.
	 */
	private Dialog dialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.zc_dialog_settingcontent1_content1, null);
		context = getActivity();
		this.share = PreferenceManager.getDefaultSharedPreferences(getActivity());
		this.editor = share.edit();
		view = inflater.inflate(R.layout.zc_dialog_settingcontent1_content1, null);
		et_phone = (EditText) view.findViewById(R.id.bindmobile_et_phone);
		et_pwd = (EditText) view.findViewById(R.id.bindmobile_et_pwd);
		et_confirmpwd = (EditText) view.findViewById(R.id.bindmobile_et_confirmpwd);
		Button btn = (Button) view.findViewById(R.id.bindmobile_button_save);
		Button btnCancel = (Button) view.findViewById(R.id.btn_cancel);
		String phone = UserData.getInstance().getPhone();
		if(!Util.isNull(phone)) {
			et_phone.setText(phone);
		}
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The login task starts only when every check passes and a network is available; a
				// failing check has already shown its own toast.
				int result = checkInput(et_phone, et_pwd, et_confirmpwd);
				if(result == 0) {
					if(!NetWorkUtils.isNetWorkAvailable(getActivity())){
						Toast.makeText(getActivity(), "网络连接失败!", Toast.LENGTH_SHORT).show();
					} else {
						dialog = ProgressDialog.show(getActivity(), "","正在登录,请稍候...");
						new HttpTask().execute(new String[] { "login" });
					}
				}
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	    return view;
	}
	
	/**
	 * Returns 0 when the input is acceptable and -1 otherwise. Checks run in order, and the first
	 * failure shows a toast and makes its field focusable. An account that is already bound, with
	 * a non-empty phone and uid in UserData, blocks everything. A number like 13800000000 passes
	 * because it starts with '1' and is 11 characters after trimming. Passwords must be non-empty
	 * and equal after trimming, so "abc " and "abc" match.
	 */
	public int checkInput(EditText et_phone,EditText et_pwd,EditText et_confirmpwd){
		int result = -1;
		if(!UserData.getInstance().getPhone().equals("") && !UserData.getInstance().getUid().equals("")){
    		Toast.makeText(getActivity(), "手机已绑定，如有必要请更改绑定！", Toast.LENGTH_SHORT).show();
    	} else if(et_phone.getText().toString().trim().equals("")){
        	Toast.makeText(getActivity(), "号码为空，请输入正确的手机号码", Toast.LENGTH_SHORT).show();
        	et_phone.setFocusableInTouchMode(true);
        	
        } else if (et_phone.getText().toString().charAt(0) != '1') {
        	Toast.makeText(getActivity(), "请输入您正确的手机号码" + "\n"
        									+"注意：手机号码请不要加0", Toast.LENGTH_SHORT).show();
        	et_phone.setFocusableInTouchMode(true);
        	
        } else if (et_phone.getText().toString().trim().length() != 11){
        	Toast.makeText(getActivity(), "请输入您正确的手机号码" + "\n"
        									+ "号码长度不对！", Toast.LENGTH_SHORT).show();
        	et_phone.setFocusableInTouchMode(true);
        	
        } else if(et_pwd.getText().toString().trim().equals("")) {
        	Toast.makeText( getActivity(), "请输入您的密码!", Toast.LENGTH_SHORT).show();
        	et_pwd.setFocusableInTouchMode(true);
        	
        } else if(et_confirmpwd.getText().toString().trim().equals("")) {
        	Toast.makeText( getActivity(), "请确认您的密码!", Toast.LENGTH_SHORT).show();
        	et_confirmpwd.setFocusableInTouchMode(true);
        	
        } else if(!et_pwd.getText().toString().trim().equals(et_confirmpwd.getText().toString().trim())) {
        	Toast.makeText( getActivity(), "两次输入的密码不一致！", Toast.LENGTH_SHORT).show();
        	et_confirmpwd.setFocusableInTouchMode(true);
        	
        } else {
        	result = 0;  
        }
		return result;
	}
	
	/**
	 * The bytes always come from the raw resource R.raw.aicall; fileName only has to be non-null.
	 * Data is copied one byte at a time into a memory buffer, and any exception is swallowed and
	 * leaves the result null. Each stream is closed in its own try so one failing close does not
	 * skip the others.
	 */
	public byte[] getByteArrayFromFile(String fileName) {
		byte[] result = null;
		if (fileName != null) {
			DataOutputStream dos = null;
			DataInputStream dis = null;
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			dos = new DataOutputStream(baos);
			InputStream is = getResources().openRawResource(R.raw.aicall);
			if (is != null) {
				try {
					dis = new DataInputStream(is);
					int data = 0;
					while ((data = dis.read()) != -1) {
						dos.writeByte((byte) data);
					}

					result = baos.toByteArray();
				} catch (Exception e) {
				} finally {
					try {
						if (dis != null)
							dis.close();
					} catch (Exception e) {
					}
					try {
						if (dos != null)
							dos.close();
					} catch (Exception e) {
					}
					try {
						if (baos != null)
							baos.close();
					} catch (Exception e) {
					}
				}
			}
		}
		return result;
	}


	/**
	 * Runs only while no invite is stored. The resource text is split on ':' with the first part
	 * as partner and the second as invite, so "p1:i1" gives partner p1 and invite i1; if UTF-8
	 * decoding throws, the platform charset is used.
	 */
	public void getProperties() {
		if(UserData.getInstance().getInvite().length() == 0) {
    		byte[] data = getByteArrayFromFile("/ico/aiCall.properties");
    		if(data != null) {
    		  //存储aicall渠道号 and 邀请码
    			String properties = null;
    			try {
    				properties = new String(data, "UTF-8");
    			}catch(Exception e) {
    				properties = new String(data);
    			}
    			
    			if(properties != null) {
    				String[] parts = properties.split(":");
    				UserData.getInstance().setPartner(parts[0]);
    				UserData.getInstance().setInvite(parts[1]);
    			} 
    		}
    	}
	}

	private class HttpTask extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {
			// The result is joined onto an empty string, so a null response becomes the text
			// "null", which fails JSON parsing in onPostExecute and ends in the -14 default.
			return "" + new Reg().HttpReg(getActivity(), et_phone.getText().toString(), et_pwd.getText().toString());
		}
		
		protected void onPostExecute(String result) {
			JSONObject json = null;
			// -14 stays when the response cannot be parsed or lacks the result key; it matches no
			// case and shows the network failure toast.
			int doresult = -14;
			
			
			if(result != null){
				try{
					json = new JSONObject(result);
					doresult = Integer.parseInt(json.optString(getString(R.string.setting_reg_result), "-14"));
				}catch (JSONException e) {
					e.printStackTrace();
				}
			} 
			CustomLog.v("TAG", doresult + "");
			
			// Dismissed before the switch so the progress dialog closes on every outcome.
			dialog.dismiss();
			switch (doresult){
			case -1:{
				Toast.makeText(getActivity(), "登陆失败,请重新出入!", Toast.LENGTH_LONG).show();
			} break;
				
			case -2:{
				Toast.makeText(getActivity(), "密码错误！", Toast.LENGTH_LONG).show();
			} break;
				
			case -3:{
				Toast.makeText(getActivity(), "手机号码错误,请重新输入!", Toast.LENGTH_LONG).show();
			} break;
				 
			case -10:{
				Toast.makeText(getActivity(), "抱歉，服务器异常！", Toast.LENGTH_LONG).show();
			} break;
				
			case -6:{
				Toast.makeText(getActivity(), "抱歉，该程序签名无效！", Toast.LENGTH_LONG).show();
			} break;
			
			case -13:{
				Toast.makeText(getActivity(), "抱歉，服务器错误！", Toast.LENGTH_LONG).show();
			} break;	
			case -4:{
				Toast.makeText(getActivity(), "请求改绑的手机号已被使用！", Toast.LENGTH_SHORT).show();
			} break;	
			case 0: {
				Toast.makeText(getActivity(), "恭喜您，登陆成功！", Toast.LENGTH_LONG).show();
				// A missing uid key gives 0, which is still saved and used.
				int uid  = json.optInt(getString(R.string.setting_reg_uid), 0);
				
				//设为true 注册成功
				editor.putInt(getString(R.string.setting_reg_uid), uid);
				editor.putString(getString(R.string.pref_username_key), et_phone.getText().toString());
				editor.putString(getString(R.string.pref_passwd_key), et_pwd.getText().toString());
				editor.putBoolean(getString(R.string.first_launch_suceeded_once_key), true);
				editor.commit();
				
				// Fetching the user type and starting echo calibration run off the UI thread,
				// after the preferences have been committed.
				new Thread() {
					@Override
					public void run() {
						//登录成功 获取usertype
						UserData.getInstance().getUserType(UserData.getInstance().getPhone());
						LinphoneActivity.instance().startEcCalibration();
					}
				}.start();
				
				UserData.getInstance().setUid("" + uid);
				UserData.getInstance().setPwd(et_pwd.getText().toString());
				UserData.getInstance().setPhone(et_phone.getText().toString());
				// The setup screen's login runs only when that activity instance exists, with the
				// same phone, password and uid.
				if(SetupActivity.instance() != null) {
					SetupActivity.instance().genericLogIn(UserData.getInstance().getPhone(), 
						UserData.getInstance().getPwd(), "", uid);
				}
			} break;
			default: {
				Toast.makeText(getActivity(), "联网失败，请检查您的网络信号！", Toast.LENGTH_LONG).show();
			} break;
		}
			// The dialog closes after every result, failures included, so the user reopens it to
			// retry.
			SettingReg.this.dismiss();
			super.onPostExecute(result);
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
		}
	}

	private SharedPreferences.Editor editor;
	private Context context;
}
