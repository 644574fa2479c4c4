/*
 * A dialog that rebinds the account to a new mobile number and password. The login button
 * validates both fields with checkInput, checks the network, shows a progress dialog and runs
 * HttpTask. HttpTask calls Reg.HttpReg off the UI thread and maps the JSON result code to a toast.
 * On success, the uid, phone and password go into the UserData singleton, and a background thread
 * starts a SIP login with them. getProperties and getByteArrayFromFile load a partner and invite
 * pair from a raw resource into UserData when no invite is stored yet.
 */
package org.dalletra.sipphone.tang.set.source;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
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

import org.dalletra.sipphone.R;
import org.dalletra.sipphone.tang.set.SipLoginManager;
import org.dalletra.sipphone.tang.set.UserData;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingChangeUser extends DialogFragment {

	private View view;
	private Context context;
	private EditText et_phone;
	private EditText et_pwd;
	private Button btnLogin;
	private Button btnCancel;

	/**
	 * Progress dialog shown just before HttpTask starts; onPostExecute dismisses it, so it must be
	 * assigned before execute is called.
	 */
	private Dialog dialog;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		context = getActivity();
		view = inflater.inflate(R.layout.zc_dialog_settingcontent1_content2,
				null);

		et_phone = (EditText) view.findViewById(R.id.changelogin_et_phone);
		et_pwd = (EditText) view.findViewById(R.id.changelogin_et_pwd);
		btnLogin = (Button) view.findViewById(R.id.changelogin_btn_login);
		btnCancel = (Button) view.findViewById(R.id.btn_cancel);

		btnLogin.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				// The request is sent only when checkInput() returns 0, meaning every input check
				// passed.
				if (checkInput() == 0) {
					// Sets a thread policy on the UI thread that logs disk and network access, and
					// a VM policy that kills the process when a SQLite object is leaked.
					if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.FROYO) {
						StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
						.detectDiskReads().detectDiskWrites().detectNetwork()
						.penaltyLog().build());
						StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
						.detectLeakedSqlLiteObjects().penaltyLog()
						.penaltyDeath().build());
					}

					boolean net = NetWorkUtils.isNetWorkAvailable(context);
					if (!net) {
						Toast.makeText(getActivity(), "网络连接失败,请检查你的网络设置!", Toast.LENGTH_SHORT)
						.show();
					} else {
						dialog = ProgressDialog.show(getActivity(), "", "正在登录,请稍候...");
						new HttpTask().execute("changeLogin");
					}
				}

			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SettingChangeUser.this.dismiss();
			}
		});

		return view;
	}

	/**
	 * Runs the checks in order and stops at the first failure, showing its toast and making that
	 * field focusable in touch mode; returns -1 on any failure and 0 only when all four pass.
	 */
	public int checkInput() {
		int result = -1;

		if (et_phone.getText().toString().trim().equals("")) { // 输入为空
			Toast.makeText(getActivity(), "号码为空，请输入正确的手机号码", Toast.LENGTH_SHORT).show();
			et_phone.setFocusableInTouchMode(true);
		} else if (!(et_phone.getText().toString().charAt(0) == '1')) {
			Toast.makeText(getActivity(), "请输入您正确的手机号码\n注意：手机号码请不要加0！",
					Toast.LENGTH_SHORT).show();
			et_phone.setFocusableInTouchMode(true);
		} else if (!(et_phone.getText().toString().trim().length() == 11)) {
			Toast.makeText(getActivity(), "请输入您正确的手机号码\n号码长度不对！", Toast.LENGTH_SHORT).show();
			et_phone.setFocusableInTouchMode(true);
		} else if (et_pwd.getText().toString().trim().equals("")) { // 输入为空
			Toast.makeText(getActivity(), "请输入您的密码!", Toast.LENGTH_SHORT).show();
			et_pwd.setFocusableInTouchMode(true);
		} else {
			result = 0;
		}

		return result;
	}

	/**
	 * Sends the bind request on a background thread and handles the reply on the UI thread; the
	 * string parameter passed to execute is not read.
	 */
	private class HttpTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			// Concatenating with "" turns whatever HttpReg returns into the string that
			// onPostExecute parses as JSON.
			return "" + (new Reg()).HttpReg(getActivity(), et_phone.getText()
					.toString(), et_pwd.getText().toString());
		}

		@SuppressWarnings("deprecation")
		@Override
		protected void onPostExecute(String result) {
			JSONObject json = null;
			try {
				json = new JSONObject(result);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// 解析失败时按数据解析错误处理
			int doresult = json == null ? -104 : json.optInt(
					context.getString(R.string.setting_reg_result), -104);

			// The progress dialog is closed before the switch so it goes away on every outcome,
			// including parse failure.
			dialog.dismiss();
			switch (doresult) {
				case 0:
					Toast.makeText(context, "恭喜您，绑定成功！", Toast.LENGTH_LONG).show();
					// The singleton is filled before the thread starts, so the login thread reads
					// the new phone, password and uid; the uid must be an integer string for
					// parseInt.
					UserData.getInstance().setUid(
							json.optString(getString(R.string.setting_reg_uid)));
					UserData.getInstance().setPhone(
							et_phone.getText().toString());
					UserData.getInstance().setPwd(et_pwd.getText().toString());
					// The user-type lookup and SIP login run on a plain thread so the network work
					// stays off the UI thread after the task has finished.
					new Thread() {
						public void run() {
							UserData.getInstance().getUserType(
									et_pwd.getText().toString());
							new SipLoginManager(context).genericLogIn(
									UserData.getInstance().getPhone(),
									UserData.getInstance().getPwd(),
									"", Integer.parseInt(UserData.getInstance().getUid()));
						};
					}.start();

					SettingChangeUser.this.dismiss();
					break;
				case -1:
					Toast.makeText(getActivity(), "抱歉，登陆失败！", Toast.LENGTH_SHORT).show();
					break;
				case -2:
					Toast.makeText(getActivity(), "输入的密码错误！", Toast.LENGTH_SHORT).show();
					break;
				case -3:
					Toast.makeText(getActivity(), "改绑的手机格式不正确！", Toast.LENGTH_SHORT).show();
					break;
				case -4:
					Toast.makeText(getActivity(), "请求改绑的手机号已被使用！", Toast.LENGTH_SHORT).show();
					break;
				case -6:
					Toast.makeText(getActivity(), "抱歉，该程序签名无效！", Toast.LENGTH_SHORT).show();
					break;
				case -10:
					Toast.makeText(getActivity(), "抱歉，服务器异常！", Toast.LENGTH_SHORT).show(); // 服务器异常
					break;
				case -13:
					Toast.makeText(getActivity(), "抱歉，服务器错误！", Toast.LENGTH_SHORT).show(); // 服务器出错
					break;
				case -104:
					Toast.makeText(getActivity(), "联网失败，数据解析错误！", Toast.LENGTH_SHORT).show();
					break;
				default:
					Toast.makeText(getActivity(), "联网失败，请检查您的网络信号！", Toast.LENGTH_SHORT).show(); // 联网失败
					break;
			}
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

	/**
	 * Copies the raw resource aicall one byte at a time into memory and returns the bytes once
	 * read() reports -1. Returns null for a null name or when reading throws, because exceptions
	 * are swallowed and the result is only set at end of stream.
	 */
	public byte[] getByteArrayFromFile(String fileName) {
		byte[] bresult = null;
		if (fileName == null) {
			return bresult;
		}
		
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        InputStream is = getResources().openRawResource(R.raw.aicall);
        DataInputStream dis = null;
        
        if (is != null)
        {
            try
            {
                dis = new DataInputStream(is);
                while (true)
                {
                    int data = dis.read();
                    if (data == -1)
                    {
                        bresult = baos.toByteArray();
                        break;
                    }
                    dos.writeByte((byte) data);
                }
            }
            catch (Exception e)
            {
            }
            finally
            {
                // Each stream is closed in its own try, so a failure closing one does not stop the
                // others from closing.
                if (dis != null) try
                {
                    dis.close();
                }
                catch (Exception e)
                {
                }
                if (dos != null) try
                {
                    dos.close();
                }
                catch (Exception e)
                {
                }
                if (baos != null) try
                {
                    baos.close();
                }
                catch (Exception e)
                {
                }
            }
        }
		return bresult;
	}

	/**
	 * Does nothing if an invite is already stored, so the resource is read at most until an invite
	 * has been set.
	 */
	public void getProperties() {
		if (UserData.getInstance().getInvite().length() != 0) {
			return;
		}
		String content;
		byte[] data = getByteArrayFromFile("/ico/aiCall.properties");
		if (data != null) {
			try {
				// Decodes as UTF-8 and falls back to the platform default charset if that throws.
				content = new String(data, "UTF-8");
			} catch (Exception e) {
				content = new String(data);
			}
			if (content == null) {
				return;
			}
		} else {
			return;
		}
		
		// Content such as abc:xyz gives partner abc and invite xyz.
		String [] parts = content.split(":");
		UserData.getInstance().setPartner(parts[0]);
		UserData.getInstance().setInvite(parts[1]);
	}
}
