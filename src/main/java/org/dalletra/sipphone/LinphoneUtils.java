package org.dalletra.sipphone;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;

import org.linphone.core.LinphoneAddress;

/**
 * SIP address helpers.
 */
public class LinphoneUtils {

	/**
	 * Looks the address's user name up among the phone's contact numbers; when found, sets the
	 * contact's name as the address's display name and returns the contact's photo Uri, else null.
	 */
	public static Uri findUriPictureOfContactAndSetDisplayName(LinphoneAddress address, ContentResolver resolver) {
		Uri photo = null;
		Cursor c = resolver.query(Phone.CONTENT_URI, new String[] { Phone.CONTACT_ID, Phone.DISPLAY_NAME },
				Phone.NUMBER + " = ?", new String[] { address.getUserName() }, null);
		if (c != null) {
			if (c.moveToFirst()) {
				address.setDisplayName(c.getString(1));
				photo = Uri.withAppendedPath(ContentUris.withAppendedId(Contacts.CONTENT_URI, c.getLong(0)),
						Contacts.Photo.CONTENT_DIRECTORY);
			}
			c.close();
		}
		return photo;
	}

	/** A SIP address names a host after "@"; a phone number does not. */
	public static boolean isSipAddress(String address) {
		return address.contains("@");
	}

	/** "sip:user@host" gives "user". */
	public static String getUsernameFromAddress(String address) {
		if (address.startsWith("sip:"))
			address = address.substring(4);
		if (address.contains("@"))
			address = address.split("@")[0];
		return address;
	}
}
