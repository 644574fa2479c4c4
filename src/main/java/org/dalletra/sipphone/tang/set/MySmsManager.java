package org.dalletra.sipphone.tang.set;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.telephony.gsm.SmsManager;

import java.util.ArrayList;

public class MySmsManager {

	/**
	 * Used only to build the broadcast PendingIntent passed as the sent callback.
	 */
	Context context;
	public MySmsManager(Context c) {
		this.context=c;
	}
	//******************SMS发送短信*************************
		public void sendSMSforBackground(String content,String number){   
			//获取短信管理器   
			SmsManager smsManager = SmsManager.getDefault();
			//sendTextMessage方法不能发送过长的短信，需拆分短信内容（手机短信长度限制）   
			PendingIntent pi = PendingIntent.getBroadcast(context, 0,new Intent(), 0);  
			// Text of 70 characters or fewer goes out as one message unsplit.
			if(content.length()>70){
				//如果文本中含有网址，那么需要去除网址采用文本发送,然后在发送连接
				int urlindex=content.indexOf("http://");
				String urlPart=null;
				if(urlindex>-1){
					urlPart=content.substring(urlindex,content.length());
					content=content.substring(0,urlindex);
				}
				ArrayList<String> contents = smsManager.divideMessage(content);    
			    for(String msg : contents){//发送短信 
			    	CustomLog.v("TAG", "msg:"+msg);
			    	// Every part shares the same sent intent and has no delivery intent.
			    	smsManager.sendTextMessage(number, null, msg, pi,null); 
			    }  
			    //如果有网址，再单独发送网址部分
			    if(urlPart!=null){
			    	ArrayList<String> urlContents = smsManager.divideMessage(urlPart);    
				    for(String msg : urlContents){//发送短信 	
				    	CustomLog.v("TAG", "msg:"+msg);
				    	smsManager.sendTextMessage(number, null, msg, pi,null); 
				    }  
			    }
			    
			}else{
				smsManager.sendTextMessage(number, null, content, pi,null);  

			}


		} 
}
