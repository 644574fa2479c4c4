/*
 * Static checks against ConnectivityManager's active network: whether any exists, whether it is a
 * connected mobile network, or whether it is a connected Wi-Fi network. Each call fetches the
 * service afresh, and the class keeps no state.
 */
package org.dalletra.sipphone.tang.set.source;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetWorkUtils {

	/**
	 * 判断网络是否可用
	 * */
	public static boolean isNetWorkAvailable(Context context) {
		ConnectivityManager conn = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkINfo = conn.getActiveNetworkInfo();
		// True whenever an active network info exists, even one not yet in the CONNECTED state.
		return networkINfo != null;
	}

	/**
	 * 判断Gprs是否可用
	 * */
	@SuppressLint("DefaultLocale")
	public static boolean isGprsAvailable(Context context) {
		ConnectivityManager conn = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkINfo = conn.getActiveNetworkInfo();

		// A match on either the upper-cased type name "MOBILE" or the TYPE_MOBILE constant is
		// enough.
		return networkINfo != null
				&& networkINfo.getState() == NetworkInfo.State.CONNECTED
				&& (networkINfo.getTypeName().toUpperCase().equals("MOBILE") || networkINfo
						.getType() == ConnectivityManager.TYPE_MOBILE);
	}

	/**
	 * 判断WIFI是否可用
	 * */
	@SuppressLint("DefaultLocale")
	public static boolean isWifiAvailable(Context context) {
		ConnectivityManager conn = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkINfo = conn.getActiveNetworkInfo();

		// Only the active network is checked, so a Wi-Fi link that is not the active network gives
		// false.
		return networkINfo != null
				&& networkINfo.getState() == NetworkInfo.State.CONNECTED
				&& (networkINfo.getTypeName().toUpperCase().equals("WIFI") || networkINfo
						.getType() == ConnectivityManager.TYPE_WIFI);
	}
}
