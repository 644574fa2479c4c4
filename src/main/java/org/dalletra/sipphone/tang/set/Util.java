/*
 * Reports true for null or empty text; whitespace-only strings count as non-empty.
 */
package org.dalletra.sipphone.tang.set;

public class Util {
	public static boolean isNull(String t){
		if(t == null || t.equals("")){
			return true;
		}
		return false;
	}
}
