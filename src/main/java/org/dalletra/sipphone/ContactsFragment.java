package org.dalletra.sipphone;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.dalletra.sipphone.tang.db.ContactDB;

/**
 * The phone contacts kept by ContactDB.
 */
public class ContactsFragment extends Fragment {
	private ListView list;
	private ArrayAdapter<Contact> adapter;

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		list = (ListView) inflater.inflate(R.layout.contacts_list, container, false);
		adapter = new ArrayAdapter<Contact>(getActivity(), R.layout.contacts_list_item) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = convertView != null ? convertView
						: inflater.inflate(R.layout.contacts_list_item, parent, false);
				Contact contact = getItem(position);
				((TextView) view.findViewById(R.id.contacts_list_item_name)).setText(contact.name);
				((TextView) view.findViewById(R.id.contacts_list_item_num)).setText(contact.num);
				return view;
			}
		};
		list.setAdapter(adapter);
		ContactDB.Instance().setContactsFragment(this);
		changeData();
		return list;
	}

	/**
	 * Reloads the list from ContactDB; ContactDB calls it from its own threads too.
	 */
	public void changeData() {
		list.post(new Runnable() {
			@Override
			public void run() {
				List<Contact> all = new ArrayList<Contact>((List<Contact>) ContactDB.Instance().getAllOb()[2]);
				adapter.clear();
				adapter.addAll(all);
			}
		});
	}

}
