package org.dalletra.sipphone.compatibility;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;

import com.google.android.gcm.GCMRegistrar;

import net.sourceforge.pinyin4j.PinyinHelper;

import org.dalletra.sipphone.Contact;
import org.dalletra.sipphone.R;
import org.dalletra.sipphone.tang.db.Common;

public class Compatibility {

	/**
	 * Registers with the push service unless a registration id is already kept.
	 */
	public static void initPushNotificationService(Activity activity) {
		if ("".equals(GCMRegistrar.getRegistrationId(activity))) {
			GCMRegistrar.register(activity, activity.getString(R.string.push_sender_id));
		}
	}

	/**
	 * The contact at the cursor's row position (columns of ApiFivePlus.getContactsCursor). Its
	 * sort_key is filed as in ContactDB: "@" for a digit, the upper-cased letter, else the
	 * upper-cased first pinyin letter of the name's first character, "@" when there is none.
	 */
	public static Contact getContact(ContentResolver cr, Cursor cursor, int position) {
		Contact contact = new Contact();
		cursor.moveToPosition(position);
		contact.id = cursor.getString(0);
		contact.name = cursor.getString(1);
		contact.num = cursor.getString(2);
		try {
			String firstChar = contact.name.substring(0, 1);
			if (firstChar.matches(Common.reg_num)) {
				contact.sort_key = "@";
			} else if (firstChar.matches("^[a-zA-Z]")) {
				contact.sort_key = firstChar.toUpperCase();
			} else {
				contact.sort_key = PinyinHelper.toHanyuPinyinStringArray(firstChar.charAt(0))[0].substring(0, 1).toUpperCase();
			}
		} catch (Exception e) {
			contact.sort_key = "@";
		}
		return contact;
	}
}
