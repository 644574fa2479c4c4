/*
 * Fetches server settings and a list of system messages for the dialer. The first getInstance
 * creates the singleton and starts an AsyncTask that requests the list. On success the task stores
 * rates and the service phone, puts fee rates in UserData, saves invite texts to shared
 * preferences, and broadcasts ACTION_MSG_RESPONSE. Each listed message then gets its own thread,
 * which requests its content and asks the attached DialerFragment to refresh. setMSG drops the
 * singleton, so the next getInstance builds a new one and fetches again.
 */
package org.dalletra.sipphone.tang.db;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.dalletra.sipphone.App;
import org.dalletra.sipphone.DialerFragment;
import org.dalletra.sipphone.tang.set.HttpUtils;
import org.dalletra.sipphone.tang.set.UserData;
import org.dalletra.sipphone.tools.DfineAction;
import org.dalletra.sipphone.tools.SharedPreferencesTools;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MSG {
	
	private static MSG msg = null;
	private DialerFragment fragment;
	private HttpUtils http;
	
	public static synchronized MSG getInstance(){
		if(msg == null){
			msg = new MSG();
			msg.new MSGTask().execute("getmsg");
		}
		return msg;
	}
	/**
	 * Fetches again on the existing instance without replacing it.
	 */
	public void UpgradeMessage() {
		new MSGTask().execute("getmsg");
	}
	
	public void setMSG(){
		msg = null;
	}
	private MSG(){
		
	}

	private class MSGTask extends AsyncTask<String, String, String>{

		MSG msg;
		MSGEntity entity;
		@Override
		protected String doInBackground(String... params) {
			http = new HttpUtils();
			String[] keys = {"pv","v","sc","agent_id","product","account"};
			String[] values = {UserData.getInstance().getPv(), UserData.getInstance().getV(), "10240", UserData.getInstance().getAgentid(), UserData.getInstance().getProductName(),UserData.getInstance().getUid()};
			return http.getJson("http://msg.example:8899/msglist",keys, values, 0);
		}
		@Override
		protected void onPostExecute(String result) {
			// Rebinds to the current singleton, which creates a new one and starts another fetch
			// if setMSG cleared it. The unqualified invite fields below still go to the instance
			// that ran this task.
			msg = MSG.getInstance();
			if(result != null){
				JSONObject json = null;
				try {
					json = new JSONObject(result);
					int resultCode = json.optInt(RESULT, -14);
					// A missing result key yields -14, so this check comes down to requiring a
					// result of 0.
					if (resultCode != -14 && resultCode == 0) {
						App.getInstance().getApplicationContext().sendBroadcast(new Intent(DfineAction.ACTION_MSG_RESPONSE));
						msg.service_phone = json.optString(SERVICE_PHONE);
						msg.update_addr = json.optString(UPDATE_ADDR);
						msg.result = json.optInt(RESULT);
						msg.fee_rate = json.optString(FEE_RATE);
						UserData.getInstance().setFeeRate(msg.fee_rate);
						msg.direct_fee_rate = json.optString(DIRECT_FEE_RATE);
						UserData.getInstance().setDirectFeeRate(msg.direct_fee_rate);
						SharedPreferences SNSshare = SharedPreferencesTools
								.getSNSsharedPreferences(App.getInstance().getApplicationContext());
						SharedPreferences.Editor SNSshareEditor = SNSshare.edit();
						invite_title = json.optString("invite_title");
						invite_app = json.optString("invite_app");
						invite_sms_message = json.optString("invite_sms_message");
						invite_sns_message = json.optString("invite_sns_message");
						invite_url = json.optString("invite_url");
						// Spaces are stripped before the value is stored.
						uploaderrorlog = json.optString("uploaderrorlog").replace(" ", "");
						SNSshareEditor.putString("invite_title",invite_title);
						SNSshareEditor.putString("invite_app", invite_app);
						SNSshareEditor.putString("invite_sms_message", invite_sms_message);
						SNSshareEditor.putString("invite_sns_message",invite_sns_message);
						SNSshareEditor.putString("invite_url", invite_url);
						SNSshareEditor.putString("uploaderrorlog", uploaderrorlog);
						// Preferences are committed before syslist is read, so a response without
						// syslist still saves them. The JSONException from getJSONArray then skips
						// only the message list, leaving msgs as it was.
						SNSshareEditor.commit();
					    JSONArray jsonArray = json.getJSONArray(SYSLIST); 
						if(jsonArray != null && !"".equals(jsonArray)){
							// Entities are replaced, not merged. Each new entity gets its content
							// later from its own fetcher thread, so content stays null until that
							// request returns.
							msg.msgs.clear();
							for(int i=0;i<jsonArray.length();i++){
								JSONObject item = jsonArray.getJSONObject(i);
								entity = new MSGEntity();
								entity.id = item.optInt(SYSLIST_ID);
								final int id = entity.id;
								entity.title = item.optString(SYSLIST_TITLE);
								msg.msgs.add(entity);
								new Thread(new ContentFetcher(id, entity,fragment)).start();
							}
						}
					}
				
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			super.onPostExecute(result);
		}
		
	}
	
	public List<MSGEntity> msgs = new ArrayList<MSGEntity>();
	
	public static final String RESULT = "result";
	public static final String SERVICE_PHONE = "service_phone";
	public static final String UPDATE_ADDR = "update_addr";
	public static final String FEE_RATE = "fee_rate";
	public static final String DIRECT_FEE_RATE = "direct_fee_rate";
	
	public static final String SYSLIST = "syslist";
	public static final String SYSLIST_ID  = "id";
	public static final String SYSLIST_TITLE = "title";
	public static final String SYSLIST_CONTENT = "content";
	
	/**
	 * Defaults kept until a successful response overwrites them.
	 */
	public String service_phone = "4000000000";
	public String update_addr = "";
	public int result;	
	public String fee_rate = "";
	public String direct_fee_rate = "";
	
	public String invite_title = "";
	public String invite_app = "";
	public String invite_sms_message = "";
	public String invite_sns_message = "";
	public String invite_url = "";
	public String uploaderrorlog = "1";
	// msg content
	public class MSGEntity{
		public int id;
		public String title;
		public String content;
		public String msg;
	}
	
	/**
	 * Takes the fragment at creation, so a later setFragment does not reach fetchers already
	 * started. run uses the enclosing http field, which each constructor and task reassigns.
	 */
	private class ContentFetcher implements Runnable {
		int id;
		MSGEntity entity;
		DialerFragment fragment;
		public ContentFetcher(int id, MSGEntity entity,DialerFragment fragment){
			this.id = id;
			this.entity = entity;
			this.fragment = fragment;
			http = new HttpUtils();
		}
		@Override
		public void run() {
			String[] keys = {"pv","v","id"};
			String[] values = {UserData.getInstance().getPv(), UserData.getInstance().getV(), id + ""};
			String result = http.getJson("http://msg.example:8899/getmsg",keys, values, 0);
			if(result == null) return;
			JSONObject json = null;
			try {
				json = new JSONObject(result);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if(json == null) return;
			// content becomes null when the response lacks the key. setTextView is called from
			// this worker thread, not the main thread.
			entity.content = json.optString(SYSLIST_CONTENT, null);
			if(fragment != null)
				fragment.setTextView();
		}
	}
	private String TAG = "MSG";
	public void setFragment(DialerFragment fragment) {
		this.fragment = fragment;
	}

}
