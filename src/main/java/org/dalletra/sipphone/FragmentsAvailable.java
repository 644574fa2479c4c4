package org.dalletra.sipphone;

/**
 * The fragments the main screen (LinphoneActivity) can show.
 */
public enum FragmentsAvailable {
	DIALER,
	CONTACTS,
	SETTINGS,
	SET_MES,
	SET_CHONGZHI,
	SET_CHONGZHIKA,
	SET_QUERY,
	SET_QUERY_HUADANG,
	SET_ALIPAY;
}
