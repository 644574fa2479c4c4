/*
 * Loads four boolean preferences into checkboxes when the screen is created. The confirm button
 * writes all four back in one commit and shows a toast. Every click on a registered button,
 * confirm or cancel, then closes the screen, so changes made without confirming are lost.
 */
package org.dalletra.sipphone;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Toast;

/**
 * 
 *设置其他设置页面
 *提供开机自启动、号码显示、通话类型显示及接听等开关，确定后保存到SharedPreferences
 */

public class OtherSettingActivity extends Activity implements View.OnClickListener{

	private CheckBox ck_boot,ck_num,ck_call_type,ck_answer_call;
	private Button btn_sure,btn_cancel;
	private SharedPreferences share;
	private SharedPreferences.Editor editor;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {//获取sharepreferences
		// Preferences and editor only need the context, so they are fetched before super.onCreate
		// and the layout.
		share=PreferenceManager.getDefaultSharedPreferences(this);
		editor=share.edit();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.other_setting_setting);
		btn_sure=(Button)findViewById(R.id.setting_other_sure);
		btn_sure.setOnClickListener(this);
		btn_cancel=(Button)findViewById(R.id.setting_other_cancel);
		btn_cancel.setOnClickListener(this);
		ck_boot=(CheckBox)findViewById(R.id.setting_other_boot);
		// Defaults when a key was never saved: autostart off, number display on, call type and
		// answer option off.
		ck_boot.setChecked(share.getBoolean(getString(R.string.pref_autostart_key), false));
		
		ck_num=(CheckBox)findViewById(R.id.setting_other_num);
		ck_num.setChecked(share.getBoolean(getString(R.string.pref_show_num_key), true));
		
		ck_call_type=(CheckBox)findViewById(R.id.setting_other_calltype);
		ck_call_type.setChecked(share.getBoolean(getString(R.string.pref_show_num_calltype), false));
		
		ck_answer_call = (CheckBox) findViewById(R.id.setting_answer_call);
		ck_answer_call.setChecked(share.getBoolean(getString(R.string.pref_answer_call),false));
	}
	/**
	 * 用户根据自己的需要，保存或不保存设置
	 */
	@Override
	public void onClick(View v) {
		int id=v.getId();
		switch (id) {
		case R.id.setting_other_sure:
			editor.putBoolean(getString(R.string.pref_autostart_key), ck_boot.isChecked());
			editor.putBoolean(getString(R.string.pref_show_num_key), ck_num.isChecked());
			editor.putBoolean(getString(R.string.pref_show_num_calltype), ck_call_type.isChecked());
			editor.putBoolean(getString(R.string.pref_answer_call),ck_answer_call.isChecked());
			// commit writes synchronously, so the values are stored before the toast and finish.
			editor.commit();
			Toast.makeText(this, "修改成功!", Toast.LENGTH_SHORT).show();
			break;
			
		default:
			break;
		}
		// Outside the switch, so the cancel button also closes the screen, without saving.
		finish();
	}
}
