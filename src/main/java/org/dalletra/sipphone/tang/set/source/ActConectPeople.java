/*
 * Shows the address-book contacts as a black list, with each row's name above its number, and lets
 * the user pick one. The contacts come from element 2 of ContactDB's getAllOb result. If that list
 * is empty, a toast is shown and the activity finishes. Tapping a row reads the number back from
 * the row's second text view and strips a leading +86. It then broadcasts the number on
 * "SettingRecomm_ACTION" and closes, so the choice reaches a receiver registered for that action
 * rather than onActivityResult.
 */
package org.dalletra.sipphone.tang.set.source;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.TwoLineListItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.dalletra.sipphone.Contact;
import org.dalletra.sipphone.tang.db.ContactDB;
import org.dalletra.sipphone.tang.set.Util;

public class ActConectPeople extends Activity {
	private ListView listView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		LinearLayout linearLayout = new LinearLayout(this);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setBackgroundColor(Color.BLACK);
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// The list fills the width and wraps its height inside the vertical black layout.
		listView = new ListView(this);
		listView.setBackgroundColor(Color.BLACK);
		linearLayout.addView(listView, param);
		setContentView(linearLayout);

		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
		// Unchecked cast: element 2 of the returned array is taken to be a List of Contact.
		List<Contact> list = (List<Contact>) ContactDB.Instance().getAllOb()[2];
		if (list.size() == 0) {
			Toast.makeText(this, "对不起,你的通讯录没有联系人", Toast.LENGTH_SHORT).show();
			finish();
		}
		for (Contact c : list) {
			// The keys "name" and "num" must match the from-array given to the SimpleAdapter
			// below, or the rows show nothing.
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("name", c.name);
			map.put("num", c.num);
			listItem.add(map);
		}

		// simple_list_item_2 binds name to text1 and num to text2, so each row is a
		// TwoLineListItem.
		SimpleAdapter listItemAdapter = new SimpleAdapter(this, listItem,
				android.R.layout.simple_list_item_2, new String[] { "name",
						"num" }, new int[] { android.R.id.text1,
						android.R.id.text2 });

		listView.setAdapter(listItemAdapter);

		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				TwoLineListItem lr = (TwoLineListItem) view;
				// Child 1 of the row is text2, the number. The number is read from the view, not
				// from the list by position.
				TextView numberView = (TextView) lr.getChildAt(1);
				String number = numberView.getText().toString();
				// For example, "+8612345" becomes "12345".
				if (number.startsWith("+86")) {
					number = number.substring(3, number.length());
				} else if (Util.isNull(number)) {
					Toast.makeText(ActConectPeople.this, "抱歉！系统未读取到该联系人电话！",
							Toast.LENGTH_LONG).show();
					return;
				}
				// The extras carry resultCode 2 and requestCode 0 for whichever receiver handles
				// this action.
				Intent intent = new Intent("SettingRecomm_ACTION");
				intent.putExtra("number", number);
				intent.putExtra("resultCode",2);
				intent.putExtra("requestCode", 0);
				sendBroadcast(intent);
				finish();

			}
		});
	}
}
