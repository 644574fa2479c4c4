/*
 * Shows a dialog where the user sends a recommendation text message to a friend's number. The
 * message is prefilled from a string resource plus a link that carries the user's own phone when
 * it is known. The number can be typed, or picked through the friend button, which shows a
 * progress dialog and half a second later starts a contact-picker activity. The picked number is
 * read back through a broadcast with action SettingRecomm_ACTION, which the inner receiver hands
 * to respon to fill the phone field. The receiver is registered in onCreate and stays registered
 * until onDestroy removes it.
 */
package org.dalletra.sipphone.tang.set.source;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;
import android.widget.ViewFlipper;

import org.dalletra.sipphone.R;
import org.dalletra.sipphone.tang.set.CustomLog;
import org.dalletra.sipphone.tang.set.DialogManager;
import org.dalletra.sipphone.tang.set.MySmsManager;
import org.dalletra.sipphone.tang.set.UserData;
import org.dalletra.sipphone.tang.set.Util;

// 好友推荐设置
public class SettingRecomm extends DialogFragment implements View.OnClickListener {
	public static final int STATE_INFORMATION = 0;
	public static final int STATE_RECOMMAND = 1;
	/**
	 * Action string the receiver filters on; a sender must use this exact value and put int extras
	 * requestCode and resultCode for respon to act.
	 */
	public final static String SettingRecomm_ACTION = "SettingRecomm_ACTION";
	
	private DataReceiver receiver;
	private View view;
	private EditText et_phone;
	private EditText et_content;
	private Button btn_confirm;
	private Button btn_toFriend;
	private Button btn_toNext;
	private ViewFlipper flipper;
	
	/**
	 * Posted with a 500 ms delay from the friend button so the progress dialog appears first; it
	 * opens the contact picker with request code 1 and then dismisses that dialog, so dialog must
	 * be assigned before posting.
	 */
	Runnable run = new Runnable() {

		@Override
		public void run() {
			Intent intent = new Intent(getActivity(), ActConectPeople.class);
			startActivityForResult(intent, 1);
			dialog.dismiss();
		}
	};
	
	private ProgressDialog dialog = null;
	private Handler handler = new Handler();
		private  MySmsManager sms;

		@Override
	    public void onCreate(Bundle savedInstanceState) {
	        // The receiver is created and registered before super.onCreate, and onDestroy
	        // unregisters this same instance, so the field must not be replaced in between.
	        receiver = new DataReceiver();
	        
	        IntentFilter filter = new IntentFilter();
	        filter.addAction(SettingRecomm_ACTION);
	        getActivity().registerReceiver(receiver, filter);
	        super.onCreate(savedInstanceState);
	    }
	
	    @Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
	            Bundle savedInstanceState) {
	        view = inflater.inflate(R.layout.zc_dialog_settingcontent_recommand,  null);
	        
	        //获得控件
	        et_phone = (EditText) view.findViewById(R.id.recommand_et_phone);
	        et_content = (EditText) view.findViewById(R.id.recommand_et_content);
	        btn_confirm = (Button) view.findViewById(R.id.recommand_btn_confirm);
	        btn_toNext = (Button) view.findViewById(R.id.recommand_btn_confirmToCommand);
	        btn_toFriend = (Button) view.findViewById(R.id.recommand_btn_friend);
	        flipper = (ViewFlipper) view.findViewById(R.id.flipperInformation);
	        dm = new DialogManager(getActivity());
	        sms = new MySmsManager(getActivity());
	        
	        btn_confirm.setOnClickListener(this);
	        btn_toNext.setOnClickListener(this);
	        btn_toFriend.setOnClickListener(this);
	        
	        // The message is the resource text, then a fixed link, then "/a" plus the user's phone
	        // only when it is neither null nor empty; for phone 13800000000 the link ends in
	        // /a13800000000.
	        String smsContent = getResources().getString(R.string.recharge_recommand_msg);
  	      	UserData.getInstance().getPhone();
  	      	smsContent +=  "http://m.10086call.cn";
	      	if(UserData.getInstance().getPhone() != null &&
	      			!"".equals(UserData.getInstance().getPhone())) {
	      		smsContent +=  "/a" + UserData.getInstance().getPhone();
      		} 
  	      	et_content.setText(smsContent);
  	      
	        return view;
	    }
	    
	    @Override
		public void onDestroy() {
	    	getActivity().unregisterReceiver(receiver);
	    	super.onDestroy();
	    }
	    
	    private DialogManager dm;//创建Dialog的管理类

		@Override
		public void onClick(View v) {
			switch(v.getId()) {
			case R.id.recommand_btn_confirm: {//确认
		    		String friendPhone = et_phone.getText().toString().trim();
		    		String smsContent;
		    		// A trimmed number must be 8 to 20 characters long: "12345678" passes, while
		    		// "1234567" shows a shaking error dialog tied to the phone field and stops
		    		// without sending.
		    		if(Util.isNull(friendPhone) || friendPhone.length()< 8
		    				 || friendPhone.length() > 20) {
		    			dm.createShakeDialogForConfirm("请输入正确的好友手机号！", et_phone).show();
						break;
		    		}
		    		smsContent = et_content.getText().toString().trim();
		    		if(Util.isNull(smsContent)) {
		    			dm.createShakeDialogForConfirm("短信内容不能为空！", et_content).show();
		    			break;
		    		}
		    		
		    		// The send goes through the background helper, and the toast and dismissal
		    		// follow whether or not it later succeeds.
		    		if (sms != null) { 	
		    			sms.sendSMSforBackground(smsContent, friendPhone);
		    		}
		    		Toast.makeText(getActivity(), "提示：推荐短信已发出！", Toast.LENGTH_LONG).show();
		    		dismiss();
		    	} break;
		    	case R.id.recommand_btn_confirmToCommand: {//铺助命令
		    		flipper.setInAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.push_left_in));
		    		flipper.setOutAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.push_left_out));
		    		// The animations are set before the switch so they apply to it; the flipper
		    		// then slides to its previous page.
		    		flipper.showPrevious();
		    		break;
		    	}
		    	case R.id.recommand_btn_friend:{//从好友列表中选一个
		    		dialog = ProgressDialog.show(getActivity(), "","正在从您的手机加载联系人，请稍候...");
	        		handler.postDelayed(run, 500);
		    		break;
		    	}
		    }
		}
	    
		private class DataReceiver extends BroadcastReceiver {

	    	@Override
	    	public void onReceive(Context context, Intent intent) {
	    		String action = intent.getAction();
	    		
	    		if(action.equals(SettingRecomm_ACTION)) {
	    			respon(intent.getIntExtra("requestCode", 1), 
	    					intent.getIntExtra("resultCode", 1), intent);
	    		}
	    	}

	    }
	    
	    /**
	     * Handles the picker result from the broadcast. A resultCode of 2 takes the number
	     * straight from the "number" extra. Any other result code falls to requestCode 0, which
	     * instead queries the data URI's "number" column. With the broadcast defaults of 1 for
	     * both codes, nothing happens.
	     */
	    protected void respon(int requestCode, int resultCode, Intent data) {
			switch(resultCode){
			case 2:{
				String number = data.getStringExtra("number");
				if(number!=null){
					et_phone.setText(number);
				}
				break;
			}
			default:
				switch(requestCode){
				case 0:{
					if(data!=null){
						Uri uri = data.getData();
						if (uri == null) {
		                    CustomLog.d("TAG", "uri == null");
		                    Toast.makeText(getActivity(), "抱歉！您当前厂家使用的ROM，不支持获取联系人!", Toast.LENGTH_LONG).show();
		                } else {
		                    Cursor cursor = getActivity().getContentResolver().query(uri, null, null, null, null);
		                    // Only the first row of the query is read, and the cursor is closed
		                    // before the field is updated.
		                    cursor.moveToFirst();
		                    String number = cursor.getString(cursor.
		                            getColumnIndexOrThrow("number"));
		                    if(number == null) {
		                    	Toast.makeText(getActivity(), "抱歉！该联系人的号码为空!", Toast.LENGTH_LONG).show();
		                    }
		                    cursor.close();
		                    et_phone.setText(number);
		                }
					}
					break;
				}
			}
		}
	}
}
