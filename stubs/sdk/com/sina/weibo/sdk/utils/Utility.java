// Stand-in for Weibo's share SDK Utility (stubs/: not the real SDK).
package com.sina.weibo.sdk.utils;

import java.util.UUID;

public class Utility {
	public static String generateGUID() {
		return UUID.randomUUID().toString();
	}
}
