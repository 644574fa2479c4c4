package org.dalletra.sipphone.compatibility;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;

public class ApiFivePlus {

	/**
	 * One page of phone numbers with their contact id and name (columns 0, 1, 2), by name: count
	 * rows from row start. The last argument is not used.
	 */
	public static Cursor getContactsCursor(ContentResolver cr, int start, int count, int type) {
		String[] projection = { Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER };
		return cr.query(Phone.CONTENT_URI, projection, null, null,
				Phone.DISPLAY_NAME + " LIMIT " + count + " OFFSET " + start);
	}
}
