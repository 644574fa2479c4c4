/*
 * Static helpers used by the call-log and contact code. getDate and getTime turn the raw date and
 * duration read in CallsLogDB into display strings, getABC and getABC_1 refill shared static
 * letter lists, and getContactAbc sorts contacts by sort_key and records where each index group
 * starts. It also copies the raw aicall resource into a byte array and reads one key from a
 * properties stream.
 */
package org.dalletra.sipphone.tang.db;

import android.annotation.SuppressLint;
import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.dalletra.sipphone.Contact;
import org.dalletra.sipphone.R;

/**
 * 一些常有公共内容
 */
public class Common {

	public static final String SOCHANGE_ACTION = "ACTION_SOCHANGE";
	public static final String SOCHANGE_ACTION_SUCCESS = "SOCHANGE_ACTION_SUCCESS";

	public static final String SIGN_KEY = "&%&aicall$#$";

	public static final String SERVICE_PHONE_ACTION = "SERVICE_PHONE_ACTION";

	/**
	 * Matches exactly one digit, so "5" matches and "12" does not.
	 */
	public static final String reg_num = "^[0-9]$";

	public static List<String> abc_list = new ArrayList<String>();
	public static List<String> abc_list_1 = new ArrayList<String>();

	/**
	 * One shared formatter in the default locale; "E" is the short day name, followed by month-day
	 * and 24-hour time.
	 */
	static SimpleDateFormat format = new SimpleDateFormat("E  MM-dd HH:mm:ss");

	/**
	 * 日期转换
	 */
	@SuppressLint("SimpleDateFormat")
	public static String getDate(long millis) {
		// millis is milliseconds since the epoch.
		return format.format(new Date(millis));
	}

	/**
	 * 时间转换
	 */
	@SuppressLint("SimpleDateFormat")
	public static String getTime(long seconds) {

		String hh = "00";
		String mm = "00";
		String ss = "00";
		Long s = 00L;
		Long m = 00L;
		Long h = 0L;
		s = seconds % 60;
		m = seconds / 60 % 60;
		h = seconds / 60 / 60;
		if (h == 0) {
			hh = "00";
		} else if (h > 0 && h < 10) {
			hh = "0" + h;
		} else {
			hh = "" + h;
		}

		if (m == 0) {
			mm = "00";
		} else if (m > 0 && m < 10) {
			mm = "0" + m;
		} else {
			mm = "" + m;
		}

		if (s == 0) {
			ss = "00";
		} else if (s > 0 && s < 10) {
			ss = "0" + s;
		} else {
			ss = "" + s;
		}
		return hh + ":" + mm + ":" + ss;
	}

	/**
	 * Each call refills the shared static list with "#" and the 26 letters.
	 */
	public static List<String> getABC() {

		String str = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
		// Clearing first stops repeated calls from growing the list; callers get the shared list,
		// which the next call clears and refills.
		abc_list.clear();
		for (int i = 0; i < str.length(); i++) {

			abc_list.add(str.substring(i, i + 1));
		}

		return abc_list;
	}

	/**
	 * Same as getABC but without "#", and an instance method filling its own shared list.
	 */
	public List<String> getABC_1() {

		String str = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
		abc_list_1.clear();
		for (int i = 0; i < str.length(); i++) {

			abc_list_1.add(str.substring(i, i + 1));
		}

		return abc_list_1;
	}

	/**
	 * 比较通讯录信息
	 * 
	 */
	static class Comp implements Comparator {

		@Override
		public int compare(Object lhs, Object rhs) {

			String lhsKey = ((Contact) lhs).sort_key;
			String rhsKey = ((Contact) rhs).sort_key;

			return lhsKey.compareTo(rhsKey);
		}
	}

	/**
	 * 联系人数据转换
	 */
	@SuppressLint("DefaultLocale")
	public Object[] getContactAbc(List<Contact> contasts) {

		List<String> sortKeys = new LinkedList<String>();

		Map<String, Integer> map = new HashMap<String, Integer>();

		// Sorting a copy in an array leaves the caller's list in its own order.
		Contact contacts_array[] = new Contact[contasts.size()];

		for (int i = 0; i < contasts.size(); i++) {

			contacts_array[i] = contasts.get(i);
		}

		Arrays.sort(contacts_array, new Comp());

		List<Contact> list = null;

		int i = 0;
		String key;
		for (Contact contact : contacts_array) {

			sortKeys.add(contact.sort_key);

			if (contact.sort_key == null
					|| "@".equals(contact.sort_key)
					|| contact.sort_key.matches(Common.reg_num)) {

				key = "#";

			} else {

				key = contact.sort_key.toUpperCase();
			}

			// Only the first position for a key is kept, so each value is where that group begins
			// in the sorted list.
			if (!map.containsKey(key)) {

				map.put(key, i);
			}
			i++;

		}

		// Arrays.asList yields a fixed-size list backed by the sorted array.
		list = Arrays.asList(contacts_array);

		return new Object[] { sortKeys, map, list };

	}

	/**
	 * Returns null when fileUrl is null; otherwise reads the raw resource aicall byte by byte and
	 * returns its bytes.
	 */
	public byte[] getByteArrayFromFile(String fileUrl, Context context) {
		byte[] byteArrayData = null;
		if (fileUrl != null) {

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			InputStream is = context.getResources().openRawResource(
					R.raw.aicall);
			DataInputStream dis = null;

			try {

				if (is != null) {
					dis = new DataInputStream(is);
					// 将数据暂存于DataOutputStream dos中
					int ch = 0;
					while ((ch = dis.read()) != -1) {
						dos.writeByte((byte) ch);
					}
					// Set only after the whole stream is read, so a read error leaves the result
					// null.
					byteArrayData = baos.toByteArray();
				}
			} catch (Exception e) {
				if (dis != null) {
					try {
						dis.close();
					} catch (Exception exception) {
					}
				}
				if (dos != null) {
					try {
						dos.close();
					} catch (Exception exception) {
					}
				}
				if (baos != null) {
					try {
						baos.close();
					} catch (Exception exception) {
					}
				}
			} finally {
				if (dis != null) {
					try {
						dis.close();
					} catch (Exception exception) {
					}
				}
				if (dos != null) {
					try {
						dos.close();
					} catch (Exception exception) {
					}
				}
				if (baos != null) {
					try {
						baos.close();
					} catch (Exception exception) {
					}
				}
			}
		}

		return byteArrayData;
	}

	/**
	 * Returns null when the key is absent or loading fails; the stream is not closed here, so the
	 * caller keeps ownership of it.
	 */
	public static String getValueForPro(InputStream in, String key) {

		String value = null;
		Properties pro = new Properties();
		try {
			pro.load(in);
			value = pro.getProperty(key);
		} catch (IOException e) {
			e.printStackTrace();
		}

		return value;
	}

}
