/*
 * Keeps an in-memory list of phone contacts in one eager singleton, plus a derived Object[] view
 * of it. Common.getContactAbc rebuilds that view after every change, and the attached
 * ContactsFragment is then told through changeData. setContext must be called before setContact,
 * which pages rows out of the contacts provider. Insert, update and remove then edit the list,
 * some on background threads, all under the instance lock. Sort keys for edited or freshly read
 * contacts come from the first character of the name.
 */
package org.dalletra.sipphone.tang.db;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import net.sourceforge.pinyin4j.PinyinHelper;

import org.dalletra.sipphone.Contact;
import org.dalletra.sipphone.ContactsFragment;
import org.dalletra.sipphone.compatibility.ApiFivePlus;
import org.dalletra.sipphone.compatibility.Compatibility;

@SuppressLint("DefaultLocale")
public class ContactDB {
	
	/**
	 * Values stored in updateMode; the mutators set INSERT or UPDATE_DELETE, and nothing here
	 * resets it to SELETE.
	 */
	public static final int SELETE = 0;
	public static final int INSERT = 1;
	public static final int UPDATE_DELETE = 2;
	
	/**
	 * Both patterns are only applied to a one-character initial, so matches() tests that single
	 * character for a digit or a Latin letter.
	 */
	private static String reg_num = "^[0-9]$";
	private static String reg_word = "^[a-zA-Z]";

	private static ContactDB db = new ContactDB();
	
	private ContactsFragment contactsFragment;
	private Context context;
	/**
	 * The empty default built in getAllOb uses slot 0 for a List<String>, slot 1 for a
	 * Map<String,Integer> and slot 2 for a List<Contact>.
	 */
	private Object[] allOb = null;
	private Object[] sipOb = null;
	
	private List<Contact> all = new LinkedList<Contact>();
	
	public static synchronized ContactDB Instance(){
		return db;
	}
	
	private int updateMode = 0;
	
	/**
	 * restart turns true once a paged load hits an empty page; retake makes the next setContact
	 * discard the list instead of loading.
	 */
	private boolean restart = false;
	private boolean retake = false;
	private Common comm = new Common();
	
	private ContactDB(){}
	
	public void setAllDB(){
		allOb = comm.getContactAbc(all);
	}
	
	
	public void setSipDB(){
		
	}
	
	public int getUpdateMode() {
		return updateMode;
	}

	public void setUpdateMode(int updateMode) {
		this.updateMode = updateMode;
	}
	
	

	/**
	 * Returns an empty three-slot structure until the first setAllDB, so callers can index it
	 * before any load.
	 */
	public Object[] getAllOb() {
		if (allOb == null) {
			allOb = new Object[3];
			List<String> list = new LinkedList<String>();
			allOb[0] = list;
			Map<String, Integer> ints = new HashMap<String, Integer>();
			allOb[1] = ints;
			List<Contact> lists = new LinkedList<Contact>();
			allOb[2] = lists;
		}
		return allOb;
	}

	public Object[] getSipOb() {
		if (sipOb == null) {
			sipOb = new Object[3];
			List<String> list = new ArrayList<String>();
			sipOb[0] = list;
			Map<String, Integer> ints = new HashMap<String, Integer>();
			sipOb[1] = ints;
			List<Contact> lists = new ArrayList<Contact>();
			sipOb[2] = lists;
		}
		return sipOb;
	}
	
	/**
	 * Requests a discard only while no load has finished; if the last page already came back
	 * empty, restart is true and retake stays false.
	 */
	public void setRetake(){
		this.retake = !this.restart;
	}
	
	
	/**
	 * Loads one page, keeps rows that have both a name and a number, republishes, then recurses
	 * for the next 100 rows. For example, start 0 and count 50 read rows 0-49, then 50-149, then
	 * 150-249, until a page is empty. Recursion depth grows with the contact count. Does nothing
	 * until setContext has been called.
	 */
	public synchronized void setContact(final int start, final int count){
		if(context == null ){
			return;
		}else if(retake){
			all = new ArrayList<Contact>();
			retake = false;
		}else{
			if(restart) restart = false;
			Cursor cursor = ApiFivePlus.getContactsCursor(context.getContentResolver(), start, count, 0);
			if(cursor != null && cursor.getCount() != 0){
				for (int i = 0; i < cursor.getCount(); i++) {
					Contact contact = Compatibility.getContact(context.getContentResolver(), cursor, i);
					if (contact.name == null || "".equals(contact.name)) {
						continue;
					}
					if (contact.num == null || "".equals(contact.num)) {
						continue;
					}
					all.add(contact);
				}
				setAllDB();
				cursor.close();
				if(contactsFragment != null)
					contactsFragment.changeData();
				// The lock is reentrant, so this recursive call runs on the same thread while the
				// outer call still holds it.
				setContact(start + count, 100);
			}else{
				if(cursor != null) cursor.close();
				// A null or empty cursor ends the chain and marks the load finished.
				restart = true;
			}
		}
		
	}
	

	public void setContext(Context context) {
		this.context = context;
	}

	public void setContactsFragment(ContactsFragment contactsFragment) {
		this.contactsFragment = contactsFragment;
	}

	public synchronized void setAllNull(){
		setRetake();
		all = new ArrayList<Contact>();
		setAllDB();
		if(contactsFragment != null)
			contactsFragment.changeData();
	}
	

	/**
	 * Linear search for an exact number match. Returns num itself when no contact has it, so
	 * callers can show the result directly. num must be non-null once the list has entries.
	 */
	public synchronized String getName(String num) {
		if(all != null && all.size() != 0){
			int count = all.size();
			for (int i = 0; i < all.size() && i < count ; i++) {
				Contact c = all.get(i);
				if(c != null){
					if(num.equals(c.num)){
						return c.name;
					}
				}
			}
		}
		return num;
	}

	/**
	 * Adds on a new thread so the caller doesn't wait for the lock, and notifies the fragment
	 * outside the lock. A contact without a number is dropped, though updateMode is still set.
	 */
	public void insertContact(final Contact newContact) {
		updateMode = INSERT;
		if(newContact.num == null || "".equals(newContact.num)) return;
		new Thread(){
			public void run(){
				synchronized (ContactDB.this) {
					all.add(newContact);
					setAllDB();
				}
				if (contactsFragment != null) {
					contactsFragment.changeData();
				}
			}
		}.start();
	}
	
	
	/**
	 * Replaces oldContact in place, found through equals. If the new data lacks a name or number,
	 * the old contact is removed instead, asynchronously. An oldContact that is not in the list
	 * leaves everything unchanged.
	 */
	public synchronized void updateContact(Contact oldContact, Contact newContact){
		updateMode = UPDATE_DELETE;
		int index = 0;
		if(newContact.num == null || "".equals(newContact.num) || newContact.name == null || "".equals(newContact.name)){
			removeContact(oldContact);
		}else{
			index = all.indexOf(oldContact);
			if(index < 0 || index > all.size())
				return;
			// Sort key from the first character: "7..." gives "@" and "zhang" gives "Z". Other
			// characters use the first letter of their first pinyin reading, and any failure
			// there, such as no reading, gives "@".
			String initial = newContact.name.substring(0, 1);
			if(initial.matches(reg_num)){
				newContact.sort_key = "@";
			}else if(initial.matches(reg_word)){
				newContact.sort_key = initial.toUpperCase();
			}else{
				try {
					newContact.sort_key = PinyinHelper.toHanyuPinyinStringArray(initial.charAt(0))[0].substring(0, 1).toUpperCase();
				} catch (Exception e) {
					newContact.sort_key = "@";
				}
			}
			all.set(index, newContact);
			setAllDB();
			if(contactsFragment != null)
				contactsFragment.changeData();
		}
		
	}
	
	/**
	 * Runs on a new thread and removes the first element equal to oldcontact; a missing one leaves
	 * the list as it is but still republishes.
	 */
	public void removeContact(final Contact oldcontact) {
		updateMode = UPDATE_DELETE;
		new Thread(){
			public void run(){
				synchronized (ContactDB.this) {
					all.remove(oldcontact);
					setAllDB();
				}
				if (contactsFragment != null)
					contactsFragment.changeData();
			}
		}.start();
		
	}

	/**
	 * Synchronous removal by position; an index outside the list throws from List.remove.
	 */
	public synchronized void removeContact(int index) {
		updateMode = UPDATE_DELETE;
		all.remove(index);
		setAllDB();
		if (contactsFragment != null)
			contactsFragment.changeData();
	}

	@SuppressLint("DefaultLocale")
	public Contact getContact(ContentResolver resolver) {
		Contact bean = new Contact();
		Cursor cursor = resolver.query(
				ContactsContract.Data.CONTENT_URI,
				new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER,
						ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME },
				"("
						+ ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME
						+ " IS NOT NULL) AND ("
						+ ContactsContract.Data.MIMETYPE
						+ " = 'vnd.android.cursor.item/phone_v2')",
				null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " DESC LIMIT 1");
		if (cursor.moveToFirst()) {
			bean.id = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
			bean.num = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
			bean.name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
			String initial = bean.name.substring(0, 1);
			if(initial.matches(reg_num)){
				bean.sort_key = "@";
			}else if(initial.matches(reg_word)){
				bean.sort_key = initial.toUpperCase();
			}else{
				try {
					bean.sort_key = PinyinHelper.toHanyuPinyinStringArray(initial.charAt(0))[0].substring(0, 1).toUpperCase();
				} catch (Exception e) {
					bean.sort_key = "@";
				}
			}
		}
		cursor.close();
		return bean;
	}

	/**
	 * Reads the first data row of the given raw contact. No MIME type filter or sort order is
	 * applied, so the provider decides which row comes first.
	 */
	public Contact getContact(ContentResolver resolver, String rawContactId) {
		Contact bean = new Contact();
		Cursor cursor = resolver.query(ContactsContract.Data.CONTENT_URI,
				new String[] {ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.Data.RAW_CONTACT_ID,  ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME },
				"  " +ContactsContract.Data.RAW_CONTACT_ID + " = ?",
				new String[] { rawContactId }, null);
		if (cursor.moveToFirst()) {
			bean.id = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.RAW_CONTACT_ID));
			bean.num = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
			bean.name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
			String initial = bean.name.substring(0, 1);
			if(initial.matches(reg_num)){
				bean.sort_key = "@";
			}else if(initial.matches(reg_word)){
				bean.sort_key = initial.toUpperCase();
			}else{
				try {
					bean.sort_key = PinyinHelper.toHanyuPinyinStringArray(initial.charAt(0))[0].substring(0, 1).toUpperCase();
				} catch (Exception e) {
					bean.sort_key = "@";
				}
			}
		}
		cursor.close();
		return bean;
	}

	/**
	 * If getContact finds no row, the contact has no number and insertContact skips it.
	 */
	public void insertTopOne(Context context) {
		insertContact(getContact(context.getContentResolver()));
	}
	
	
	
}
