// Stand-in for the SIP core library's LinphoneCore (stubs/: not the real SDK): it keeps what it is given and has no calls of its own.
package org.linphone.core;

import java.util.ArrayList;
import java.util.List;

public class LinphoneCore {
	private List<LinphoneAuthInfo> authInfos = new ArrayList<LinphoneAuthInfo>();
	private List<LinphoneProxyConfig> proxyConfigs = new ArrayList<LinphoneProxyConfig>();
	private List<LinphoneCallLog> callLogs = new ArrayList<LinphoneCallLog>();
	private LinphoneProxyConfig defaultProxyConfig;
	private boolean networkReachable;
	private boolean echoCancellation;
	private int pauseCount;

	LinphoneCore() {
	}

	public synchronized void addAuthInfo(LinphoneAuthInfo info) {
		authInfos.add(info);
	}

	public synchronized void clearAuthInfos() {
		authInfos.clear();
	}

	public synchronized void addProxyConfig(LinphoneProxyConfig cfg) {
		proxyConfigs.add(cfg);
	}

	public synchronized void clearProxyConfigs() {
		proxyConfigs.clear();
		defaultProxyConfig = null;
	}

	public synchronized void setDefaultProxyConfig(LinphoneProxyConfig cfg) {
		defaultProxyConfig = cfg;
	}

	public synchronized LinphoneProxyConfig getDefaultProxyConfig() {
		return defaultProxyConfig;
	}

	public synchronized void setNetworkReachable(boolean reachable) {
		networkReachable = reachable;
	}

	public synchronized boolean isNetworkReachable() {
		return networkReachable;
	}

	/**
	 * Only counts the calls, for getPauseCount to read back; the library instead pauses each call
	 * in progress.
	 */
	public synchronized void pauseAllCalls() {
		pauseCount++;
	}

	public synchronized int getPauseCount() {
		return pauseCount;
	}

	public synchronized void enableEchoCancellation(boolean enable) {
		echoCancellation = enable;
	}

	public synchronized void addCallLog(LinphoneCallLog log) {
		callLogs.add(log);
	}

	public synchronized LinphoneCallLog[] getCallLogs() {
		return callLogs.toArray(new LinphoneCallLog[0]);
	}

	public synchronized void removeCallLog(LinphoneCallLog log) {
		callLogs.remove(log);
	}
}
