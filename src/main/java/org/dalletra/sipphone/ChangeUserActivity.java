/*
 * Lets the user switch the bound phone number by entering a phone and password. The login button
 * runs checkInput, then a network check, then HttpTask, which calls Reg.HttpReg on a background
 * thread. onPostExecute maps the JSON result code to a toast. On success it stores uid, phone and
 * password in the UserData singleton, requests the advertise URL, starts the SIP login on a worker
 * thread and closes the screen. getProperties and getByteArrayFromFile read partner and invite
 * values from a raw resource and work independently of the login flow.
 */
package org.dalletra.sipphone;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

import org.dalletra.sipphone.tang.set.GetAdvertiseURL;
import org.dalletra.sipphone.tang.set.SipLoginManager;
import org.dalletra.sipphone.tang.set.UserData;
import org.dalletra.sipphone.tang.set.source.NetWorkUtils;
import org.dalletra.sipphone.tang.set.source.Reg;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangeUserActivity extends Activity{
	private EditText et_phone, et_pwd;
	private Button btnLogin;
	private ImageView btnCancel;
	private View screen;
	private InputMethodManager inputMethodManager;
	private Context context;
	
	
	public GetAdvertiseURL getAdvertiseURL;
	/**
	 * Handle to the private "advertise" preferences file, opened once in onCreate.
	 */
	public SharedPreferences advertiseMessage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_user_setting);
		context = this;

		et_phone = (EditText) findViewById(R.id.changelogin_et_phone);
		et_pwd = (EditText) findViewById(R.id.changelogin_et_pwd);
		btnLogin = (Button) findViewById(R.id.changelogin_btn_login);
		btnCancel = (ImageView) findViewById(R.id.btn_cancel);
		screen = findViewById(R.id.screen);

		advertiseMessage = context.getSharedPreferences("advertise", Context.MODE_PRIVATE);
		
		// 获取广告URL类
		getAdvertiseURL = new GetAdvertiseURL(context);

		//设置事件侦听
		screen.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				//隐藏软键盘
				inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
		});  

		//设置事件侦听
		btnLogin.setOnClickListener(new Button.OnClickListener() {
			// The lint suppression covers the StrictMode calls below.
			@SuppressLint("NewApi")
			public void onClick(View v) {
				
				// checkInput returns 0 only when every field check passes; otherwise it has
				// already shown its own toast.
				if (checkInput() == 0) {
					// Applied on the UI thread when the SDK is newer than FROYO (API 8). Thread
					// violations are only logged, but the VM policy kills the process when a
					// leaked SQLite object is detected, and it applies process-wide.
					if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO){
						StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites().detectNetwork()
								.penaltyLog().build());
						StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects().penaltyLog().penaltyDeath().build());
					}

					// Without a network no request is started, so the task never runs.
					if (!NetWorkUtils.isNetWorkAvailable(context)) {
						Toast.makeText(ChangeUserActivity.this.getApplication(), "网络连接失败,请检查你的网络设置!" , Toast.LENGTH_SHORT).show();
					}else{
						//隐藏软键盘
						inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);

						//开始异步访问远程服务器
						new HttpTask().execute("changeLogin");
					}
				}

			}
		});
		
		btnCancel.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				ChangeUserActivity.this.finish();
			}
		});
	}

	protected void onDestroy() {
		super.onDestroy();
	};

	/**
	 * Checks run in a fixed order and stop at the first failure, which shows a toast and leaves
	 * -1. The first-character test uses the untrimmed text, so " 13800000000" fails there even
	 * though its trimmed length is 11. "13800000000" passes every check.
	 */
	public int checkInput(){
		int result = -1;

		//检测手机号码不能为空
		if (et_phone.getText().toString().trim().equals("")) {
			Toast.makeText(this, "号码为空，请输入正确的手机号码", Toast.LENGTH_SHORT).show();
			et_phone.setFocusableInTouchMode(true);
		} else if (et_phone.getText().toString().charAt(0) != '1') {
			//检测手机号码必须以1开头
			Toast.makeText(this, "请输入您正确的手机号码\n注意：手机号码请不要加0！", Toast.LENGTH_SHORT).show();
			et_phone.setFocusableInTouchMode(true);
		} else if (et_phone.getText().toString().trim().length() != 11) {
			//检测手机号码必须是11位数
			Toast.makeText(this, "请输入您正确的手机号码\n号码长度不对！", Toast.LENGTH_SHORT).show();
			et_phone.setFocusableInTouchMode(true);
		} else if (et_pwd.getText().toString().trim().equals("")) {
			//检测密码不能为空
			Toast.makeText(this, "请输入您的密码!", Toast.LENGTH_SHORT).show();
			et_pwd.setFocusableInTouchMode(true);
		} else {
			result = 0;
		}

		return result;
	}

	/**
	 * Ignores the contents of resname beyond a null check and always reads R.raw.aicall, copying
	 * it byte by byte. It returns null when resname is null or when reading throws, because data
	 * is assigned only after the loop completes.
	 */
	public byte[] getByteArrayFromFile(String resname) {
		byte[] data = null;

		if (resname != null){
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			InputStream is = getResources().openRawResource(R.raw.aicall);
			DataInputStream dis = null;

			if (is != null){
				try {
					dis = new DataInputStream(is);

					int ch;
					while((ch=dis.read()) != -1){
						dos.writeByte((byte)ch);
					}

					data = baos.toByteArray();
				}catch(Exception e){
				
				}finally{
					if (dis != null) {
						try {
							dis.close();
						} catch (Exception e) {
						}
					}
					if (dos != null) {
						try {
							dos.close();
						} catch (Exception e) {
						}
					}
					if (baos != null) {
						try {
							baos.close();
						} catch (Exception e) {
						}
					}
				}
			}
		}

		return data;
	}

	/**
	 * Runs only while the invite value is empty. The decoded text must contain at least one ':';
	 * with none, parts[1] throws ArrayIndexOutOfBoundsException. Example: "p1:abc" sets partner
	 * "p1" and invite "abc".
	 */
	public void getProperties() {
		if (UserData.getInstance().invite.length() == 0) {
			byte[] data = getByteArrayFromFile("/ico/aiCall.properties");

			if (data != null) {
				String text;

				try {
					text = new String(data,"UTF-8");
				}catch(Exception e){
					// Falls back to the platform default charset if UTF-8 decoding throws.
					text = new String(data);
				}

				if (text != null){
					String[] parts = text.split(":");

					UserData.getInstance().setPartner(parts[0]);
					UserData.getInstance().setInvite(parts[1]);
				}
			}
		}
	}

	private class HttpTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			Reg reg = new Reg();
			// Reads the EditText text from the background thread. The "" + concatenation turns a
			// null reply into the text "null", which JSONObject rejects, so that case ends at
			// -104.
			return "" + reg.HttpReg(getApplication(),et_phone.getText().toString() , et_pwd.getText().toString());
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(String... values) {

			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(String result) {
			int doresult = -104;

			//取得返回的JSON字符串
			JSONObject json = null;
			try {
				json = new JSONObject(result);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			// 无法解析时按数据解析错误处理
			doresult = json != null ? json.optInt(context.getString(R.string.setting_reg_result), -104) : -104;
			switch (doresult) {
				case 0: 
					if (true) {
						// The uid must be numeric, because the login thread passes it to
						// Integer.parseInt and would throw NumberFormatException otherwise.
						UserData.getInstance().setUid(json.optString(ChangeUserActivity.this.getString(R.string.setting_reg_uid)));
						
						Toast.makeText(context, "恭喜您，绑定成功！", Toast.LENGTH_LONG).show();
						
						//设置云参数
						getAdvertiseURL.getURL();
						//设置登陆信息
						UserData.getInstance().setPhone(et_phone.getText().toString());
						UserData.getInstance().setPwd(et_pwd.getText().toString());
						UserData.getInstance().getPhone();
						UserData.getInstance().setPhone(et_phone.getText().toString());
						// The user-type lookup and SIP login run on a plain thread, off the UI
						// thread, and are not awaited.
						new Thread()
						{
							public void run()
							{
								UserData.getInstance().getUserType(UserData.getInstance().getPhone());
								new SipLoginManager(context).genericLogIn(UserData.getInstance().getPhone(), UserData.getInstance().getPwd(), "", Integer.parseInt(UserData.getInstance().getUid()));
							}
						}.start();
						// Finishes immediately; the login thread keeps running with the
						// application context captured in context.
						ChangeUserActivity.this.finish();
					}
					
				   break;
				case -1: Toast.makeText(ChangeUserActivity.this.getApplication(), "抱歉，登陆失败！", Toast.LENGTH_SHORT).show();
				   break;
				case -2: Toast.makeText(ChangeUserActivity.this.getApplication(), "输入的密码错误！", Toast.LENGTH_SHORT).show();
				   break;
				case -3: Toast.makeText(ChangeUserActivity.this.getApplication(), "改绑的手机格式不正确！", Toast.LENGTH_SHORT).show();
				   break;
				case -4: Toast.makeText(ChangeUserActivity.this.getApplication(), "请求改绑的手机号已被使用！", Toast.LENGTH_SHORT).show();
				   break;
				case -6: Toast.makeText(ChangeUserActivity.this.getApplication(), "抱歉，该程序签名无效！", Toast.LENGTH_SHORT).show();
				   break;
				case -10: Toast.makeText(ChangeUserActivity.this.getApplication(), "抱歉，服务器异常！", Toast.LENGTH_SHORT).show();
				   break;
				case -13: Toast.makeText(ChangeUserActivity.this.getApplication(), "抱歉，服务器错误！", Toast.LENGTH_SHORT).show();
				   break;
				case -104: Toast.makeText(ChangeUserActivity.this.getApplication(), "联网失败，数据解析错误！", Toast.LENGTH_SHORT).show();
				   break;
				// Any code not listed above, including positive values, gets the generic network
				// message.
				default : Toast.makeText(ChangeUserActivity.this.getApplication(), "联网失败，请检查您的网络信号！", Toast.LENGTH_SHORT).show();
				   break;
			}

			super.onPostExecute(result);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

	}
}
