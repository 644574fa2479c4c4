/*
 * Lists the setup flow's screens, one constant per fragment step.
 */
package org.dalletra.sipphone.setup;

public enum SetupFragments {
	WELCOME,
	MENU,
	WIZARD,
	WIZARD_CONFIRM,
	LINPHONE_LOGIN,
	GENERIC_LOGIN,
	ECHO_CANCELLER_CALIBRATION;
}
