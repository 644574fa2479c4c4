/*
 * Builds an advertisement report from the "advertise" shared preferences and posts it as a
 * URL-encoded form on a background thread. The constructor opens the preferences. makeJsonArray
 * turns the stored per-picture counters into JSON objects, and makeJson wraps that array with the
 * stored date. httpPost starts a PostTask that sends the JSON as the "report" field next to the
 * user's identity fields. Nothing is written back to the preferences, so the same counters are
 * sent again on the next call.
 */
package org.dalletra.sipphone.tang.set.source;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.dalletra.sipphone.App;
import org.dalletra.sipphone.tang.set.CustomLog;
import org.dalletra.sipphone.tang.set.MD5;
import org.dalletra.sipphone.tang.set.UrlBuilder;
import org.dalletra.sipphone.tang.set.UserData;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostAdvertiseMessage {
    public final String postURL = "http://api.voip-service.example:8899" + "/action_report";

    private Context context;
    private SharedPreferences advertiseMessage;
    private UrlBuilder urlBuilder;
    private HttpPost httpPost;
    private PostTask postTask;

    /**
     * Uses the application context from App rather than a caller's context, so an instance keeps
     * no activity context.
     */
    public PostAdvertiseMessage() {
        context = App.getInstance().getApplicationContext();
        advertiseMessage = context.getSharedPreferences("advertise", Context.MODE_PRIVATE);
        urlBuilder = new UrlBuilder();
    }
    public JSONArray makeJsonArray() throws JSONException {
        JSONArray jsonArray = new JSONArray();
        // The count is read from preferences on every pass, and with no "advertiseNum" stored the
        // loop runs zero times and returns an empty array. Entry i reads the keys "picture"+i and
        // "clickNumAt"+i, so i = 2 reads "picture2" and "clickNumAt2".
        for(int i = 0; i < advertiseMessage.getInt("advertiseNum", 0); i++) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("agent_id", UserData.getInstance().getAgentid());
            // Every entry carries the same single "adid" value and a constant shownum of "20".
            // Only the picture name and the click count vary by index.
            jsonObject.put("adid", advertiseMessage.getString("adid", ""));
            jsonObject.put("picname", advertiseMessage.getString("picture" + i, ""));
            jsonObject.put("shownum", "20");
            jsonObject.put("clicknum", advertiseMessage.getInt("clickNumAt" + i, 0));
            jsonArray.put(i, jsonObject);
        }
        return jsonArray;
    }

    public String makeJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("date", advertiseMessage.getString("lastTime", ""));
        // The array is stored as its JSON text, so "adreport" holds a string such as "[{...}]"
        // rather than a nested array.
        jsonObject.put("adreport",makeJsonArray().toString());
        return jsonObject.toString();
    }

    public void httpPost() {
        // The request is kept in a field because PostTask reads it on the background thread. Each
        // call builds a fresh request and a fresh task, since an AsyncTask instance can execute
        // only once.
        httpPost = new HttpPost(postURL);
        postTask = new PostTask();
        postTask.execute();
    }


    class PostTask extends AsyncTask<String, Integer, Boolean> {
        @Override
        protected Boolean doInBackground(String... args) {
            CustomLog.d("enter http post");

            String uid = UserData.getInstance().getUid();
            // A uid of "0" is sent as an empty string, and the sign is then the MD5 of the sign
            // key alone.
            if ("0".equals(uid)) {
                uid = "";
            }
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("uid", uid));
            params.add(new BasicNameValuePair("phone", UserData.getInstance().getPhone()));
            params.add(new BasicNameValuePair("sign",MD5.toMD5(uid+UserData.getInstance().getSign_key())));
            params.add(new BasicNameValuePair("pv", UserData.getInstance().getPv()));
            params.add(new BasicNameValuePair("brand",PhoneInfo.brand));
            params.add(new BasicNameValuePair("model",PhoneInfo.phoneModel));
            params.add(new BasicNameValuePair("v", UserData.getInstance().getV()));
            // If the report cannot be built, the "report" field is left out and the request is
            // still sent without it.
            try {
                params.add(new BasicNameValuePair("report", makeJson()));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                httpPost.setEntity(new UrlEncodedFormEntity(params,
                        "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            DefaultHttpClient httpClient = new DefaultHttpClient();
            try {
                HttpResponse res = httpClient.execute(httpPost);
                // Only a 200 status has its body read and logged. Any other code logs just the
                // number, and network exceptions are printed and swallowed.
                if (res.getStatusLine().getStatusCode() == 200) {
                    String result = EntityUtils.toString(res.getEntity());
                    CustomLog.d("the http post response 200" + result);
                } else {
                    CustomLog.d("the http post---" + res.getStatusLine().getStatusCode());
                }
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Returns true whatever the outcome, and there is no onPostExecute, so callers learn
            // nothing about the result.
            return true;
        }
    }

}
