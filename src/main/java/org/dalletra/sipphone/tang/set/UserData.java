/*
 * Holds the signed-in user's account details and app settings as a lazily created singleton that
 * loads itself from the "userPreferences" SharedPreferences when constructed. Almost every
 * instance setter changes one field and then rewrites every field through saveUserInfo, so storage
 * follows memory after each set. invite, partner and sysmsg_id are static and shared outside the
 * instance. getUserType asks the server on a background thread and stores the answer through
 * setUserType. UrlBuilder reads uid, password, version, platform and sign key from here to build
 * signed requests.
 */
package org.dalletra.sipphone.tang.set;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import org.dalletra.sipphone.App;
import org.json.JSONException;
import org.json.JSONObject;

public class UserData {
	private static final long serialVersionUID = -8531691765678351411L;
	/**
	 * Log tag used by toString.
	 */
	private static String TAG = "UserData";
	/**
	 * getInstance fills this slot and setNull clears it; the next getInstance after a clear
	 * reloads everything from preferences.
	 */
	public static UserData instance = null;
	public static String[] sysmsg_id = null;
	/**
	 * invite and partner are loaded by the constructor, but their static setters don't save. A new
	 * value reaches storage only when some later saveUserInfo runs.
	 */
	public static String invite = "";
	public static String partner = "";

	public String phone = "";
	public String pwd = "";
	public String uid = "";
	public String agentid = "";
	public String adid = "";
	/**
	 * pv and sign_key are final and are never written to preferences. Every sign computed in the
	 * shown code is an MD5 of an identifier concatenated with sign_key.
	 */
	public final String pv = "android";
	/**
	 * loadUserInfo always replaces this initial text with the installed package's versionName.
	 */
	public String v = "2.2.5";
	public final String sign_key = "SIGN_KEY_PLACEHOLDER";
	public String validate = "";
	public String balance = "";
	/**
	 * 用户类型 true:包月用户 false:一卡通用户
	 */
	public boolean userType = false;
	/**
	 * 服务密码
	 */
	public String querypwd = "";
	public String update_addr = "";
	public String service_phone = "";
	/**
	 * 系统消息总数目
	 */
	public int msgCount = -1;

	/**
	 * 产品名称
	 */
	public String productName = "dalletra";
	/**
	 * 费率
	 */
	public String fee_rate;
	/**
	 * 一卡通的费率
	 */
	public String direct_fee_rate;
	/**
	 * callType
	 */
	public String callType = "aicall";

	/**
	 * 最新的广告
	 */
	public String advertiseContent = null;
	/**
	 * The constructor always runs loadUserInfo, which overwrites these values. dialmode falls back
	 * to 2 there, so the 0 here is never seen after construction.
	 */
	public int product = 0;
	public int month_left_time = 0;
	public String exp_time = "";
	public int dialmode = 0;
	/**
	 * Field initialisers run before the constructor body, so manager is ready when loadUserInfo
	 * looks up the package. App.getInstance() must already exist when the first UserData is
	 * created.
	 */
	PackageManager manager = App.getInstance()
			.getApplicationContext().getPackageManager();
	PackageInfo info;
	// 获取包的版本信息
	String versiontmp = null;

	/**
	 * Creates the single instance on first call. Its constructor reads preferences and package
	 * info, so that first call does the loading.
	 */
	public static UserData getInstance() {
		if (instance == null) {
			instance = new UserData();
		}
		return instance;
	}

	private UserData() {
		loadUserInfo();
	}

	/**
	 * 从存储中读取
	 * 
	 */
	private void loadUserInfo() {
		// Every field is read back from the same file saveUserInfo writes. Missing keys fall back
		// to the defaults given in each call, so a fresh install gets fee_rate "0.39" and dialmode
		// 2.
		SharedPreferences settings = App.getInstance()
				.getApplicationContext()
				.getSharedPreferences("userPreferences", Context.MODE_PRIVATE);
		phone = settings.getString("phone", "");
		pwd = settings.getString("pwd", "");
		uid = settings.getString("uid", "");
		// agentid的默认值为1
		agentid = settings.getString("agentid", "1");
		adid = settings.getString("adid", "");
		try {
			// The version always comes from the installed package; the "v" key that saveUserInfo
			// writes is never read back.
			info = manager.getPackageInfo(App.getInstance()
					.getApplicationContext().getPackageName(), 0);
			versiontmp = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			CustomLog.e("Catch", e);
		}
		// If the package lookup throws, versiontmp is still null, so v becomes null here.
		v = versiontmp;

		validate = settings.getString("validate", "");
		balance = settings.getString("balance", "");
		userType = settings.getBoolean("userType", false);
		querypwd = settings.getString("querypwd", "");
		update_addr = settings.getString("update_addr", "");
		service_phone = settings.getString("service_phone", "");
		// Loads 0 when the key is absent, overriding the field's initial -1.
		msgCount = settings.getInt("msgCount", 0);
		advertiseContent = settings.getString("advertiseContent", "");

		callType = settings.getString("callType", "aicall");
		invite = settings.getString("invite", "");
		partner = settings.getString("partner", "");
		product = settings.getInt("product", 0);
		month_left_time = settings.getInt("month_left_time", 0);
		exp_time = settings.getString("exp_time", "");
		dialmode = settings.getInt("dialmode", 2);
		productName = settings.getString("productName", "dalletra");
		fee_rate = settings.getString("fee_rate", "0.39");
		direct_fee_rate = settings.getString("direct_fee_rate", "0.15");
	}

	/**
	 * SharedPreferences保存本地数据
	 * 
	 */
	public boolean saveUserInfo() {
		// Uses the same preferences file and private mode as loadUserInfo.
		SharedPreferences sp = App.getInstance()
				.getApplicationContext()
				.getSharedPreferences("userPreferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// Null strings are skipped so the stored value stays. For productName, fee_rate,
		// direct_fee_rate, agentid, v and callType an empty string is skipped too, so blanking
		// these in memory doesn't clear storage.
		if (phone != null) {
			editor.putString("phone", phone);
		}
		if (productName != null && productName.length() > 0) {
			editor.putString("productName", productName);
		}
		if (fee_rate != null && fee_rate.length() > 0) {
			editor.putString("fee_rate", fee_rate);
		}
		if (direct_fee_rate != null && direct_fee_rate.length() > 0) {
			editor.putString("direct_fee_rate", direct_fee_rate);
		}

		if (pwd != null) {
			editor.putString("pwd", pwd);
		}
		if (uid != null) {
			editor.putString("uid", uid);
		}
		if (agentid != null && agentid.length() > 0) {
			editor.putString("agentid", agentid);
		}
		if (adid != null) {
			editor.putString("adid", adid);
		}
		if (v != null && v.length() > 0) {
			editor.putString("v", v);
		}
		if (validate != null) {
			editor.putString("validate", validate);
		}
		if (balance != null) {
			editor.putString("balance", balance);
		}
		// Primitive fields have no null case and are always written.
		editor.putBoolean("userType", userType);
		if (querypwd != null) {
			editor.putString("querypwd", querypwd);
		}
		if (update_addr != null) {
			editor.putString("update_addr", update_addr);
		}
		if (service_phone != null) {
			editor.putString("service_phone", service_phone);
		}
		if (sysmsg_id != null) {
			int length = sysmsg_id.length;
		}
		editor.putInt("msgCount", msgCount);
		if (advertiseContent != null) {
			editor.putString("advertiseContent", advertiseContent);
		}
		if (callType != null && callType.length() > 0) {
			editor.putString("callType", callType);
		}
		if (invite != null) {
			editor.putString("invite", invite);
		}
		if (partner != null) {
			editor.putString("partner", partner);
		}
		editor.putInt("product", product);
		editor.putInt("month_left_time", month_left_time);
		if (exp_time != null) {
			editor.putString("exp_time", exp_time);
		}
		editor.putInt("dialmode", dialmode);
		// commit writes synchronously and returns whether it succeeded. Because the instance
		// setters call this, each set costs a full write on the calling thread.
		return editor.commit();
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
		saveUserInfo();
	}

	public String getFeeRate() {
		return fee_rate;
	}

	public String getDirectFeeRate() {
		return direct_fee_rate;
	}

	public void setFeeRate(String feeRate) {
		this.fee_rate = feeRate;
		saveUserInfo();
	}

	public void setDirectFeeRate(String directFeeRate) {
		this.direct_fee_rate = directFeeRate;
		saveUserInfo();
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
		saveUserInfo();
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
		saveUserInfo();
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
		saveUserInfo();
	}

	public String getAgentid() {
		return agentid;
	}

	public void setAgentid(String agentid) {
		this.agentid = agentid;
		saveUserInfo();
	}

	public String getAdid() {
		return adid;
	}

	public void setAdid(String adid) {
		this.adid = adid;
		saveUserInfo();
	}

	public String getV() {
		return v;
	}

	public void setV(String v) {
		this.v = v;
		saveUserInfo();
	}

	public String getValidate() {
		return validate;
	}

	public void setValidate(String validate) {
		this.validate = validate;
		saveUserInfo();
	}

	public String getBalance() {
		return balance;
	}

	public void setBalance(String balance) {
		this.balance = balance;
		saveUserInfo();
	}

	public boolean isUserType() {
		return userType;
	}

	public void setUserType(boolean userType) {
		this.userType = userType;
		saveUserInfo();
	}

	public String getQuerypwd() {
		return querypwd;
	}

	public void setQuerypwd(String querypwd) {
		this.querypwd = querypwd;
		saveUserInfo();
	}

	public String getUpdate_addr() {
		return update_addr;
	}

	public void setUpdate_addr(String update_addr) {
		this.update_addr = update_addr;
		saveUserInfo();
	}

	public String getService_phone() {
		return service_phone;
	}

	public void setService_phone(String service_phone) {
		this.service_phone = service_phone;
		saveUserInfo();
	}

	public String[] getSysmsg_id() {
		return sysmsg_id;
	}

	
	
	public void setSysmsg_id(String[] sysmsg_id) {
		// saveUserInfo writes no key for sysmsg_id, so this array exists only in memory.
		UserData.sysmsg_id = sysmsg_id;
		saveUserInfo();
	}

	public int getMsgCount() {
		return msgCount;
	}

	public void setMsgCount(int msgCount) {
		this.msgCount = msgCount;
		saveUserInfo();
	}

	public String getAdvertiseContent() {
		return this.advertiseContent;
	}

	public void setAdvertiseContent(String advertiseContent) {
		this.advertiseContent = advertiseContent;
		saveUserInfo();
	}

	public int getProduct() {
		return product;
	}

	public void setProduct(int product) {
		this.product = product;
		saveUserInfo();
	}

	public int getMonth_left_time() {
		return month_left_time;
	}

	public void setMonth_left_time(int month_left_time) {
		this.month_left_time = month_left_time;
		saveUserInfo();
	}

	public String getExp_time() {
		return exp_time;
	}

	public void setExp_time(String exp_time) {
		this.exp_time = exp_time;
		saveUserInfo();
	}

	public String getPv() {
		return pv;
	}

	public String getSign_key() {
		return sign_key;
	}

	public static String getPartner() {
		return partner;
	}

	/**
	 * Unlike the instance setters, neither static setter calls saveUserInfo.
	 */
	public static void setPartner(String partner) {
		UserData.partner = partner;
	}

	public static String getInvite() {
		return invite;
	}

	public static void setInvite(String invite) {
		UserData.invite = invite;
	}

	public int getDialmode() {
		return dialmode;
	}

	public void setDialmode(int dialmode) {
		this.dialmode = dialmode;
		saveUserInfo();
	}

	public void setNull() {
		// After this, the next getInstance builds a fresh object from preferences. At that point
		// static invite and partner are replaced by their stored values, so unsaved changes to
		// them are dropped.
		instance = null;
		System.gc();
	}
	@Override
	public String toString() {
		// Logs uid and phone at verbose level, then returns Object's default text rather than
		// these fields.
		CustomLog.v(TAG, "ID:" + uid + "PhoneNum:" + phone);
		return super.toString();
	}
	/**
	 * 判断用户是否为一卡通(false)或包月用户（true）
	 * @param phoneNum
	 */
	public void getUserType(final String phoneNum) {
		// The request runs on a new thread, so this method returns at once and userType changes
		// later, if at all.
		new Thread() {
			@Override
			public void run() {
				boolean monthly = false;
				String url = "http://mobile.voip.example:8899/user_type";
				HttpUtils http = new HttpUtils();
				String[] names = { "phone", "sign" };
				// Signed like buildFindPassword: the phone number followed by the sign key.
				String tmpStr = phoneNum + UserData.getInstance().getSign_key();
				String sign = MD5.toMD5(tmpStr);
				String[] values = { phoneNum, sign };
				// names and values are parallel arrays of request fields. A null result skips the
				// update and leaves userType unchanged.
				String result = http.getJson(url, names, values, 0);
				if (result != null) {
					try {
						JSONObject json = new JSONObject(result);
						// optInt returns 0 for a missing or non-numeric "type", so any value other
						// than 1 saves false. For example, {"type":2} stores false.
						int type = json.optInt("type");
						if (type == 1) {
							monthly = true;
						}
						// setUserType also persists the value. A JSONException skips this line and
						// keeps the old value.
						UserData.getInstance().setUserType(monthly);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}.start();
	}
}
