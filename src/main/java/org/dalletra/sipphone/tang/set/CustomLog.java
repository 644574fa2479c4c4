/*
 * Wraps android.util.Log behind two static switches: SHOW_LOG gates the verbose, debug, info and
 * warning methods, and SHOW_LOG_ERROR gates every error method. Overloads without a tag log under
 * LOGTAG, except e(String, Exception), which always uses the tag "Catch". Both switches start
 * false, so nothing is written until some code sets them.
 */
package org.dalletra.sipphone.tang.set;

import android.util.Log;

/**
 * 备注：自定义日志输出方式
 */
public class CustomLog {
	public static final String LOGTAG = "SipPhone";   
    //是否显示日志，版本最终发布时应设置为false;  
	public static boolean SHOW_LOG = false; 
	/**
	 * Kept apart from SHOW_LOG so errors can be turned on alone; since both flags are public and
	 * non-final, a change at run time takes effect on the next call.
	 */
	public static boolean SHOW_LOG_ERROR = false;	
  
    /**  
     * 输出	"V"信息 
     * @param logMe 输出信息
     */ 
    public static void v(String logMe) {  
        if (SHOW_LOG)  
            Log.v(LOGTAG, logMe);  
    }  
  
    /**  
     * 输出	"D"信息 
     * @param logMe 输出信息
     */ 
    public static void d(String logMe ) {  
        if (SHOW_LOG)  
            Log.d(LOGTAG, logMe );  
    }
    /**  
     * 输出	"D"信息 
     * @param logTAG TAG 名称
     * @param logMe 输出信息
     */ 
    public static void d(String logTAG,String logMe ) {  
        if (SHOW_LOG)  
            Log.d(logTAG, logMe );  
    }  
    
    /**  
     * 输出	"I"信息 
     * @param logMe 输出信息
     */ 
    public static void i(String logMe) {  
        if (SHOW_LOG)  
            Log.i(LOGTAG, logMe);  
    }  
    
    /**  
     * 输出	"E"信息 
     * @param logMe 输出信息
     */ 
    public static void e(String logMe) {  
        if (SHOW_LOG_ERROR)  
            Log.e(LOGTAG, logMe);  
    }  
  
    /**  
     * 输出	"W"信息 
     * @param logMe 输出信息
     */ 
    public static void w(String logMe) {  
        if (SHOW_LOG)  
            Log.w(LOGTAG, logMe);  
    }  
  
    /**  
     * 输出	"E"异常 
     * @param logMe 输出信息
     * @param ex 异常
     */ 
    public static void e(String logMe ,Exception ex) {  
        // Passing the exception lets Log.e append its stack trace; the tag here is fixed to
        // "Catch", not LOGTAG.
        if (SHOW_LOG_ERROR)  
            Log.e("Catch", logMe ,ex);  
    }  
    
    /**  
     * 输出	"v"信息 调用者传入tag名称。
     * @param tag TAG 名称
     * @param logMe 输出信息
     */ 
    public static void v(String tag , String logMe) {  
        if (SHOW_LOG)  
            Log.v(tag, logMe);  
    } 
    /**  
     * 输出	"i"信息 调用者传入tag名称。
     * @param tag TAG 名称
     * @param logMe 输出信息
     */ 
    public static void i(String tag , String logMe) {  
        if (SHOW_LOG)  
            Log.i(tag, logMe);  
    } 
    /**  
     * 输出	"E"信息 调用者传入tag名称。
     * @param tag TAG 名称
     * @param logMe 输出信息
     */ 
    public static void e(String tag , String logMe) {  
        // Misc.getData calls this overload with the tag "Catch", so its read errors appear only
        // when SHOW_LOG_ERROR is true.
        if (SHOW_LOG_ERROR)  
            Log.e(tag, logMe);  
    }  
    
    /**  
     * 输出	"E"异常 调用者传入tag名称。
     * @param tag TAG 名称
     * @param logMe 输出信息
     * @param ex 异常
     */ 
    public static void e(String tag,String logMe ,Exception ex) {  
        if (SHOW_LOG_ERROR)  
            Log.e(tag, logMe ,ex);  
    }  
    
    /**  
     * 输出	"w"信息 调用者传入tag名称。
     * @param tag TAG 名称
     * @param logMe 输出信息
     */ 
    public static void w(String tag , String logMe) {  
        if (SHOW_LOG)  
            Log.w(tag, logMe);  
    }
    
    
}
