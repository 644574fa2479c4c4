/*
 * Regex checks on a password; every pattern uses *, so an empty string passes all three, and null
 * input throws.
 */
package org.dalletra.sipphone.tools;

public class PasswordTool {
	
	
	public static boolean isAllNumber(String password) {
		return password.matches("[0-9]*");
	}
	
	
	public static boolean isAllCase(String password) {
		return password.matches("[a-zA-Z]*");
	}
	
	public static boolean isLegal(String password) {
		return password.matches("[0-9a-zA-Z]*");
	}
	
}
