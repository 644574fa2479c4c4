package org.dalletra.sipphone;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreFactory;
import org.linphone.core.LinphoneProxyConfig;

/**
 * Owns the SIP core; created and destroyed by LinphoneService.
 */
public class LinphoneManager {

	/** The SIP domain of the call service's accounts. */
	private static final String DOMAIN = "sip.voip.example";

	private static LinphoneManager instance;
	private static boolean sGsmIdle = true;
	private Context mServiceContext;
	private SharedPreferences mPref;
	private LinphoneCore mLc;

	private LinphoneManager(Context c) {
		mServiceContext = c;
		mPref = PreferenceManager.getDefaultSharedPreferences(c);
		mLc = LinphoneCoreFactory.instance().createLinphoneCore();
	}

	public static synchronized void createAndStart(Context c) {
		instance = new LinphoneManager(c);
		instance.initFromConf();
		instance.connectivityChanged((ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE), false);
	}

	public static synchronized void destroy() {
		instance = null;
	}

	public static synchronized LinphoneManager getInstance() {
		return instance;
	}

	public static boolean isInstanciated() {
		return instance != null;
	}

	public static synchronized LinphoneCore getLc() {
		return instance.mLc;
	}

	public static void setGsmIdle(boolean gsmIdle) {
		sGsmIdle = gsmIdle;
	}

	public void connectivityChanged(ConnectivityManager cm, boolean noConnectivity) {
		NetworkInfo info = cm.getActiveNetworkInfo();
		mLc.setNetworkReachable(!noConnectivity && info != null && info.isConnected());
	}

	/**
	 * Makes the SIP account "sip:<username>@DOMAIN" from the saved username and password, as the
	 * only and default one.
	 */
	public void initFromConf() {
		String username = mPref.getString(mServiceContext.getString(R.string.pref_username_key), "");
		String password = mPref.getString(mServiceContext.getString(R.string.pref_passwd_key), "");
		mLc.clearProxyConfigs();
		mLc.clearAuthInfos();
		if (username.length() == 0)
			return;
		LinphoneCoreFactory factory = LinphoneCoreFactory.instance();
		mLc.addAuthInfo(factory.createAuthInfo(username, password, null));
		LinphoneProxyConfig proxy = factory.createProxyConfig("sip:" + username + "@" + DOMAIN, "sip:" + DOMAIN);
		mLc.addProxyConfig(proxy);
		mLc.setDefaultProxyConfig(proxy);
	}
}
