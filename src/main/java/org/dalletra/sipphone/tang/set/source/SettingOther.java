/*
 * Dialog that edits four boolean preferences in the default SharedPreferences: autostart, show
 * number, call-type display and auto-answer. onCreate opens the preferences and one editor, and
 * onCreateView sets each checkbox from its key. onClick writes all four back only for the confirm
 * button, and every click closes the dialog.
 */
package org.dalletra.sipphone.tang.set.source;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Toast;

import org.dalletra.sipphone.R;

public class SettingOther extends DialogFragment implements View.OnClickListener{

	private Button btn_cancel;
	private Button btn_sure;

	private View view;
	private SharedPreferences share;
	private SharedPreferences.Editor editor;

	private CheckBox ck_boot;
	private CheckBox ck_num;
	private CheckBox ck_call_type;
	private CheckBox ck_answer_call;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		share = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// One editor is made here and reused for each save in onClick.
		editor = share.edit();

		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(
				R.layout.zc_dialog_setting_other, null);

		btn_sure = (Button) view.findViewById(R.id.setting_other_sure);
		btn_sure.setOnClickListener(this);
		btn_cancel = (Button) view.findViewById(R.id.setting_other_cancel);
		btn_cancel.setOnClickListener(this);
		
		ck_boot = (CheckBox) view.findViewById(R.id.setting_other_boot);
		ck_boot.setChecked(share.getBoolean(getString(R.string.pref_autostart_key),
				false));

		ck_num = (CheckBox) view.findViewById(R.id.setting_other_num);
		// Unlike the other three, this key defaults to true, so a never-saved setting shows as
		// checked.
		ck_num.setChecked(share.getBoolean(getString(R.string.pref_show_num_key), true));
		
		ck_call_type = (CheckBox) view.findViewById(R.id.setting_other_calltype);
		ck_call_type.setChecked(share.getBoolean(getString(R.string.pref_show_num_calltype), false));
		
		ck_answer_call = (CheckBox) view.findViewById(R.id.setting_answer_call);
		ck_answer_call.setChecked(share.getBoolean(getString(R.string.pref_answer_call), false));
		return view;
	}

	@Override
	public void onClick(View v) {
		
		// Only the confirm button saves; the cancel button matches no case and just reaches
		// dismiss below.
		switch (v.getId()) {

		case R.id.setting_other_sure:

			editor.putBoolean(getString(R.string.pref_autostart_key),
					ck_boot.isChecked());
			editor.putBoolean(getString(R.string.pref_show_num_key),
					ck_num.isChecked());
			editor.putBoolean(getString(R.string.pref_show_num_calltype),
					ck_call_type.isChecked());
			editor.putBoolean(getString(R.string.pref_answer_call),
					ck_answer_call.isChecked());
			// commit writes synchronously, so the values are stored before the success toast
			// appears.
			editor.commit();
			Toast.makeText(getActivity(), "修改成功!", Toast.LENGTH_SHORT).show();
			break;
		}
		
		dismiss();
	}
	

}
