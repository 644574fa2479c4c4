/*
 * Fetches the advertisement list and downloads its pictures. getURL builds the request from
 * UserData and PhoneInfo and runs a RequestTask. The task fetches the reply off the main thread
 * and caches it in the "advertise" preferences. Back on the main thread it parses the reply and,
 * only when the ad id has changed, saves the new id and picture names and hands the picture URLs
 * to a DownloadTask.
 */
package org.dalletra.sipphone.tang.set;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import org.dalletra.sipphone.tang.set.source.DownloadTask;
import org.dalletra.sipphone.tang.set.source.PhoneInfo;
import org.dalletra.sipphone.tools.Agent;
import org.dalletra.sipphone.tools.AppTools;
import org.dalletra.sipphone.tools.JsonTools;

public class GetAdvertiseURL {
	public static GetAdvertiseURL urlInstance;
	public String getadlistresponse;
	public String jsonString;
	public Context context;
	SharedPreferences advertiseMessagePreferces;
	public RequestTask task;
	public String[] array = new String[12];
	DownloadTask downloadTask;

	public GetAdvertiseURL(Context c) {
		this.context = c;
		advertiseMessagePreferces = context.getSharedPreferences("advertise",
				Context.MODE_PRIVATE);
	}

	/**
	 * Lazily creates the single shared instance; the Context from the first call is kept for its
	 * whole life and later arguments are ignored.
	 */
	public static GetAdvertiseURL get_GetAdvertiseURL(Context c) {
		if (urlInstance == null)
			urlInstance = new GetAdvertiseURL(c);
		return urlInstance;
	}

	public String getadlistString() {
		
		return getadlistresponse;
	}

	/**
	 * Reads the raw reply that the last RequestTask cached under "<package>_IMAGE_JSON", or the
	 * empty default before any fetch has finished.
	 */
	public String getImageJson() {
		SharedPreferences prefs = this.advertiseMessagePreferces;
		StringBuilder sb = new StringBuilder(context.getPackageName());
		sb.append("_IMAGE_JSON");
		return prefs.getString(sb.toString(), "");
	}

	public void getURL() {
		String  uid=UserData.getInstance().getUid();
		// A uid of "0" is sent as an empty value.
		if("0".equals(uid)){
			uid = "";
		}
		// A new task is made on every call, since an AsyncTask instance can be executed only once.
		task = new RequestTask();
		UrlBuilder urlBuilder = new UrlBuilder();
		String requestUrl = urlBuilder.buildAdvertiseRequest(uid, UserData
				.getInstance().getAgentid(), UserData.getInstance().getPv(),
				PhoneInfo.brand, PhoneInfo.phoneModel, UserData.getInstance().getV(), PhoneInfo.whichScreen()
				);

		task.execute(requestUrl);

	}

	/**
	 * 异步获取服务器返回的广告JSON，并下载广告图片。
	 */
	class RequestTask extends AsyncTask<String, Integer, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {
			Boolean result = false;		
			getadlistresponse = HttpUtils.getURLResponse(params[0]);
						
			advertiseMessagePreferces.edit().putString(context.getPackageName()+"_IMAGE_JSON", getadlistresponse).commit();;
			
			result = true;
			
			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {

			super.onPostExecute(result);
				// getadlistresponse was set by doInBackground, which AsyncTask completes before
				// this runs on the main thread.
				Agent agent = JsonTools.parseJson(getadlistString());
				if(AppTools.isChanged(advertiseMessagePreferces, agent.getAdid())){
					SharedPreferences sharedPreferences =  context.getSharedPreferences("advertise", Context.MODE_PRIVATE);
					sharedPreferences.edit().putString("adid", agent.getAdid()).commit();
					String[] picURL = new String[agent.getPn().size()];
					String[] picName = new String[agent.getPn().size()];
					for (int i = 0; i < agent.getPn().size(); i++) {
						// Example: urlprefix "P/" and names a.jpg, b.jpg give URLs P/a.jpg and
						// P/b.jpg, and prefs picture0=a.jpg and picture1=b.jpg.
						picURL[i] = agent.getUrlprefix() + agent.getPn().get(i).getN();
						picName[i] = agent.getPn().get(i).getN();
						advertiseMessagePreferces.edit().putString("picture" + i, agent.getPn().get(i).getN()).commit();
					}
					downloadTask = new DownloadTask(context);
					downloadTask.setPicName(picName);
					downloadTask.execute(picURL);
					
				}

			
			

		}

	}

}
