/*
 * Builds one list of name and number pairs from address-book contacts and call-log groups, and can
 * filter that list by part of a number. getAll puts every Contact into a map keyed by number and
 * then every ContactBean group, so a call-log entry with the same number replaces the contact's
 * entry. getCallInfor calls getAll and keeps the entries whose number contains the keyword.
 * Neither method sets uri.
 */
package org.dalletra.sipphone.tang.db;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.dalletra.sipphone.Contact;

public class CallInfor {
	
	public String name;
	public String num;
	public String uri;
	
	public CallInfor(){
		
	}

	public CallInfor(String name, String num, String uri) {
		super();
		this.name = name;
		this.num = num;
		this.uri = uri;
	}
	
	/**
	 * 通过关键词搜索
	 */
	public List<CallInfor> getCallInfor(List<Contact> contasts,LinkedList<ContactBean> contactbeans, String keyword) {
		
		List<CallInfor> listinfor = getAll(contasts, contactbeans);
		List<CallInfor> list = new ArrayList<CallInfor>();
		
		for(CallInfor infor : listinfor){
			// indexOf returns -1 when the keyword is absent, so this keeps any number containing
			// it anywhere; an empty keyword keeps every entry.
			if(infor.num.indexOf(keyword) > -1){
				list.add(infor);
			}
		}
		
		return list;
	}
	
	
	public List<CallInfor> getAll(List<Contact> contasts, LinkedList<ContactBean> contactbeans){
		Map<String,CallInfor> map = new HashMap<String, CallInfor>();
		List<CallInfor> list = new ArrayList<CallInfor>();
		
		for(Contact contast : contasts){
			CallInfor infor = new CallInfor();
			infor.name = contast.name;
			infor.num = contast.num;
			map.put(contast.num, infor);
		}
		
		for(ContactBean bean : contactbeans){
			CallInfor infor = new CallInfor();
			infor.name = bean.contactName;
			infor.num = bean.contactNumber;
			// A later put with an existing key overwrites, so for shared numbers the call-log name
			// wins; the returned order follows HashMap iteration, not input order.
			map.put(infor.num, infor);
		}
		
		for(Map.Entry<String, CallInfor> entry : map.entrySet()){
			list.add(entry.getValue());
		}
		return list;
	}
	
}
