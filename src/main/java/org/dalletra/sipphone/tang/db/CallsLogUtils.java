/*
 * Holds one process-wide call-log list behind a single eagerly created instance. setCallsLogs
 * stores the caller's list itself, and getCallsLogs puts a fresh empty list in place when null was
 * stored.
 */
package org.dalletra.sipphone.tang.db;

import java.util.LinkedList;

/**
 * 保存通话记录的工具类
 *
 */
public class CallsLogUtils  {
    
    static CallsLogUtils logs = new CallsLogUtils();
    
    /**
     * Static, so every caller of instance() reads and replaces the same list.
     */
    private static LinkedList<ContactBean> list = new LinkedList<ContactBean>();
    
    private CallsLogUtils(){
        
    }
    
    public synchronized static CallsLogUtils instance(){
        return logs;
    }
    
    public void setCallsLogs(LinkedList<ContactBean> callsLogs){
        list = callsLogs;
    }
    
    public LinkedList<ContactBean> getCallsLogs(){
        
        if(list == null){
            
            list = new LinkedList<ContactBean>();
        }
        
        return list;
    }
}
