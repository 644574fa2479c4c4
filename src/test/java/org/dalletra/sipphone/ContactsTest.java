/*
 * Checks how contacts are read from the phone's provider, sorted into sections and kept current.
 * PhoneWithContacts seeds the provider and resets ContactDB's static instance by reflection before
 * the app starts. Reads run in the background, so the tests poll Host.settle until the cache
 * fills. The helpers rely on getAllOb's layout: index 1 holds the section-to-first-position map
 * and index 2 the contact list.
 */
package org.dalletra.sipphone;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.dalletra.sipphone.host.Host;
import org.dalletra.sipphone.host.SystemProviders;
import org.dalletra.sipphone.tang.db.Common;
import org.dalletra.sipphone.tang.db.ContactDB;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

	/** The app started on a phone that has four contacts (ContactDB's singleton starts empty). */
	public static class PhoneWithContacts extends App {
		@Override
		public void onCreate() {
			SystemProviders.register();
			ContentResolver cr = getContentResolver();
			SystemProviders.addContact(cr, "张三", "+8613912345678");
			SystemProviders.addContact(cr, "bob", "13700137000");
			SystemProviders.addContact(cr, "9号", "13800000009");
			SystemProviders.addContact(cr, "阿珍", "13600136000");
			// The fresh instance must be in place before super.onCreate, so the app's start reads
			// only these four contacts and no cache left by another test.
			ReflectionHelpers.setStaticField(ContactDB.class, "db", ReflectionHelpers.callConstructor(ContactDB.class));
			super.onCreate();
		}
	}

	@SuppressWarnings("unchecked")
	static List<Contact> contacts(ContactDB db) {
		// The unchecked cast relies on element 2 of getAllOb being the contact list.
		return (List<Contact>) db.getAllOb()[2];
	}

	static String names(ListView list) {
		List<String> names = new ArrayList<String>();
		// Reads items through the adapter, not the child views, so rows scrolled out of the
		// ListView still count.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			names.add(((Contact) list.getAdapter().getItem(i)).name);
		return names.toString();
	}

	@Test
	@Config(application = PhoneWithContacts.class)
	public void theContactsTabListsThePhonesContactsAndRefreshes() {
		Context app = RuntimeEnvironment.getApplication();
		// With this flag set the launcher shows the main screen instead of setup, as StartTest
		// shows.
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putBoolean(app.getString(R.string.first_launch_suceeded_once_key), true).commit();
		Activity main = Host.launch(new Intent(Intent.ACTION_MAIN));
		main.findViewById(R.id.contacts).performClick();
		// Polls at most ten times until all four contacts are cached, then settles once more so
		// the list adapter catches up with the cache.
		for (int i = 0; i < 10 && contacts(ContactDB.Instance()).size() < 4; i++)
			Host.settle();
		Host.settle();
		ListView list = (ListView) main.findViewById(R.id.contactsList);
		// Ordered by sort key: the digit-led name's '@' key sorts before the letters A, B and Z.
		assertEquals("[9号, 阿珍, bob, 张三]", names(list));
		// The TreeMap copy prints keys in a fixed order whatever map type getAllOb returns; the
		// '@' key is filed under '#'.
		assertEquals("{#=0, A=1, B=2, Z=3}", new TreeMap<Object, Object>((Map<?, ?>) ContactDB.Instance().getAllOb()[1]).toString());

		SystemProviders.addContact(app.getContentResolver(), "Amy", "13500135000");
		// The contact added to the provider is pulled in by hand; after settling, its A key places
		// it after the other A-keyed contact.
		ContactDB.Instance().insertTopOne(app);
		Host.settle();
		assertEquals("[9号, 阿珍, Amy, bob, 张三]", names(list));
	}

	@Test
	public void sortKeysAndSections() {
		Context app = RuntimeEnvironment.getApplication();
		ContentResolver cr = app.getContentResolver();
		// Sixty filler contacts plus the six named ones make 66, more than a first page of 50, so
		// the read has to go on to later pages.
		for (int i = 0; i < 60; i++)
			SystemProviders.addContact(cr, "Zoe" + (100 + i), "139000" + (10000 + i));
		String[] names = { "9号", "amy", "Bob", "张三", "阿珍", "!x" };
		for (String name : names)
			SystemProviders.addContact(cr, name, "13700137000");
		// the start's read, page by page (50, then 100 a page)
		ContactDB db = ReflectionHelpers.callConstructor(ContactDB.class);
		db.setContext(app);
		db.setContact(0, 50);
		// All 66 are present right after the call, so setContact reads every page before it
		// returns.
		assertEquals(66, contacts(db).size());
		Map<String, String> keys = new HashMap<String, String>();
		for (Contact c : contacts(db))
			keys.put(c.name, c.sort_key);
		// Digit- and punctuation-led names get '@', a lower-case name gets its capital ('amy'
		// gives 'A'), and Han names get a letter.
		assertEquals("[@, A, B, Z, A, @]", Arrays.toString(new String[] { keys.get("9号"), keys.get("amy"),
				keys.get("Bob"), keys.get("张三"), keys.get("阿珍"), keys.get("!x") }));
		// Sorted keys run @, @, A, A, B, Z...; each section stores its first index, so '#' is 0, A
		// is 2, B is 4 and Z is 5, with the Zoe contacts also under Z.
		assertEquals("{#=0, A=2, B=4, Z=5}", new TreeMap<Object, Object>((Map<?, ?>) db.getAllOb()[1]).toString());
		// a contact changed to a number without a name leaves the list, as the read leaves such out
		Contact nameless = new Contact();
		nameless.num = "13700137000";
		db.updateContact(contacts(db).get(0), nameless);
		// updateContact completes in the background, so the size is polled until it leaves 66.
		for (int i = 0; i < 10 && contacts(db).size() == 66; i++)
			Host.settle();
		assertEquals(65, contacts(db).size());

		// single digits go under #, lower-case keys under their capital's section (first index kept)
		List<Contact> raw = new ArrayList<Contact>();
		// Raw keys go straight to getContactAbc, skipping the provider read.
		for (String key : new String[] { "b", "5", "B", "@" }) {
			Contact c = new Contact();
			c.sort_key = key;
			raw.add(c);
		}
		Object[] abc = new Common().getContactAbc(raw);
		// Plain character order: '5' comes before '@', which comes before 'B', which comes before
		// 'b'.
		assertEquals("[5, @, B, b]", abc[0].toString());
		// Both "5" and "@" fall under '#' at 0, and "b" joins B's section, which keeps B's index
		// 2.
		assertEquals("{#=0, B=2}", new TreeMap<Object, Object>((Map<?, ?>) abc[1]).toString());
	}
}
