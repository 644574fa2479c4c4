/*
 * Builds request URLs and query strings for the calling service; no method here does any network
 * work. Each builder collects HttpParam entries in send order, reads platform, version, uid and
 * sign key from the UserData singleton, and passes passwords through Misc.cryptDataByPwd. Most
 * builders add a sign made by MD5.toMD5 over one identifier concatenated with the sign key. getUrl
 * then joins a host prefix, a page name, '?' and the joined parameters. buildAdvertisePost returns
 * only the parameter string, and buildAdvertisePicture is plain concatenation.
 */
package org.dalletra.sipphone.tang.set;

import java.util.ArrayList;
import java.util.List;

/**
 * 接口url组合
 */
public class UrlBuilder {
	/**
	 * getUrl places this between the page name and the parameter list.
	 */
	private static final String SPLIT = "?";

	public final static String URL_WAP = "http://m.voip.example";
	/**
	 * These host prefixes end with a slash because getUrl appends the page name directly, so a
	 * prefix without one would run host and page together.
	 */
	public final static String KEEP_HOST = "http://mobile.voip.example:8899/";
	public final static String KEEP_HOST2 = "http://msg.voip.example:8899/";
	public final static String KEEP_HOST3 = "http://pay.voip.example/recharge/service/";
	
	public final static String GET_ADVERTISE_URL = "http://mobile.voip.example:8899/";
	/**
	 * Ends with a slash so a picture id can be appended by plain concatenation, as
	 * buildAdvertisePicture does.
	 */
	public final static String GET_PICTURE_URLPREFIX = "http://user.voip.example/agentadpic/3/";

	/**
	 * Page names go straight after a host prefix; getUrl adds nothing between the two.
	 */
	public final static String PAGE_LOGIN = "reg";
	public final static String PAGE_MODIFY_PWD = "modify_pwd";
	public final static String PAGE_MSGLIST = "msglist";
	public final static String PAGE_CHARGE = "pay.php";
	public final static String PAGE_FIND_PASSWORD = "find_password";
	public final static String PAGE_SEARCH_BALANCE = "search_balance";
	public final static String PAGE_CHANGE_PASSWORD = "change_pwd";
	public final static String PAGE_CHANGE_PHONE = "change_phone";
	public final static String PAGE_CALL = "call";
	public final static String ADVERTISE_REQUEST = "getadlist";
	public final static String PAGE_GETMSG ="getmsg";

	public static final String CHARGE_PAYTYPE_YIDONG = "29";// 移动
	public static final String CHARGE_PAYTYPE_DIANXIN = "38";// 电信
	public static final String CHARGE_PAYTYPE_LIANTONG = "36";// 联通
	public static final String CHARGE_PAYTYPE_AIKE = "98";

	public final static String CHARGE_GOODSTYPE_MONTHLY = "1";// 充值类型包月
	public final static String CHARGE_GOODSTYPE_DIRECTNESS = "2";// 充值类型一卡直冲

	/**
	 * 一卡通或包月充值
	 * 
	 * @param cardValue
	 *            卡磁面值
	 * @param cardNumber
	 *            卡号
	 * @param cardPassword
	 *            卡密码
	 * @param goodstype
	 *            1包月 2直冲
	 * @param paytype
	 * @return
	 * @see UrlBuilder#CHARGE_PAYTYPE_AIKE
	 * @see UrlBuilder#CHARGE_PAYTYPE_DIANXIN
	 * @see UrlBuilder#CHARGE_PAYTYPE_LIANTONG
	 * @see UrlBuilder#CHARGE_PAYTYPE_YIDONG
	 */
	public String buildCharge(String cardValue, String cardNumber,
			String cardPassword, String goodstype, String paytype) {
		// getParam joins parameters in the order they are added. uid goes first, so it is the only
		// value here that skips the space-removal step.
		List<HttpParam> params = new ArrayList<HttpParam>();
		params.add(new HttpParam("uid", UserData.getInstance().getUid()));
		params.add(new HttpParam("src", "20"));
		// Concatenating with an empty string turns a null argument into the text "null" instead of
		// throwing.
		params.add(new HttpParam("paytype", "" + paytype));
		params.add(new HttpParam("goodstype", "" + goodstype));
		params.add(new HttpParam("money", "" + cardValue));
		params.add(new HttpParam("cardno", "" + cardNumber));
		params.add(new HttpParam("cardpwd", "" + cardPassword));
		params.add(new HttpParam("pv", "" + UserData.getInstance().getPv()));
		params.add(new HttpParam("V", "" + UserData.getInstance().getV()));
		// The signature covers only uid plus the sign key, not the card fields. For example, uid
		// "42" is hashed as "42" followed by the key.
		String sign = MD5.toMD5(UserData.getInstance().getUid()
				+ UserData.getInstance().getSign_key());
		params.add(new HttpParam("sign", "" + sign));
		return getUrl(KEEP_HOST3, PAGE_CHARGE, params);
	}

	/**
	 * 用户登陆
	 * 
	 * @param phoneNum
	 *            手机号
	 * @param pwd
	 *            密码
	 * @return
	 */
	public String buildLogin(String phoneNum, String pwd) {
		List<HttpParam> params = new ArrayList<HttpParam>();
		params.add(new HttpParam("phone", phoneNum));
		// Only the output of Misc.cryptDataByPwd is added; the plain password never enters the
		// parameter list.
		String tmpPwd = Misc.cryptDataByPwd(pwd);
		params.add(new HttpParam("pwd", tmpPwd));
		// 确保已从存储中读取 invite
		UserData.getInstance();
		// invite is static and is filled only by loadUserInfo. Without the getInstance call above,
		// a process that had not yet created UserData would send the field's initial empty string.
		String invite = UserData.getInvite();
		params.add(new HttpParam("agent_id", invite));
		String pv = UserData.getInstance().getPv();
		params.add(new HttpParam("pv", pv));
		String v = UserData.getInstance().getV();
		params.add(new HttpParam("v", v));
		String sign_key = UserData.getInstance().getSign_key();
		// Login signs the phone number plus sign key, unlike buildCharge and buildBalance, which
		// sign the uid.
		String tmpStr = phoneNum + sign_key;
		String sign = MD5.toMD5(tmpStr);
		params.add(new HttpParam("sign", sign));
		return getUrl(KEEP_HOST, PAGE_LOGIN, params);
	}

	/**
	 * 修改密码
	 * 
	 * @param phoneNum
	 *            参数1
	 * @param oldPassword
	 *            参数2
	 * @param newPassword
	 *            参数3
	 * @return
	 */
	public String buildAmendPassword(String phoneNum, String oldPassword,
			String newPassword) {
		List<HttpParam> params = new ArrayList<HttpParam>();
		params.add(new HttpParam("phone", phoneNum));
		// Both passwords are encrypted before being added. The sign covers only the phone number,
		// so changing either password leaves the signature unchanged.
		oldPassword = Misc.cryptDataByPwd(oldPassword);
		params.add(new HttpParam("old_pwd", oldPassword));
		newPassword = Misc.cryptDataByPwd(newPassword);
		params.add(new HttpParam("new_pwd", newPassword));
		String sign = MD5.toMD5(phoneNum + UserData.getInstance().getSign_key());
		params.add(new HttpParam("sign", "" + sign));
		return getUrl(KEEP_HOST, PAGE_CHANGE_PASSWORD, params);
	}

	/**
	 * 查询余额
	 * @return
	 */
	public String buildBalance() {
		List<HttpParam> params = new ArrayList<HttpParam>();
		params.add(new HttpParam("uid", UserData.getInstance().getUid()));
		// The stored password comes from UserData, not from the caller, and is encrypted the same
		// way as at login.
		params.add(new HttpParam("pwd", Misc.cryptDataByPwd(UserData.getInstance().getPwd())));
		String sign = MD5.toMD5(UserData.getInstance().getUid() + UserData.getInstance().getSign_key());
		params.add(new HttpParam("sign", sign));
		return getUrl(KEEP_HOST, PAGE_SEARCH_BALANCE, params);
	}
	/**
	 * 换绑手机号
	 * @param pwd
	 * @param ophone
	 * @param nphone
	 * @return
	 */	
	public String buildChangeNumber(String pwd, String ophone,
			String nphone) {
		List<HttpParam> params = new ArrayList<HttpParam>();
		params.add(new HttpParam("pwd", Misc.cryptDataByPwd(pwd)));
		params.add(new HttpParam("old_phone", ophone));
		params.add(new HttpParam("new_phone", nphone));
		// The signature is computed over the old number, not the new one.
		String sign = MD5.toMD5(ophone
				+ UserData.getInstance().getSign_key());
		params.add(new HttpParam("sign", "" + sign));
		return getUrl(KEEP_HOST, PAGE_CHANGE_PHONE, params);
	}
	/**
	 * 获取系统消息
	 * @return
	 */
	public String buildAicallService() {
		List<HttpParam> params = new ArrayList<HttpParam>();
		params.add(new HttpParam("pv", UserData.getInstance().getPv()));
		params.add(new HttpParam("v", UserData.getInstance().getV()));
		// sc carries the runtime's current total heap size in bytes as decimal text, so its value
		// can differ between calls.
		String sc = Long.toString(Runtime.getRuntime().totalMemory());
		params.add(new HttpParam("sc", sc));
		return getUrl(KEEP_HOST2, PAGE_MSGLIST, params);
	}
	/**
	 * Sends only the phone number and its signature; the sign key is the only UserData value read.
	 */
	public String buildFindPassword(String phoneNum) {
		List<HttpParam> params = new ArrayList<HttpParam>();
		params.add(new HttpParam("phone", phoneNum));
		String sign = MD5.toMD5(phoneNum
				+ UserData.getInstance().getSign_key());
		params.add(new HttpParam("sign", "" + sign));
		return getUrl(KEEP_HOST, PAGE_FIND_PASSWORD, params);
	}
	/**
	 * 获取广告
	 * @param uid
	 * @param agent_id
	 * @param pv
	 * @param brand
	 * @param model
	 * @param v
	 * @return
	 */
	public String buildAdvertiseRequest(String uid, String agent_id,String pv,
			String brand, String model,String v,int whichScreen) {
		// The sign is computed from the uid argument rather than UserData's stored uid, so it
		// matches whatever uid is sent.
		List<HttpParam> params = new ArrayList<HttpParam>();
		params.add(new HttpParam("uid", uid));
		params.add(new HttpParam("agent_id", agent_id));
			String tmpStr = uid + UserData.getInstance().getSign_key();
			String sign = MD5.toMD5(tmpStr);
			params.add(new HttpParam("sign", sign));
		params.add(new HttpParam("pv", pv));
		params.add(new HttpParam("brand", brand));
		params.add(new HttpParam("model", model));
		params.add(new HttpParam("v", v));
		// whichScreen is sent as its decimal text, so 2 becomes "2".
		params.add(new HttpParam("pictype", whichScreen+""));
		return getUrl(GET_ADVERTISE_URL, ADVERTISE_REQUEST, params);
	}
	
	/**
	 * Returns only the joined parameters, with no host, page or '?'. The caller's sign is used
	 * exactly as given.
	 */
	public String buildAdvertisePost(String uid, String phone,String sign,
			String pv,
			String brand, String model,String v) {
		List<HttpParam> params = new ArrayList<HttpParam>();
		params.add(new HttpParam("uid", uid));
		params.add(new HttpParam("phone", phone));
		params.add(new HttpParam("sign", sign));
		params.add(new HttpParam("pv", pv));
		params.add(new HttpParam("brand", brand));
		params.add(new HttpParam("model", model));
		params.add(new HttpParam("v", v));
		return getParam(params);
	}
	
	/**
	 * 获取广告图片
	 * 
	 * @return
	 */
	public String buildAdvertisePicture(String urlprefix,String picid) {
		// Nothing is inserted between the two parts, so urlprefix must end with '/' as
		// GET_PICTURE_URLPREFIX does. For example, id "7.jpg" lands right after that trailing
		// slash.
		return urlprefix+picid;
	}
	/**
	 * 获取具体广告内容
	 * 
	 * @return
	 */
	public String buildAdvertise(String ad_id) {
		// No sign is added; only platform, version and the ad id go to the message host.
		List<HttpParam> params = new ArrayList<HttpParam>();
		params.add(new HttpParam("pv", UserData.getInstance().getPv()));
		params.add(new HttpParam("v", UserData.getInstance().getV()));
		params.add(new HttpParam("id", ad_id));
		return getUrl(KEEP_HOST2, PAGE_GETMSG, params);
	}
	
	/**
	 * 组合URL
	 * 
	 * @param prefix
	 *            前缀
	 * @param page
	 *            URL地址
	 * @param params
	 *            参数列表
	 * @return
	 */
	public static String getUrl(String prefix, String page, List<HttpParam> params) {
		// For prefix KEEP_HOST, page "reg" and parameters a, b, the result is KEEP_HOST + "reg?" +
		// a's text + "&" + b's text.
		return prefix+page+SPLIT+getParam(params);
	}

	private static String getParam(List<HttpParam> params) {
		// Joins each HttpParam's toString text in list order, with '&' between entries.
		StringBuffer sb = new StringBuffer();
		// Precondition: params must be non-empty, or get(0) throws IndexOutOfBoundsException.
		// Every builder above adds at least one entry.
		HttpParam param = params.get(0);
		sb.append(param.toString());
		for (int i = 1; i < params.size(); i++) {
			param = params.get(i);
			// Spaces are removed from every parameter after the first. The first is appended
			// unchanged, so a space in its text stays.
			sb.append("&").append(param.toString().replace(" ", ""));
		}
		return sb.toString();
	}
}
