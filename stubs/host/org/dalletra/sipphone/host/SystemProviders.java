// Stand-in for the Android system's call log ("call_log") and contacts ("com.android.contacts") providers, which Robolectric lacks.
package org.dalletra.sipphone.host;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowContentResolver;

public class SystemProviders extends ContentProvider {
	private static final String PHONE = "vnd.android.cursor.item/phone_v2";
	private SQLiteDatabase db;
	private static SystemProviders last;

	/** Registers one provider for both authorities; call it before the app queries them. Closes the last one's
	 * database, which the app's StrictMode (penaltyDeath) would otherwise report as leaked and end the JVM. */
	public static void register() {
		if (last != null)
			last.db.close();
		SystemProviders p = last = Robolectric.setupContentProvider(SystemProviders.class, "call_log");
		ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, p);
	}

	/** One phone contact: a phone data row, found by Phone.CONTENT_URI, Data.CONTENT_URI and Contacts.CONTENT_URI. */
	public static Uri addContact(ContentResolver resolver, String name, String number) {
		ContentValues v = new ContentValues();
		v.put("mimetype", PHONE);
		v.put("display_name", name);
		v.put("sort_key", name);
		v.put("data1", number);
		return resolver.insert(ContactsContract.Data.CONTENT_URI, v);
	}

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, name TEXT, date INTEGER, duration INTEGER, type INTEGER, numbertype INTEGER, new INTEGER)");
		db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER, raw_contact_id INTEGER, mimetype TEXT, data1 TEXT, display_name TEXT, sort_key TEXT, photo_id INTEGER)");
		db.execSQL("CREATE VIEW phones AS SELECT * FROM data WHERE mimetype = '" + PHONE + "'");
		db.execSQL("CREATE VIEW contacts AS SELECT contact_id AS _id, display_name, sort_key, photo_id, 1 AS has_phone_number FROM phones GROUP BY contact_id");
		db.execSQL("CREATE VIEW phone_lookup AS SELECT contact_id AS _id, display_name, data1 AS number, photo_id FROM phones");
		return true;
	}

	/** The table a URI names by its path, or null (e.g. contact photos, which nobody has). */
	private static String table(Uri uri) {
		String path = uri.getPath();
		if ("/calls".equals(path) || "/data".equals(path) || "/contacts".equals(path))
			return path.substring(1);
		if ("/data/phones".equals(path))
			return "phones";
		if (path != null && path.startsWith("/phone_lookup/"))
			return "phone_lookup";
		return null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String table = table(uri);
		if (table == null)
			return null;
		if ("phone_lookup".equals(table)) {
			selection = "number = ?";
			selectionArgs = new String[] { uri.getLastPathSegment() };
		}
		return db.query(table, projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		String table = table(uri);
		long id = db.insert(table, null, values);
		if (id == -1)
			return null;
		if ("data".equals(table) && !values.containsKey("contact_id")) {
			ContentValues ids = new ContentValues();
			ids.put("contact_id", id);
			ids.put("raw_contact_id", id);
			db.update(table, ids, "_id = " + id, null);
		}
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return db.delete(table(uri), selection, selectionArgs);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return db.update(table(uri), values, selection, selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
