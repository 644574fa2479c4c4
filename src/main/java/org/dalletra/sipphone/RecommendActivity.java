/*
 * Builds the invite screen, where the signed-in user recommends the app by SMS or shares an invite
 * link to QQ, Qzone, WeChat chat, WeChat timeline or Weibo. onCreate binds the views and gives
 * each share button its own listener. Every share path reads its texts from the SNS shared
 * preferences and fills the phone and channel placeholders of the invite_url template with the
 * user's phone and a per-channel tag. Picking a friend goes through a delayed Runnable that opens
 * the contact screen, and the chosen number comes back as a SettingRecomm_ACTION broadcast, which
 * DataReceiver passes to respon. The QQ and Weibo SDK objects are created on the first tap, and
 * onActivityResult forwards results to whichever of them exists.
 */
package org.dalletra.sipphone;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import org.dalletra.sipphone.tang.set.CustomLog;
import org.dalletra.sipphone.tang.set.DialogManager;
import org.dalletra.sipphone.tang.set.MySmsManager;
import org.dalletra.sipphone.tang.set.UserData;
import org.dalletra.sipphone.tang.set.Util;
import org.dalletra.sipphone.tang.set.source.ActConectPeople;
import org.dalletra.sipphone.tools.SharedPreferencesTools;

/*推荐设置Activity*/
public class RecommendActivity extends Activity implements View.OnClickListener {

	public static final int STATE_INFORMATION = 0;
	public static final int STATE_RECOMMAND = 1;

	private TextView tv_invite_title;
	private EditText et_phone;
	private EditText et_content;
	private Button btn_confirm;
	private ImageButton btn_message;
	private Button btn_toFriend;
	private View back;
	private ViewFlipper flipper;
	
	private ImageButton btn_QQ;
	private ImageButton btn_qzone;
	private ImageButton btn_wx;
	private ImageButton btn_wxp;
	private ImageButton  btn_wb;
	/**
	 * WeChat API handle, created on the first tap of either WeChat button and then shared by both,
	 * so registerApp runs once per activity instance.
	 */
	private IWXAPI api;
	private DialogManager dm;

	private MySmsManager sms;

	/**
	 * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired,
	 * because unregistering a receiver that was never registered throws IllegalArgumentException.
	 */
	private DataReceiver receiver;
	/**
	 * Action the private receiver listens for; a sender should include int extras requestCode and
	 * resultCode, plus a number string for a picked contact, or respon falls back to 1 for each
	 * code.
	 */
	public static final String SettingRecomm_ACTION = "SettingRecomm_ACTION";

	private View screen;
	/**
	 * Filled again on each tap of the flipper or the screen background; the back case uses a local
	 * variable instead.
	 */
	private InputMethodManager inputMethodManager;
	
	/*微信分享*/
	 private String appid="YOUR_WECHAT_APP_ID";
	 
	 /*sina*/
	  /** 封装了 "access_token"，"expires_in"，"refresh_token"，并提供了他们的管理功能  */
	    private Oauth2AccessToken mAccessToken;

	    /**
	     * Replaced on every Weibo tap; once it is set, onActivityResult hands it the authorization
	     * result.
	     */
	    private SsoHandler mSsoHandler;

	    /** 微博认证信息 */
	    private AuthInfo mAuthInfo;
	    
	    /*微博分享*/
	    private IWeiboShareAPI  mWeiboShareAPI = null;

	    
	    /*QQ*/
	    public Tencent mTencent;
	    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		//注册广播接收机
		receiver = new DataReceiver();		
		// Receiver callbacks run on the main thread, so no broadcast can reach respon and touch
		// et_phone before this onCreate has finished binding the views below.
		IntentFilter filter = new IntentFilter();
		filter.addAction(SettingRecomm_ACTION);
		registerReceiver(receiver, filter);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recommend_setting);	
				
		tv_invite_title = (TextView)findViewById(R.id.recommand_zhi1);
		et_phone = (EditText)findViewById(R.id.recommand_et_phone);
		et_content = (EditText)findViewById(R.id.recommand_et_content);
		btn_confirm = (Button)findViewById(R.id.recommand_btn_confirm);
		btn_message = (ImageButton)findViewById(R.id.recommand_btn_message);
		btn_toFriend = (Button)findViewById(R.id.recommand_btn_friend);
		flipper = (ViewFlipper)findViewById(R.id.flipperInformation);
		

		back = findViewById(R.id.setting_recommend_back);//返回
		back.setOnClickListener(this);
		
		screen = findViewById(R.id.screen);
		screen.setOnClickListener(this);
		
		dm = new DialogManager(this);
		
		sms = new MySmsManager(this); 
		
		
		btn_confirm.setOnClickListener(this);
		btn_message.setOnClickListener(this);
		btn_toFriend.setOnClickListener(this);
		
		
		// Falls back to an empty title when the preference key is absent.
		tv_invite_title.setText(SharedPreferencesTools.getSNSsharedPreferences(this).getString("invite_title", ""));
		tv_invite_title.setTextColor(Color.rgb(15, 162, 253));
		
		// The SMS body is invite_sms_message followed by the filled template; for example, "Join "
		// plus "a?phone=%s&channel=%s" with phone 12345678 gives "Join
		// a?phone=12345678&channel=sms".
		String smsContent=SharedPreferencesTools.getSNSsharedPreferences(this).getString("invite_sms_message", "");
		
		if((UserData.getInstance().getPhone() != null) 
				&& (!"".equals(UserData.getInstance().getPhone()))){
			
			smsContent +=  SharedPreferencesTools.getSNSsharedPreferences(this).getString("invite_url", "").replace("phone=%s", "phone="+UserData.getInstance().getPhone()).replace("channel=%s", "channel=sms");
		}
		
		// The body goes into et_content only when a phone is known; otherwise the field keeps its
		// layout text, and the user must type a body, because confirm rejects an empty one.
		if((UserData.getInstance().getPhone() != null) 
				&& (!"".equals(UserData.getInstance().getPhone()))){
			et_content.setText(smsContent);
		}
		
		
		/**QQ 空间等分享接口**/
		btn_QQ=(ImageButton) findViewById(R.id.recommand_btn_qq);
		btn_qzone=(ImageButton) findViewById(R.id.recommand_btn_qzone);
		btn_wx=(ImageButton) findViewById(R.id.recommand_btn_weixin);
		btn_wxp=(ImageButton) findViewById(R.id.recommand_btn_weixinfriends);
		btn_wb=(ImageButton) findViewById(R.id.recommand_btn_weibo);



		
		
		/*sina 分享*/

		
		btn_wb.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CustomLog.d("shareWeibo", "--enter shareWeibo click---");
		        
		        // 创建微博实例
		        mAuthInfo = new AuthInfo(RecommendActivity.this, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html", "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
		        mSsoHandler = new SsoHandler(RecommendActivity.this, mAuthInfo);
		        mSsoHandler.authorize(new AuthListener());
		        
			}
		});
		
		/*朋友圈*/
		btn_wxp.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// 通过WXAPIFactory工厂，获取IWXAPI的实例
				 if(api == null)
		                {
		        	     api = WXAPIFactory.createWXAPI(RecommendActivity.this, appid, true);
		        	     // 将应用的appId注册到微信
		        	     api.registerApp(appid);
		                }
				 
				 // 初始化一个WXWebpageObject，填写url
	                WXWebpageObject webpage = new WXWebpageObject();
	                // Tagged channel=weixinfriend so that clicks on the link can be told apart
	                // from the chat share, which uses channel=weixin.
	                webpage.webpageUrl = SharedPreferencesTools.getSNSsharedPreferences(RecommendActivity.this).getString("invite_url", "").replace("phone=%s", "phone="+UserData.getInstance().getPhone()).replace("channel=%s", "channel=weixinfriend");
	                // 用WXWebpageObject对象初始化一个WXMediaMessage对象
	                WXMediaMessage msg = new WXMediaMessage(webpage);
	                msg.title = SharedPreferencesTools.getSNSsharedPreferences(RecommendActivity.this).getString("invite_app", "");
	                msg.description = SharedPreferencesTools.getSNSsharedPreferences(RecommendActivity.this).getString("invite_sns_message", "");
	                

	                // Decoded again on every tap, because bmpToByteArray is told to recycle the
	                // bitmap after encoding it.
	                Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.aixin_shareimage);
	                msg.thumbData =bmpToByteArray(thumb, true);

	                // 构造一个Req
	                SendMessageToWX.Req req = new SendMessageToWX.Req();
	                req.transaction = "webpage";
	                req.message = msg;
	                // The timeline scene and the channel tag are the only differences from the
	                // WeChat chat button below, which uses the session scene.
	                req.scene = SendMessageToWX.Req.WXSceneTimeline;
	                // 调用api接口发送数据到微信
	                api.sendReq(req);
				
			}
		});
		
		/**微信*/
		btn_wx.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// 通过WXAPIFactory工厂，获取IWXAPI的实例
				 if(api == null)
		                {
		        	      api = WXAPIFactory.createWXAPI(RecommendActivity.this, appid, true);
		        	     // 将应用的appId注册到微信
		        	     api.registerApp(appid);
		                }
				 
				 // 初始化一个WXWebpageObject，填写url
	                WXWebpageObject webpage = new WXWebpageObject();
	                webpage.webpageUrl = SharedPreferencesTools.getSNSsharedPreferences(RecommendActivity.this).getString("invite_url", "").replace("phone=%s", "phone="+UserData.getInstance().getPhone()).replace("channel=%s", "channel=weixin");
	                // 用WXWebpageObject对象初始化一个WXMediaMessage对象
	                WXMediaMessage msg = new WXMediaMessage(webpage);
	                msg.title = SharedPreferencesTools.getSNSsharedPreferences(RecommendActivity.this).getString("invite_app", "");
	                msg.description = SharedPreferencesTools.getSNSsharedPreferences(RecommendActivity.this).getString("invite_sns_message", "");
	                

	                Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.aixin_shareimage);
	                msg.thumbData =bmpToByteArray(thumb, true);

	                // 构造一个Req
	                SendMessageToWX.Req req = new SendMessageToWX.Req();
	                req.transaction = "webpage";
	                req.message = msg;
	                // Session scene sends the page to a single chat instead of the timeline.
	                req.scene = SendMessageToWX.Req.WXSceneSession;
	                // 调用api接口发送数据到微信
	                api.sendReq(req);
				
			}
		});
		
		btn_qzone.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view){

                // Lazily created and shared with the QQ button, so onActivityResult can forward
                // results to it.
                if (mTencent == null) {
                	mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", RecommendActivity.this);
                }
				final Bundle params = new Bundle();
				params.putInt("req_type", 1);
				params.putString("title", SharedPreferencesTools.getSNSsharedPreferences(RecommendActivity.this).getString("invite_app", ""));//分享的标题
				params.putString("summary",SharedPreferencesTools.getSNSsharedPreferences(RecommendActivity.this).getString("invite_sns_message", ""));//分享的更多消息方法
				params.putString("targetUrl", SharedPreferencesTools.getSNSsharedPreferences(RecommendActivity.this).getString("invite_url", "").replace("phone=%s", "phone="+UserData.getInstance().getPhone()).replace("channel=%s", "channel=qzone"));//分享的点击跳转的链接
				params.putString("imageUrl", "http://images.example/download/image/logo.512x512.png"); //分享的图片
				params.putString("appName", SharedPreferencesTools.getSNSsharedPreferences(RecommendActivity.this).getString("invite_app", ""));//分享的应用名字
				
				 ArrayList<String> imageUrls = new ArrayList<String>();
				 imageUrls.add("http://images.example/download/image/logo.512x512.png");

				 // Uses the same key as the string put earlier; putStringArrayList replaces that
				 // entry, so Qzone receives the list form.
				 params.putStringArrayList("imageUrl", imageUrls);//分享的图片链接
				mTencent.shareToQzone(RecommendActivity.this, params,new IUiListener() {
					@Override
					public void onError(UiError error) {
						CustomLog.d("shareToQQ","shareToQzone--onErrorcode:"+error.errorCode+", msg:"+error.errorMessage+", detail:"+error.errorDetail);
						// Only error code -6 gets an alert, which tells the user to install the QQ
						// client; every other error, and each completion or cancel, is only
						// logged.
						if (error.errorCode == -6) {
							new AlertDialog.Builder(RecommendActivity.this).setMessage("没有安装手机QQ客户端，请安装后再分享！").setPositiveButton("确定", null).show();	
						}
					}

					@Override
					public void onComplete(Object response) {
						CustomLog.d("shareToQQ","shareToQzone--onComplete");
					}

					@Override
					public void onCancel() {
						CustomLog.d("shareToQQ","shareToQzone--onCancel");
					}
				});
			}
		});
		
		btn_QQ.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 if (mTencent == null) {
	                	mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", RecommendActivity.this);
	                }
				  // Mirrors the Qzone bundle, but with channel=qq, a single imageUrl string and no
				  // req_type.
				  Bundle bundle = new Bundle();
					bundle.putString("title",  SharedPreferencesTools.getSNSsharedPreferences(RecommendActivity.this).getString("invite_app", ""));
					bundle.putString("targetUrl", SharedPreferencesTools.getSNSsharedPreferences(RecommendActivity.this).getString("invite_url", "").replace("phone=%s", "phone="+UserData.getInstance().getPhone()).replace("channel=%s", "channel=qq"));
					bundle.putString("imageUrl", "http://images.example/download/image/logo.512x512.png");
					bundle.putString("summary", SharedPreferencesTools.getSNSsharedPreferences(RecommendActivity.this).getString("invite_sns_message", ""));
					bundle.putString("appName", SharedPreferencesTools.getSNSsharedPreferences(RecommendActivity.this).getString("invite_app", ""));
					mTencent.shareToQQ(RecommendActivity.this, bundle, new IUiListener() {
						@Override
						public void onError(UiError error) {
							CustomLog.d("shareToQQ","shareToQQ--onErrorcode:"+error.errorCode+", msg:"+error.errorMessage+", detail:"+error.errorDetail);
							if (error.errorCode == -6) {
								new AlertDialog.Builder(RecommendActivity.this).setMessage("没有安装手机QQ客户端，请安装后再分享！").setPositiveButton("确定", null).show();
							}
						}

						@Override
						public void onComplete(Object response) {
							CustomLog.d("shareToQQ","shareToQQ--onComplete");
						}

						@Override
						public void onCancel() {
							CustomLog.d("shareToQQ","shareToQQ--onCancel");
						}
					});
				
			}
		});
		


			
	}
	
	
	
	
	
	/*微信分享缩略图转换*/
	public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
		// Encodes the bitmap as PNG into memory, and the byte array is what the WeChat thumbData
		// field takes.
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		// Recycling comes after compress, since a recycled bitmap can no longer be drawn or
		// encoded; the encoded bytes already sit in output.
		if (needRecycle) {
			bmp.recycle();
		}
		
		byte[] result = output.toByteArray();
		// Closing a ByteArrayOutputStream has no effect; the try only satisfies the checked
		// IOException.
		try {
			output.close();
		}catch(Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		
		case R.id.setting_recommend_back:
			// Hides the soft keyboard with the back view's window token before the activity
			// closes.
			InputMethodManager inputMethosManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// 隐藏软件盘
			inputMethosManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
			finish();
			break;
			
		case R.id.flipperInformation:
			
			// 点击其它无效区域关闭软件盘
			inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// 隐藏软件盘
			inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
			break;
			
		// A tap on the background area only hides the keyboard; nothing else changes.
		case R.id.screen:
			
			// 点击其它无效区域关闭软件盘
			inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// 隐藏软件盘
			inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
			break;
			
		case R.id.recommand_btn_message:
			// Switches the flipper to its previous child, with left-push in and out animations.
			flipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_in));  
	        flipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_out));  
	        flipper.showPrevious();
	        break;
			
		case R.id.recommand_btn_friend:
			// The progress dialog is shown first and the contact screen starts 500 ms later, in
			// run, which also dismisses this dialog.
			dialog = ProgressDialog.show(this, "", "正在从您的手机加载联系人，请稍候...");
			handler.postDelayed(run, 500);
			break;
			
		case R.id.recommand_btn_confirm:
			
			// Only the length of the trimmed number is checked, from 8 to 20 characters; for
			// example, "1234567" (7 characters) fails, and a shake dialog points at et_phone.
			String phone = et_phone.getText().toString().trim();
			if( Util.isNull(phone) || phone.length() < 8 || phone.length() > 20){ 
				Dialog d = dm.createShakeDialogForConfirm("请输入正确的好友手机号！", et_phone);
				d.show();
				break;
			}
			
			String content = et_content.getText().toString().trim();
			if(Util.isNull(content)){
				Dialog d = dm.createShakeDialogForConfirm("短信内容不能为空！", et_content);
				d.show();
				break;
			}
			
			// Sending happens in the background through MySmsManager; the toast below appears
			// whenever both checks have passed.
			if(sms != null){
				sms.sendSMSforBackground(content, phone);
			}
			
			Toast.makeText(this, "提示：推荐短信已发出！", Toast.LENGTH_LONG).show();
			break;
		}
	}

	
	/**
	 * Shared between the friend-button click and run, which dismisses it.
	 */
	private ProgressDialog dialog = null;
	private Handler handler = new Handler();

	/**
	 * Opens the contact picker with request code 1; the picked number is expected back through the
	 * SettingRecomm_ACTION broadcast, not through onActivityResult.
	 */
	Runnable run = new Runnable() { 
		@Override 
		public void run() { 
			
			Intent i = new Intent(getApplication(),ActConectPeople.class);
			startActivityForResult(i, 1);
			dialog.dismiss();
		} 

	}; 
	
	/**
	 * Result code 2 means a number extra is attached and goes straight into et_phone. Any other
	 * result code falls through to the request code: 0 means data carries a contact URI. With the
	 * receiver defaults of 1 and 1, for example, both switches reach default and nothing changes.
	 */
	protected void respon(int requestCode, int resultCode, Intent data) {
		String number;

		switch (resultCode) { 
		case 2:
			number = data.getStringExtra("number");
			if(number != null)
				et_phone.setText(number);
			break;
			
		default: 
			switch(requestCode){ 
			case 0: 
				if (data == null) 
					return; 

				Uri uri = data.getData(); 
				if (uri == null) { 
					CustomLog.d("TAG", "uri == null"); 
					
					Toast.makeText(RecommendActivity.this, "抱歉！您当前厂家使用的ROM，不支持获取联系人!", Toast.LENGTH_LONG).show();
					break;
				} 

				// Reads the first row of the returned URI; getColumnIndexOrThrow throws
				// IllegalArgumentException when the row has no "number" column.
				Cursor cursor = getContentResolver().query(uri, null, null, null, null); 
				cursor.moveToFirst(); 
				number = cursor.getString(cursor.getColumnIndexOrThrow("number")); 
				// A missing number only raises a toast; the field is still set below and the
				// cursor closed.
				if (number == null) {
					Toast.makeText(RecommendActivity.this, "抱歉！该联系人的号码为空!", Toast.LENGTH_LONG).show();
				}
				cursor.close(); 
				et_phone.setText(number);
				break; 
			default: 

				break; 
			} 
		} 
	} 


	/*QQ 与微博授权回调*/
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Each SDK object stays null until its button is tapped, so only SDKs that were actually
		// used receive the result.
		super.onActivityResult(requestCode, resultCode, data);
		if (mTencent != null) {
			mTencent.onActivityResult(requestCode, resultCode, data);
		}
		if(mSsoHandler != null){
			  mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		  }
		
	}



	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call at the start of onCreate.
		unregisterReceiver(receiver);
	}


	/**
	 * 接收选择联系人等结果的广播
	 * 
	 */
	private class DataReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals(SettingRecomm_ACTION)) {
				// Missing extras default to 1 for both codes; with those values respon falls
				// through both switches and does nothing.
				RecommendActivity.this.respon(intent.getIntExtra("requestCode", 1),
						intent.getIntExtra("resultCode", 1), intent);
			}

		}
	};
	

	
	
	

	
	/*新浪微博客户端授权回调*/
	 class AuthListener implements WeiboAuthListener {
		 
		 @Override  
		    public void onComplete(Bundle values) {  
		        // 从 Bundle 中解析 Token
			 		CustomLog.d("shareWeibo", "enter AuthListener values---"+values.toString()+"---");
		        // Parses the access token, expiry and refresh token out of the authorization
		        // result bundle.
		        mAccessToken = Oauth2AccessToken.parseAccessToken(values);
		        if (mAccessToken.isSessionValid()) {  

		            // 初始化从第三方到微博的消息请求
		            mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(RecommendActivity.this, "YOUR_WEIBO_APP_KEY");  
		            //注册到微博客户端
		            mWeiboShareAPI.registerApp();
		            
		          //创建微博分享消息
		    		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
		    		
		    		//添加分享的文本消息
		    		TextObject textObject = new TextObject();
		    		// Joins the app name and the SNS message; for example, "App" and "Hi" give
		    		// "App —— Hi".
		    		textObject.text =SharedPreferencesTools.getSNSsharedPreferences(RecommendActivity.this).getString("invite_app", "")+" —— "+SharedPreferencesTools.getSNSsharedPreferences(RecommendActivity.this).getString("invite_sns_message", "");
		    		weiboMessage.textObject = textObject;
		    		
		    		//添加分享的图片消息
		    		ImageObject imageObject = new ImageObject();
		    		imageObject.setImageObject(BitmapFactory.decodeResource(getResources(), R.drawable.aixin_shareimage));
		    		weiboMessage.imageObject = imageObject;
		    		
		    		//添加网页内容分享
		    		//初始化一个WebpageObject,填充多媒体对象
		    		 WebpageObject mediaObject = new WebpageObject();
		    			        // A fresh GUID is generated for every share, so each webpage
		    			        // object gets its own identity.
		    			        mediaObject.identify = Utility.generateGUID();
		    			        mediaObject.title = SharedPreferencesTools.getSNSsharedPreferences(RecommendActivity.this).getString("invite_app", "");
		    			        mediaObject.description = SharedPreferencesTools.getSNSsharedPreferences(RecommendActivity.this).getString("invite_sns_message", "");
		    			        mediaObject.setThumbImage(BitmapFactory.decodeResource(getResources(), R.drawable.aixin_shareimage));
		    			        mediaObject.actionUrl = SharedPreferencesTools.getSNSsharedPreferences(RecommendActivity.this).getString("invite_url", "").replace("phone=%s", "phone="+UserData.getInstance().getPhone()).replace("channel=%s", "channel=weibo");
		    			        mediaObject.defaultText = "Webpage 默认文案";
		    			        
		    			       //加入网页分享消息
		    			        weiboMessage.mediaObject = mediaObject;
		    		
		    		//初始化微博的分享消息请求
		    		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		    		// The current time in milliseconds serves as the transaction id, so two
		    		// requests in the same millisecond would share one.
		    		request.transaction = String.valueOf(System.currentTimeMillis());
		    		request.multiMessage = weiboMessage;
		    		
		    		//执行分享并带回调函数
		    		AuthInfo authInfo = new AuthInfo(RecommendActivity.this, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html", "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
		    		// Passes the token of the session that was just validated; it falls back to an
		    		// empty string only when mAccessToken is null.
		    		String sharetoken="";
		    		if(mAccessToken!=null)
		    	   sharetoken=mAccessToken.getToken();
		    		mWeiboShareAPI.sendRequest(RecommendActivity.this, request,authInfo,sharetoken,new  WeiboAuthListener(){


						@Override
						public void onCancel() {
							
						}

						@Override
						public void onComplete(Bundle bundle) {
							// The token returned after sending is parsed and logged only;
							// mAccessToken keeps the earlier value.
							Oauth2AccessToken newToken = Oauth2AccessToken.parseAccessToken(bundle);
			        		CustomLog.d("shareWeibo", "--AuthListener onComplete--"+bundle.toString());
						}

						@Override
						public void onWeiboException(
								WeiboException e) {
							
						}
		    			
		    		});

		            
		        }  
		        
		        else {  // 离线获取 code 值
		            // With an invalid session, only the returned code is logged and nothing is
		            // shared.
		            String code = values.getString("code");  
		            CustomLog.d("shareWeibo", "enter else "+code);
		        }  
		    }
		 @Override  
		    public void onCancel() {  
		    }
			 
	        @Override  
	        public void onWeiboException(WeiboException e) {   
	        }   
			 
	 
			
		}
	 
	 /**
	  * Text built from invite_sns_message alone, without the "app —— message" form that
	  * AuthListener uses.
	  */
	 private TextObject getTextObj()
	    {
	    	TextObject textObject = new TextObject();
	    	textObject.text =SharedPreferencesTools.getSNSsharedPreferences(RecommendActivity.this).getString("invite_sns_message", "");
	    	return textObject;
	    }
	 
	    /**
	     * Sets the drawable as a thumbnail image, whereas AuthListener sets it as the main image
	     * through setImageObject.
	     */
	    private ImageObject getImageObj()
	    {
	    	  ImageObject imageObject = new ImageObject();
	          imageObject.setThumbImage(BitmapFactory.decodeResource(getResources(), R.drawable.aixin_shareimage));
	          return imageObject;
	    }
	    
	    /**
	     * Builds the same webpage fields as the inline code in AuthListener.onComplete; a change
	     * to one should be made to the other as well.
	     */
	    private WebpageObject getWebpageObj()
	    {
	    	WebpageObject mediaObject = new WebpageObject();
	        mediaObject.identify = Utility.generateGUID();
	        mediaObject.title = SharedPreferencesTools.getSNSsharedPreferences(RecommendActivity.this).getString("invite_app", "");
	        mediaObject.description = SharedPreferencesTools.getSNSsharedPreferences(RecommendActivity.this).getString("invite_sns_message", "");
	        mediaObject.setThumbImage(BitmapFactory.decodeResource(getResources(), R.drawable.aixin_shareimage));
	        mediaObject.actionUrl = SharedPreferencesTools.getSNSsharedPreferences(RecommendActivity.this).getString("invite_url", "").replace("phone=%s", "phone="+UserData.getInstance().getPhone()).replace("channel=%s", "channel=weibo");
	        mediaObject.defaultText = "Webpage 默认文案";
	        return mediaObject;
	    }
	    
	    /**
	     * Assembles a WeiboMultiMessage from the chosen parts: the text, image and webpage flags
	     * each attach the matching object from the helper methods above.
	     */
	    private void sendMultiMessage(boolean hasText, boolean hasImage, boolean hasWebpage, boolean hasMusic, boolean hasVideo, boolean hasVoice)
	    {
	    	
	    	// 初始化微博的分享消息
	        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();  
	        if (hasText)
	        {
	        	weiboMessage.textObject = getTextObj();
	        }
	        if (hasImage)
	        {
	        	weiboMessage.imageObject = getImageObj();
	        }
	        if (hasWebpage)
	        {
	        	weiboMessage.mediaObject = getWebpageObj();
	        }
	    }

	 
}
