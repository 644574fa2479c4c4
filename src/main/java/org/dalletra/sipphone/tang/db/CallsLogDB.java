/*
 * Reads and writes the device call log and looks up contacts, always through the context's
 * resolver and never through this object. getCallsLog queries call-log rows newest first and folds
 * them into one ContactBean per number, each holding a MyCallsLog per call; getMissLogs and
 * getAllCallsLog are fixed filters over it. getContact, queryName and queryNumber read the
 * ContactsContract Data table, while insert and delete change call-log rows. The provider hooks
 * this class inherits are overridden to throw, so the object cannot serve as a resolver itself.
 */
package org.dalletra.sipphone.tang.db;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.IContentProvider;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * 通话记录数据操作类
 */
public class CallsLogDB extends ContentResolver{

	private String TAG = "CallsLogDB";

	/**
	 * Source of the content resolver used by every query, insert and delete here.
	 */
	private Context context;

	/**
	 * 构造方法
	 * 
	 * @param context
	 *            上下文
	 */
	public CallsLogDB(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * 按条件获取通话记录，按号码分组
	 * 
	 * @return 通话记录
	 */
	public synchronized LinkedList<ContactBean> getCallsLog(String seletion,
			String[] selectionArgs) {

		ContentResolver resolver = context.getContentResolver();
		Uri uri = CallLog.Calls.CONTENT_URI;
		String columns[] = { "_id", "number", "name", "date", "duration",
				"type" };
		// Sorting by date DESC makes the first row seen for each number the newest one, so a
		// group's name comes from that call.
		Cursor cursor = resolver.query(uri, columns, seletion, selectionArgs,
				"date DESC");

		LinkedList<ContactBean> listCallsLog = new LinkedList<ContactBean>();
		Map<String, ContactBean> dataMap = new HashMap<String, ContactBean>();
		String name;
		String number;
		long date;
		long duration;
		int type;
		int id;
		MyCallsLog callLog;
		while (cursor.moveToNext()) {

			number = cursor.getString(cursor.getColumnIndex("number"));
			callLog = new MyCallsLog();
			name = cursor.getString(cursor.getColumnIndex("name"));
			// An empty or missing cached name falls back to the number so every group has a
			// display label.
			if (name == null || "".equals(name)) {
				name = cursor.getString(cursor.getColumnIndex("number"));
			}
			// A missing date becomes 0, which getDate formats as the epoch instant.
			if (cursor.getString(cursor.getColumnIndex("date")) == null) {

				date = 0;
			} else {
				date = Long.parseLong(cursor
						.getString(cursor.getColumnIndex("date")));
			}
			if (cursor.getString(cursor.getColumnIndex("duration")) == null) {

				duration = 0;
			} else {
				duration = Long.parseLong(cursor.getString(cursor
						.getColumnIndex("duration")));
			}

			id = cursor.getInt(cursor.getColumnIndex("_id"));
			type = cursor.getInt(cursor.getColumnIndex("type"));
			// date is milliseconds and duration seconds; a duration of 75 is stored as "00:01:15".
			callLog = new MyCallsLog(id, number, Common.getDate(date),
					Common.getTime(duration), name, type);
			String key = number;
			// Rows whose number is "-1" are all grouped under the one label key instead of under
			// "-1".
			if ("-1".equals(key)) {

				key = "未知号码";
			} else if ("-2".equals(name)) {

				name = "未知号码";
			}

			// The first row for a key creates the group and fixes its name and number; later rows
			// only append their call.
			if (dataMap.get(key) == null) {
				ContactBean group = new ContactBean();
				if ("-1".equals(name)) {
					name = "未知号码";
				} else if ("-2".equals(name)) {
					name = "未知号码";
				}
				group.contactName = name;
				group.contactNumber = key;
				group.list.add(callLog);
				dataMap.put(key, group);
				listCallsLog.add(group);
			} else {
				ContactBean group = dataMap.get(key);
				group.list.add(callLog);
				listCallsLog.set(listCallsLog.indexOf(group),
						group);
				dataMap.put(key, group);
			}

		}

		cursor.close();
		return listCallsLog;

	}


	/**
	 * 根据号码获取联系人
	 * 
	 * @param phoneNumber
	 *            号码
	 * @return 联系人对象
	 */
	public ContactBean getContact(String phoneNumber) {

		// Defaults name and number to the given number, so a number with no matching contact still
		// yields a usable bean.
		ContactBean contact = new ContactBean();
		contact.contactName = phoneNumber;
		contact.contactNumber = phoneNumber;

		ContentResolver resolver = context.getContentResolver();
		// The filter is on data1 alone, whatever the mimetype; the loop then takes the first row
		// whose data1 equals the number exactly.
		Cursor phone = resolver.query(
				ContactsContract.Data.CONTENT_URI,
				new String[] { "data1", "contact_id", "mimetype",
						"display_name", "photo_id" }, " data1 = ?",
				new String[] { phoneNumber }, null);

		while (phone.moveToNext()) {
			String number = phone.getString(phone.getColumnIndex("data1"));
			if (phoneNumber.equals(number)) {
				contact.contactId = phone.getString(phone
						.getColumnIndex("contact_id"));
				contact.contactName = phone.getString(phone
						.getColumnIndex("display_name"));
				contact.contactPhotoId = phone.getString(phone
						.getColumnIndex("photo_id"));
				break;
			}
		}
		phone.close();
		return contact;
	}




	/**
	 * Returns the given number when the contact id has no structured-name row; otherwise the first
	 * such row's DATA1.
	 */
	public String queryName(String id, String number) {
		String name = number;
		Cursor cursor = context.getContentResolver().query(
				ContactsContract.Data.CONTENT_URI,
				new String[] { ContactsContract.Data.DATA1 },
				ContactsContract.Data.MIMETYPE
						+ " = 'vnd.android.cursor.item/name' and "
						+ ContactsContract.Data.CONTACT_ID + " = ?",
				new String[] { id }, null);
		if (cursor.moveToFirst()) {
			name = cursor.getString(0);
		}
		cursor.close();
		return name;

	}

	/**
	 * Returns null when the contact id has no phone row, and only the first phone number when it
	 * has several.
	 */
	public String queryNumber(String id) {
		String number = null;
		Cursor cursor = context.getContentResolver().query(
				ContactsContract.Data.CONTENT_URI,
				new String[] { ContactsContract.Data.DATA1 },
				ContactsContract.Data.MIMETYPE
						+ " = 'vnd.android.cursor.item/phone_v2' and "
						+ ContactsContract.Data.CONTACT_ID + " = ?",
				new String[] { id }, null);
		if (cursor.moveToFirst()) {
			number = cursor.getString(0);
		}
		cursor.close();
		return number;
	}

	/**
	 * 添加通话记录
	 */
	public long insert(String[] column, String values[]) {
		boolean inserted = false;
		ContentValues content = new ContentValues();
		for (int i = 0; i < values.length; i++) {

			// These call-log columns are numeric; a value that is not a whole number throws
			// NumberFormatException here, before the try block.
			if ("date".equals(column[i]) || "duration".equals(column[i])
					|| "type".equals(column[i])
					|| "numbertype".equals(column[i])) {
				content.put(column[i], Long.parseLong(values[i]));
			} else {
				content.put(column[i], values[i]);
			}
		}
		Uri uri = null;
		// A failed insert is caught and logged, leaving uri null so the method returns -1.
		try {
			uri = context.getContentResolver().insert(
					CallLog.Calls.CONTENT_URI, content);
			inserted = uri != null;
		} catch (Exception e) {
			e.printStackTrace();
		}

		// -1 when the row was not added, as App checks before dropping the SIP core's log.
		return inserted ? ContentUris.parseId(uri) : -1;
	}

	/**
	 * 更具条件删除通话记录
	 */
	public long delete(String where, String conditions[]) {
		ContentResolver resolver = context.getContentResolver();
		// Returns the number of rows removed; a null where clause matches every call-log row.
		return resolver.delete(CallLog.Calls.CONTENT_URI, where, conditions);
	}

	public LinkedList<ContactBean> getMissLogs() {
		// Matches only rows whose type is the missed-call constant, grouped the same way as all
		// calls.
		return getCallsLog(CallLog.Calls.TYPE + " = ?",
				new String[] { String.valueOf(CallLog.Calls.MISSED_TYPE) });
	}

	public LinkedList<ContactBean> getAllCallsLog() {

		return getCallsLog(null, null);
	}

	/**
	 * uri must be a contact URI; when the contact has no photo the stream is null and the close is
	 * skipped.
	 */
	public Bitmap getPic(String uri) {

		Uri contactUri = Uri.parse(uri);
		InputStream is = ContactsContract.Contacts.openContactPhotoInputStream(
				context.getContentResolver(), contactUri);
		Bitmap bitmap = BitmapFactory.decodeStream(is);
		if (is != null) {
			try {
				is.close();
			} catch (IOException e) {
			}
		}

		return bitmap;
	}

	/**
	 * Each provider hook throws AbstractMethodError, so any path that asks this object itself for
	 * a provider fails.
	 */
	@Override
	protected IContentProvider acquireProvider(Context context, String name) {
		throw new AbstractMethodError();
	}

	@Override
	protected IContentProvider acquireUnstableProvider(Context c, String name) {
		throw new AbstractMethodError();
	}

	@Override
	public boolean releaseProvider(IContentProvider icp) {
		throw new AbstractMethodError();
	}

	@Override
	public boolean releaseUnstableProvider(IContentProvider icp) {
		throw new AbstractMethodError();
	}

	@Override
	public void unstableProviderDied(IContentProvider icp) {
		throw new AbstractMethodError();
	}

}
