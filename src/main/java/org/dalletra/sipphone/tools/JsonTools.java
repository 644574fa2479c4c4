/*
 * Turns a JSON string into an Agent by copying each known top-level string key and building one Pn
 * per element of the "pn" array. Keys that are absent leave fields unset, which Agent's getters
 * then report as empty strings.
 */
package org.dalletra.sipphone.tools;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonTools {

	/**
	 * 解析获取到的软电话信息
	 */
	public  static Agent parseJson(String jsonStr) {
		Agent agent = new Agent();
		// Null or empty input, and a JSONException partway through, still return a non-null Agent;
		// fields set before the failure keep their values.
		if(jsonStr != null && jsonStr.length() > 0 ){
			try {
				JSONObject json = new JSONObject(jsonStr);
				if(json.has("agentid")) {
					agent.setAgentid(json.getString("agentid"));
				}
				if(json.has("urlprefix")) {
					agent.setUrlprefix(json.getString("urlprefix"));
				}
				if(json.has("adid")) {
					agent.setAdid(json.getString("adid"));
				}
				if(json.has("eff_time")) {
					agent.setEff_time(json.getString("eff_time"));
				}
				if(json.has("exp_time")) {
					agent.setExp_time(json.getString("exp_time"));
				}
				if(json.has("pn")) {
					JSONArray pnArray = json.getJSONArray("pn");
					for(int i = 0;i<pnArray.length();i++) {
						// Within each element, only "to" and "n" are read.
						JSONObject pnJson = pnArray.getJSONObject(i);
						Pn pn = new Pn();
						if(pnJson.has("to")) {
							pn.setTo(pnJson.getString("to"));
						}
						if(pnJson.has("n")) {
							pn.setN(pnJson.getString("n"));
						}
						agent.addPn(pn);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return agent;
	}
}
