// Stand-in for Weibo's share SDK WeiboException (stubs/: not the real SDK).
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {
}
