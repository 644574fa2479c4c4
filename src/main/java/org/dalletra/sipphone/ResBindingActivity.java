/*
 * Binds a mobile number and password to the account. onCreate wires the form, and the save button
 * runs checkInput, a network check and a password-rule check before starting HttpTask. HttpTask
 * calls Reg.HttpReg in the background and turns the returned JSON into a result code on the UI
 * thread. On code 0 it writes the uid, phone and password to default SharedPreferences and to the
 * UserData singleton, starts follow-up work and finishes the activity. getProperties separately
 * fills the partner and invite values in UserData from a colon-separated raw resource, but only
 * when the invite is empty.
 */
package org.dalletra.sipphone;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

import org.dalletra.sipphone.setup.SetupActivity;
import org.dalletra.sipphone.tang.set.GetAdvertiseURL;
import org.dalletra.sipphone.tang.set.JsonParser;
import org.dalletra.sipphone.tang.set.UserData;
import org.dalletra.sipphone.tang.set.Util;
import org.dalletra.sipphone.tang.set.source.DownloadTask;
import org.dalletra.sipphone.tang.set.source.NetWorkUtils;
import org.dalletra.sipphone.tang.set.source.Reg;
import org.dalletra.sipphone.tools.PasswordTool;
import org.json.JSONException;
import org.json.JSONObject;

public class ResBindingActivity extends Activity 
{
	private EditText	et_phone;
	private EditText	et_pwd;
	private EditText	et_confirmpwd;
	private Button		btn;
	private View back;
	private View screen;
	private InputMethodManager inputMethosManager;
	
	
	
	public JsonParser jsonParser;
	public String jsonString;
	public GetAdvertiseURL getAdvertiseURL;
	public SharedPreferences advertiseMessage;
	public DownloadTask downloadTask;
	public String[] picURL = new String[12];
	private Context context;
	
    /**
     * Default preferences shared with the rest of the app; onPostExecute writes the login result
     * here through the single editor created in onCreate.
     */
    private SharedPreferences share;
    private SharedPreferences.Editor editor;
    
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.res_binding_setting);
        context = this;
        // The editor is created once here and reused later, so values put in onPostExecute are
        // only saved by its commit call.
        share = PreferenceManager.getDefaultSharedPreferences(this);
        editor = share.edit();
        
        getAdvertiseURL = new GetAdvertiseURL(context);
        jsonParser = new JsonParser();
        downloadTask = new DownloadTask(context);
        advertiseMessage = context.getSharedPreferences("advertise", Context.MODE_PRIVATE);
        
        et_phone = (EditText)findViewById(R.id.bindmobile_et_phone);
        et_pwd = (EditText) findViewById(R.id.bindmobile_et_pwd);
        et_confirmpwd = (EditText) findViewById(R.id.bindmobile_et_confirmpwd);
        btn = (Button)findViewById(R.id.bindmobile_button_save);
        back = findViewById(R.id.setting_resbinding_back);
        screen = findViewById(R.id.screen);
        
        // Tapping the background area hides the soft keyboard, using the back view's window token
        // because any view in the window works for this.
        screen.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				inputMethosManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMethosManager.hideSoftInputFromWindow(back.getWindowToken(), 0);
			}
		});
        btn.setOnClickListener(new View.OnClickListener()
        {    
                @Override
                public void onClick(View v) {
                	
            		// The request is sent only when checkInput returns 0; every other outcome has
            		// already shown its own toast.
            		if(checkInput(et_phone, et_pwd, et_confirmpwd) ==0 ) 
            		{
            			if(NetWorkUtils.isNetWorkAvailable(getApplicationContext())) 
            			{
            				// The error toast appears only when neither field passes
            				// PasswordTool.isLegal; otherwise the login goes ahead.
            				if (!(PasswordTool.isLegal(et_pwd.getText().toString().trim())) && !(PasswordTool.isLegal(et_confirmpwd.getText().toString().trim()))){
            					Toast.makeText(ResBindingActivity.this, getString(R.string.password_input_illegal), Toast.LENGTH_SHORT).show();
        					}
            				else 
            				{
                				Toast.makeText(getApplicationContext(), "正在登录,请稍候...", Toast.LENGTH_SHORT).show();
                				// The "login" argument is passed on but doInBackground does not
                				// read it.
                				new HttpTask().execute("login");
                				
                				inputMethosManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                				inputMethosManager.hideSoftInputFromWindow(back.getWindowToken(), 0);
            				}                        					
            			}                                     
            			else 
        				{
        					Toast.makeText(getApplicationContext(), getString(R.string.phone_not_connect_network_warning), Toast.LENGTH_SHORT).show();
        				}
            			
            		}
        	}});    
        
        back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				inputMethosManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMethosManager.hideSoftInputFromWindow(back.getWindowToken(), 0);
				finish();
				
			}
		});
        
        // Pre-fills the phone field from UserData when a number is already known.
        String phone = UserData.getInstance().getPhone();
        if(!Util.isNull(phone)){
        	et_phone.setText(phone);
        }

    }//onCreate()
    @Override
    protected void onDestroy() {
 
    	super.onDestroy();
    }
    /**
     * Returns 0 when all fields pass and -1 otherwise. The checks run in order and stop at the
     * first failure, which shows a toast and makes the failing field focusable. For example, 1
     * followed by ten digits passes the phone checks, while a number starting with 0 stops at the
     * first-character test.
     */
    public int checkInput(EditText et_phone,EditText et_pwd,EditText et_confirmpwd)
    {
    	int result = -1;		 
            //valid Mobile Name and Pwd
			if(!UserData.getInstance().getPhone().equals("") && !UserData.getInstance().getUid().equals("")) 
			{
				Toast.makeText(this, "手机已绑定，如有必要请更改绑定！", Toast.LENGTH_SHORT).show();
			}
            else if (et_phone.getText().toString().trim().equals(""))
            { 	
	            	Toast.makeText(this, "号码为空，请输入正确的手机号码", Toast.LENGTH_SHORT).show();
	            	et_phone.setFocusableInTouchMode(true);
            }
            else if ('1' != et_phone.getText().toString().charAt(0)) 
            {
            	Toast.makeText(this, "请输入您正确的手机号码\n注意：手机号码请不要加0", Toast.LENGTH_SHORT).show();
            	et_phone.setFocusableInTouchMode(true);          	          
            }
            else if (et_phone.getText().toString().trim().length() != 11){ 	 		
	            	Toast.makeText(this, "请输入您正确的手机号码\n号码长度不对！", Toast.LENGTH_SHORT).show();
	            	et_phone.setFocusableInTouchMode(true);	
            }
            else if (et_pwd.getText().toString().trim().equals(""))
            { 
	            	Toast.makeText(this, "请输入您的密码!", Toast.LENGTH_SHORT).show();
	            	et_pwd.setFocusableInTouchMode(true);		
            } 
			else if (et_confirmpwd.getText().toString().trim().equals(""))
			{ 
	            	Toast.makeText(this, "请确认您的密码!", Toast.LENGTH_SHORT).show();
	            	et_confirmpwd.setFocusableInTouchMode(true);
	             
            } 
			else if (!et_pwd.getText().toString().trim().equals(et_confirmpwd.getText().toString().trim()))
			{ 
	            	Toast.makeText(this, "两次输入的密码不一致！", Toast.LENGTH_SHORT).show();
	            	et_confirmpwd.setFocusableInTouchMode(true);
	            
            }
            else
            {
            	result = 0;
            	
            }
            return result;		 
    }
  // Reads the bundled raw resource; fileUrl is only checked for null
  public byte[]	getByteArrayFromFile(  String fileUrl )
  {
    	byte			byteArrayData[] = null;
     	if (  fileUrl != null )
    	{
    		ByteArrayOutputStream	baos = new ByteArrayOutputStream();
    		DataOutputStream		dos  = new DataOutputStream ( baos );
    		InputStream 			is	= 
    		 getResources().openRawResource(R.raw.aicall);
    		 
    		DataInputStream			dis  = null;
    		
    		try
    		{
    			if (  is != null )
    			{
    				dis = new DataInputStream ( is );
    				// Copies the stream one byte at a time until read returns -1, and the bytes
    				// collect in baos.
    				while (  true )
    				{
    					int ch = dis.read();
    					if (  ch == -1 )
    					{
    						break;
    					}
    					dos.writeByte( (byte) ch );
    				}
    				// Stays null if the stream is missing or reading throws, and callers test for
    				// that null.
    				byteArrayData = baos.toByteArray();
    			}
    		}
    		catch ( Exception e )
    		{
    		}
    		finally
    		{
    			// Each stream is closed in its own try, so a failure closing one does not skip the
    			// others.
    			if ( dis != null )
    			{
    				try
    				{
    					dis.close();
    				}
    				catch ( Exception e )
    				{
    					
    				}
    			}
    			if ( dos != null ) 
    			{
    				try
    				{
    					dos.close();
    				}
    				catch (Exception e )
    				{
    					
    				}
    			}
    			if ( baos != null ) 
    			{
    				try
    				{
    					baos.close();
    				}
    				catch (Exception e )
    				{
    					
    				}
    			}
    		}
    	}
    	return byteArrayData;
    }
    /**
     * Sends the registration or login request off the UI thread and handles the answer back on it.
     */
    private class HttpTask extends AsyncTask<String, String, String>{

		@Override
		protected String doInBackground(String... params) {
			Reg reg = new Reg();
			// Joining with an empty string means a null reply becomes the text "null", which the
			// JSON parse rejects, leaving the code at -14.
			return ""+reg.HttpReg(getApplicationContext(), et_phone.getText().toString(), et_pwd.getText().toString());
		}
		
		@Override
		protected void onPostExecute(String result) {
			JSONObject json = null;
			// -14 is the fallback for a null result, a parse failure or a missing key, and it
			// falls to the default network-failure toast.
			int doresult =  -14;
			if(result != null){				
	    	
				try 
				{
					 json = new JSONObject(result);		
					 // The result field is read as a string and parsed, with "-14" used when the
					 // key is absent.
					 doresult = Integer.parseInt(json.optString(getString(R.string.setting_reg_result), "-14"));
					 
				 } 
				catch (JSONException e) 
				{			
					e.printStackTrace();			
				}	
	        }
			
	        // Each known negative code shows its own toast and leaves the form open. Only 0
	        // changes any saved state.
	        switch (doresult) 
	        {
			case -1:
				 Toast.makeText(getApplicationContext(),"登陆失败,请重新出入!", Toast.LENGTH_LONG).show();
				break;
			
			case -2:
				 Toast.makeText(getApplicationContext(),"密码错误！", Toast.LENGTH_LONG).show();
				break;
			case -3:
				 Toast.makeText(getApplicationContext(),"手机号码错误,请重新输入!", Toast.LENGTH_LONG).show();
				break;
					
			case -4:
				Toast.makeText(getApplicationContext(),"请求改绑的手机号已被使用！", Toast.LENGTH_SHORT).show();
				break;
					
			case -6:
				Toast.makeText(getApplicationContext(),"抱歉，该程序签名无效！", Toast.LENGTH_LONG).show();
				break;
				
			case -10:
				Toast.makeText(getApplicationContext(),"抱歉，服务器异常！", Toast.LENGTH_LONG).show();
				break;
				
			case -13:
				Toast.makeText(getApplicationContext(),"抱歉，服务器错误！", Toast.LENGTH_LONG).show();
				break;
						
			case 0:	
				
				Toast.makeText(getApplicationContext(),"恭喜您，登陆成功！", Toast.LENGTH_LONG).show();						
				// json is never null here, because code 0 is only reached after a successful
				// parse. A missing uid key gives 0.
				int uid =json.optInt( getString(R.string.setting_reg_uid), 0);
				UserData.getInstance().setUid(uid+"");
			    getAdvertiseURL.getURL();

			    // The uid, phone and password are saved along with a flag marking that one launch
			    // has succeeded. commit writes them at once.
			    editor.putInt(getString(R.string.setting_reg_uid),uid);
			    editor.putString(getString(R.string.pref_username_key),et_phone.getText().toString());	
			    editor.putString(getString(R.string.pref_passwd_key), et_pwd.getText().toString());	
			    editor.putBoolean(getString(R.string.first_launch_suceeded_once_key), true);
			    editor.commit();
			    
			    // Looking up the user type and starting echo calibration run on a plain thread,
			    // away from the UI thread. This relies on LinphoneActivity.instance() being set.
			    new Thread() {
					@Override
					public void run() {
						
						UserData.getInstance().getUserType(et_phone.getText().toString());
						LinphoneActivity.instance().startEcCalibration();
						 	
					};
				}.start();
			    
			    UserData.getInstance().setUid(uid+"");
			    UserData.getInstance().setPwd(et_pwd.getText().toString());
			    UserData.getInstance().setPhone(et_phone.getText().toString());
			    
			    // Logs in through SetupActivity with the stored phone and password only when that
			    // activity has a live instance.
			    if(SetupActivity.instance() != null)
			    	SetupActivity.instance().genericLogIn(UserData.getInstance()
							.getPhone(), UserData.getInstance().getPwd(), "", uid);		    
			    
			    // Closes the form after success, while the thread started above keeps running on
			    // its own.
			    ResBindingActivity.this.finish();		   
				break;				
			default:			
				
				Toast.makeText(getApplicationContext(), "联网失败，请检查您的网络信号！", Toast.LENGTH_LONG).show();
				break;
	        }
			super.onPostExecute(result);
		}
    }

   
    /**
     * Runs only while UserData's invite is empty, so partner and invite are loaded from the
     * resource at most until one is set.
     */
    public void getProperties()
{
    String propertis = null;
    UserData.getInstance();
	if(UserData.getInvite().length() == 0)
	{
		// The path argument only has to be non-null, because the content always comes from
		// R.raw.aicall.
		byte[]		bytes = getByteArrayFromFile( "/ico/aiCall.properties" );
		if (  bytes != null )
		{					
			try
			{
				// Decodes as UTF-8 and falls back to the platform default charset if that decoding
				// throws.
				propertis = new String(  bytes, "UTF-8" );
			}
			catch ( Exception e )
			{
				propertis = new String(  bytes );
			}			
			if (  propertis != null )
			{
				// Splits the text on the colon, so "A:B" sets the partner to A and the invite to
				// B.
				String[] resultProperties = propertis.split(":");
			    UserData.getInstance();
				UserData.setPartner(resultProperties[0]);
				UserData.getInstance();
				UserData.setInvite(resultProperties[1]);
			}
		}
		
	}
		
}
    
}
