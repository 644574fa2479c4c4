/*
 * Parses server JSON replies and copies their fields into the UserData singleton. Most parser
 * methods return the reply's numeric "result" code, with 0 meaning success, and store fields only
 * on 0; malformed JSON or a missing field yields a fixed fallback code instead. toMap and toArray
 * work as a pair on the advertisement reply: toMap flattens it into a String map, and toArray
 * turns its "pn" list into picture URLs, filling hyperLinks as a side effect.
 */
package org.dalletra.sipphone.tang.set;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {

	public HashMap arrayMap;
	// 把结果保存到 HashMap 对象中
	public HashMap resultMap;
	public String[] array = new String[12];
	String[] urlList = new String[12];
	public String[] hyperLinks = new String[12];

	/**
	 * Filled by toArray with one link per picture, in the same order as the URLs it returns;
	 * before any toArray call this is an array of 12 nulls.
	 */
	public String[] getHyperLinks() {
		return hyperLinks;
	}

	/**
	 * 登录返回结果
	 * 
	 * @param json
	 * @return 结果
	 */
	public int parserLogin(String json) {
		String uid = null;
		String result = null;
		// -104 is returned when the JSON cannot be parsed or lacks a field; if result is 0 but uid
		// is missing, the catch still turns it into -104 and no uid is saved.
		int doresult = -104;
		try {
			JSONObject jo = new JSONObject(json);
			result = jo.getString("result");
			doresult = Integer.parseInt(result);			
			if (doresult == 0) {
				uid = jo.getString("uid");								
				UserData.getInstance().setUid(uid);
			}

		} catch (JSONException e) {
			doresult = -104;
		}
		return doresult;
	}

	/**
	 * 修改密码返回结果
	 * 
	 * @param json
	 * @return 结果
	 */
	public int parserAmendPassword(String json) {
		String result = null;
		int doresult = -104;
		try {
			JSONObject jo = new JSONObject(json);
			result = jo.getString("result");
			doresult = Integer.parseInt(result);

		} catch (JSONException e) {
		}
		return doresult;
	}

	/**
	 * 查询余额
	 * 
	 * @param json
	 * @return 结果
	 */
	public int parserBalance(String json) {
		//返回结果
		int doresult = -104;
		//余额
		String balance = null;
		//月包时间
		String month_left_time = null;
		//有效期
		String validate = null;
		//到期时间
		String exp_time = null;
		//包月/体验标志
		String product = null;

		try {
			JSONObject jo = new JSONObject(json);
			//返回结果
			doresult = jo.optInt("result",-11);
			// These three are cleared before the result check, so a failed query, or one with no
			// package list, leaves them at 0 or empty.
			UserData.getInstance().setMonth_left_time(0);
			UserData.getInstance().setExp_time("");
			UserData.getInstance().setProduct(0);
			if (doresult == 0) {
				//有效期
				validate = jo.getString("validate");
				//保存有效期
				UserData.getInstance().setValidate(validate);

				//余额
				balance = jo.getString("balance");
				//保存余额
				UserData.getInstance().setBalance(balance);
				
				JSONArray jsonArray = new JSONObject(json).optJSONArray("package");

				// optJSONArray gives null when "package" is absent, which skips the loop. Each
				// entry overwrites the same three fields, so with several packages only the last
				// one's values remain.
				if (!(jsonArray == null || "".equals(jsonArray))) {

					//循环读取json package对象下面的参数
					for (int i = 0; i < jsonArray.length(); i++) {

						// 剩余套餐时间
						month_left_time = jsonArray.getJSONObject(i).getString("month_left_time");
						// 套餐到期时间
						exp_time = jsonArray.getJSONObject(i).getString(
								"exp_time");
						// 是否是体验套餐
						product = jsonArray.getJSONObject(i).getString(
								"product");
						// 保存包月可用时间
						UserData.getInstance().setMonth_left_time(Integer.parseInt(month_left_time));
						//保存到期时间
						UserData.getInstance().setExp_time(exp_time);
						//保存是否为体验
						UserData.getInstance().setProduct(Integer.parseInt(product));
					}
				}
			}
		} catch (JSONException e) {
			// Fields stored before the failing key stay set; for example, validate and balance are
			// already saved if a package entry lacks exp_time.
			doresult = -104;
		}
		return doresult;
	}

	/**
	 * 换号返回结果
	 * 
	 * @param json
	 * @return 结果
	 */
	public int parserChangeNumber(String json) {
		String uid = null;
		String result = null;
		int doresult = -104;
		try {
			JSONObject jo = new JSONObject(json);
			result = jo.getString("result");
			doresult = Integer.parseInt(result);
			if (doresult == 0) {
				uid = jo.getString("uid");
				UserData.getInstance().setUid(uid);
			}
		} catch (JSONException e) {
			doresult = -104;
		}
		return doresult;
	}

	/**
	 * 找回密码的返回结果
	 * 
	 * @param json
	 * @return 结果
	 */
	public int parserFindPassword(String json) {
		String result = null;
		// 默认为出错信息
		int doresult = -104;
		try {
			JSONObject jo = new JSONObject(json);
			result = jo.getString("result");
			doresult = Integer.parseInt(result);

			if (doresult == 0) {
				String querypwd = jo.getString("pwd");

				// Stored in the form mapped by Misc.cryptDataByPwd: "ab12" is kept as "ZY67", and
				// an empty pwd is stored as null.
				querypwd = Misc.cryptDataByPwd(querypwd);

				UserData.getInstance().setQuerypwd(querypwd);

			}
		} catch (JSONException e) {
			doresult = -104;
		}
		return doresult;
	}

	/**
	 * 解析附加服务信息。
	 * 
	 * @param json json字符串，需要解析成json对象
	 * @return 结果，解析出错时返回0
	 */
	public int parserAicallService(String json) {
		String result=null;
		int doresult = 0;
		try {
			JSONObject jo=new JSONObject(json);
			result=jo.getString("result");
			doresult = Integer.parseInt(result);	
			if(doresult==0){
				//获得部分返回的数据。
				UserData.getInstance().setUpdate_addr(jo.getString("update_addr"));
				UserData.getInstance().setService_phone(jo.getString("service_phone"));
                //获取服务器返回的 事件id
				JSONArray jsonArray = jo.getJSONArray("syslist");
				UserData.getInstance().setMsgCount(jsonArray.length());
				// The array is only ever grown: with an old length of 5 and a new list of 3,
				// indices 0–2 are overwritten and 3–4 keep earlier ids, so msgCount marks the
				// valid prefix.
				if (UserData.getInstance().getSysmsg_id() == null || UserData.getInstance().getSysmsg_id().length < jsonArray.length()) {
					UserData.getInstance().setSysmsg_id(new String[jsonArray.length()]);
				}
				for(int i=0;i<UserData.getInstance().getMsgCount();i++){
					UserData.getInstance().sysmsg_id[i]=jsonArray.getJSONObject(i).getString("id");
			    }
			}
		} catch (JSONException e) {
			e.printStackTrace();
			doresult =0;
		}		
		return doresult;
	}

	/**
	 * 获取拨打号码后返回的广告信息。
	 * 
	 * @param json
	 * @return 结果
	 */
	public String parserAdvertise(String json) {

		String result = null;
		String content = null;
		// 默认为出错信息
		int doresult = -1;
		try {

			JSONObject jo = new JSONObject(json);
			result = jo.getString("result");
			doresult = Integer.parseInt(result);

			// 如果获得结果为0查询成功
			if (doresult == 0) {

				// 得到广告信息
				content = jo.getString("content");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Stays null unless result is 0 and "content" is present.
		return content;
	}

	public HashMap toMap(String jsonString) throws JSONException {

		JSONObject jsonObject = new JSONObject(jsonString);

		// 把结果保存到 HashMap 对象中
		resultMap = new HashMap();
		Iterator<String> iterator = jsonObject.keys();
		String key = null;
		String value = null;

		while (iterator.hasNext()) {
			key = iterator.next();
			// getString turns nested values into their JSON text, which is how toArray can parse
			// the "pn" entry again.
			value = jsonObject.getString(key);
			resultMap.put(key, value);
		}
		return resultMap;
	}

	public String[] toArray(HashMap hashMap) throws JSONException {

		String key = "pn";
		arrayMap = new HashMap();
		// Requires a "pn" entry, as toMap produces from the ad reply; its text is parsed back into
		// a JSONArray.
		String pnJson = hashMap.get(key).toString();
		JSONArray jsonArray = new JSONArray(pnJson);
		String picName = null;

		JSONObject jsonObj;
		int d = 0;
		int jSize = jsonArray.length();
		// 按广告条数分配，不多不少
		array = new String[jSize * 2];
		urlList = new String[jSize];
		hyperLinks = new String[jSize];
		for (int i = 0; i < jSize; i++) {
			jsonObj = jsonArray.getJSONObject(i);
			array[d++] = (String) jsonObj.get("to");
			array[d++] = jsonObj.getString("n");
		}
		key = "urlprefix";
		StringBuffer url = null;
		int j = 0;
		// Walks the odd (name) slots. For pn [{to:L1,n:a.jpg},{to:L2,n:b.jpg}] and urlprefix P/,
		// array is [L1,a.jpg,L2,b.jpg], urlList becomes [P/a.jpg,P/b.jpg] and hyperLinks becomes
		// [L1,L2].
		for (int i = 1; i < array.length; i += 2) {
			url = new StringBuffer();
			picName = array[i];
			url.append(hashMap.get(key));
			url.append(picName);

			hyperLinks[j] = array[i - 1];
			CustomLog.d("JsonParser---toArray---" + hyperLinks[j]);

			urlList[j++] = url.toString();
		}

		return urlList;

	}
}
