package org.dalletra.sipphone;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.dalletra.sipphone.tang.db.ContactDB;

/**
 * The phone contacts kept by ContactDB; a tap calls the contact.
 */
public class ContactsFragment extends Fragment implements AdapterView.OnItemClickListener {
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
		list.setOnItemClickListener(this);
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

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		startActivity(new Intent(getActivity(), InCallActivity2.class).putExtra("phone",
				adapter.getItem(position).num));
	}
}
