/*
 * Static helpers for reading a stream fully into bytes, checking for digits only, giving memory
 * hints to the garbage collector, and applying the reversible character substitution used for
 * stored passwords.
 */
package org.dalletra.sipphone.tang.set;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Misc {
	
	public static byte[] getData(InputStream is,String encoding) throws IOException {
	if(is==null){
		return null;
	}
	ByteArrayOutputStream baos=new ByteArrayOutputStream();
	try{
		int count=0;
		byte[] buffer=new byte[4096];
		Misc.GcIfLowMemory();
		// Copies 4096-byte chunks until read returns -1; a null stream returns null before this
		// point.
		while((count=is.read(buffer))>=0){
			baos.write(buffer,0,count);
		}
		
		
		
	}catch(Exception e){
		CustomLog.e("Catch",e.toString());
		throw e;
	}
	byte[] data=null;
	data=baos.toByteArray();
	try{
		baos.close();
	}catch(Exception e){
		CustomLog.e("Catch",e.toString());
	}
	
	return data;
}
	//判断是否为数字
	public static boolean isNum(String str){
		// Null and empty strings give false; otherwise every char must be 0–9, so signs, spaces
		// and decimal points fail.
		boolean allDigits=str != null && str.length() > 0;
		char[] chars;
		if (str != null) {
			chars=str.toCharArray();
			int i=0;
			while (i < str.length()){
				if((chars[i] > '9') || (chars[i] < '0')){
					allDigits=false;
				}
				i++;
			}
		}
		
		return allDigits;
	}
	public static void GcIfLowMemory(){
		// Requests a collection only when less than 10240 bytes of the current heap are free.
		if(Runtime.getRuntime().freeMemory()<1024*10){
			System.gc();
			Runtime.getRuntime().freeMemory();
		}
	}
	public static void Gc(){
		System.gc();
		Runtime.getRuntime().freeMemory();
		
	}
	public static String getFreeMemory(){
		long freeKb=Runtime.getRuntime().freeMemory()/1024;
		return freeKb+"k";
	}
	
	//加密密码
	public static String cryptDataByPwd(String pwd) {
		if (pwd == null || pwd.length() == 0) {
			return null;
		}
		char[] encrypedData = new char[pwd.length()];
		int pwdSize = pwd.length();
		// Only the first 512 characters are mapped; the result keeps the full length, so any later
		// positions stay as char 0.
		if (pwdSize > 512) {
			pwdSize = 512;
		}
		int value = 0;
		for (int i = 0; i < pwdSize; i++) {
			value = pwd.charAt(i);
			// Letters flip case and mirror the alphabet (a→Z, b→Y, B→y), the digits 0–4 and 5–9
			// swap by 5, and other chars pass through unchanged; applying it twice returns the
			// input.
			if (value > 'a' - 1 && value < 'z' + 1) {
				value = value + ('A' - 'a');
				value = 'Z' - value + 'A';
			} else if (value > 'A' - 1 && value < 'Z' + 1) {
				value = value + ('a' - 'A');
				value = 'z' - value + 'a';
			} else if (value >= '0' && value <= '4') {
				value = value + 5;
			} else if (value >= '5' && value <= '9') {
				value = value - 5;
			}
			encrypedData[i] = (char) value;
		}
		return new String(encrypedData);
	}
}
