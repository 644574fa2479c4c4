/*
 * Sends a registration or re-login request to the server's registration address and returns the
 * raw response text from HttpUtils.getJson. The three-argument HttpReg builds parallel key and
 * value arrays. The one-argument form loads the stored credentials and delegates to it.
 */
package org.dalletra.sipphone.tang.set.source;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import org.dalletra.sipphone.R;
import org.dalletra.sipphone.tang.db.Common;
import org.dalletra.sipphone.tang.set.CustomLog;
import org.dalletra.sipphone.tang.set.HttpUtils;
import org.dalletra.sipphone.tang.set.MD5;
import org.dalletra.sipphone.tang.set.Misc;

public class Reg {
	@SuppressLint("NewApi")
	// 第一次注册
	public String HttpReg(Context context, String phonenumber, String pwd) {
		HttpUtils http = new HttpUtils();
		String phoneKey = context.getString(R.string.setting_reg_phone);
		String pwdKey = context.getString(R.string.setting_reg_pwd);
		String agentIdKey = context.getString(R.string.setting_reg_agent_id);
		String versionKey = context.getString(R.string.setting_reg_v);
		String platformKey = context.getString(R.string.setting_reg_pv);
		String signKey = context.getString(R.string.setting_reg_sign);


		// Stays null if the package lookup fails, and in that case the version value passed on is
		// null.
		String thisVersion = null;
		PackageManager pm = context.getPackageManager();
		PackageInfo packageInfo;
		try {
			packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
			thisVersion = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			CustomLog.e("Catch",e);
		}
		
		
		// Keys and values are matched by position, so both arrays must keep the same order and
		// length (six each).
		String[] key = new String[] { phoneKey,  pwdKey, agentIdKey, versionKey, platformKey,signKey};
		// The password goes through Misc.cryptDataByPwd, and the agent id is read from the raw
		// aicall resource under the same key string used as its request name. The sign is the MD5
		// of the phone number joined with a fixed suffix.
		String[] value = new String[] { phonenumber,
				Misc.cryptDataByPwd(pwd),
				Common.getValueForPro(context.getResources().openRawResource(R.raw.aicall),
						context.getString(R.string.setting_reg_agent_id)),
				thisVersion,
				"android",
				MD5.toMD5(phonenumber+"SIGN_SALT_PLACEHOLDER")};
		return http.getJson("http://api.voip-service.example:8899" + "/reg", key, value, 1);
	}

	// 重新登录
	public String HttpReg(Context context) {
		SharedPreferences share = PreferenceManager
				.getDefaultSharedPreferences(context);
		String num = share.getString(
				context.getResources().getString(
						R.string.pref_username_key), "");
		String pwd = share.getString(
				context.getResources().getString(
						R.string.pref_passwd_key), "");
		// The stored password is MD5-hashed here, so on re-login the value reaching cryptDataByPwd
		// is the hash, not the plain text. Missing preferences give empty strings for both the
		// number and the password.
		pwd = MD5.toMD5(pwd);

		return HttpReg(context, num, pwd);
	}

}
