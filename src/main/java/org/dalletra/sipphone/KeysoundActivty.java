/*
 * Lets the user pick a key sound among none, system and piano. The three check boxes are kept
 * mutually exclusive, and the choice is saved as 0, 1 or 2 through KeySoundUtil when confirmed.
 */
package org.dalletra.sipphone;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

public class KeysoundActivty extends Activity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {
	private CheckBox noKeySound;
	private CheckBox systemKeySound;
	private CheckBox pianoKeySound;
	private Button btn_Confirm, btn_Cancel;
	/**
	 * Box currently checked; it is null until the first setChecked in onCreate.
	 */
	private CompoundButton checkedButton;
	private int type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.keysound_setting);
		btn_Confirm = (Button) findViewById(R.id.btn_confirm);
		btn_Cancel = (Button) findViewById(R.id.btn_cancel);
		btn_Confirm.setOnClickListener(this);
		btn_Cancel.setOnClickListener(this);
		noKeySound = (CheckBox) findViewById(R.id.keysoundsetting_cb_none);
		systemKeySound = (CheckBox) findViewById(R.id.keysoundsetting_cb_system);
		pianoKeySound = (CheckBox) findViewById(R.id.keysoundsetting_cb_piano);
		noKeySound.setOnCheckedChangeListener(this);
		systemKeySound.setOnCheckedChangeListener(this);
		pianoKeySound.setOnCheckedChangeListener(this);
		int keysoundid = KeySoundUtil.getCurrentKeySoundSpId(this);
		// The saved id picks the initial box, and ids other than 1 or 2 fall back to none.
		// setChecked fires onCheckedChanged, which records that box as checkedButton.
		switch (keysoundid) {
		case 1:
			type = 1;
			systemKeySound.setChecked(true);
			break;
		case 2:
			type = 2;
			pianoKeySound.setChecked(true);
			break;
		case 0:
		default:
			type = 0;
			noKeySound.setChecked(true);
			break;

		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			// When a box becomes checked, the previous one is unchecked with its listener removed,
			// so unchecking it does not re-enter this method.
			if (checkedButton != null) {
				checkedButton.setOnCheckedChangeListener(null);
				checkedButton.setChecked(false);
				checkedButton.setOnCheckedChangeListener(this);
			}
			checkedButton = buttonView;
			switch (buttonView.getId()) {
			case R.id.keysoundsetting_cb_none:
				type = 0;
				break;
			case R.id.keysoundsetting_cb_system:
				type = 1;
				break;
			case R.id.keysoundsetting_cb_piano:
				type = 2;
				break;
			}
		} else {
			buttonView.setChecked(true);
		}

	}

	/**
	 * Confirm saves type but leaves the screen open; cancel closes it without saving.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.btn_confirm:
			KeySoundUtil.setCurrentKeySoundSpId(this, type);
			Toast.makeText(this, "修改成功!", Toast.LENGTH_SHORT).show();
			break;

		case R.id.btn_cancel:
			finish();
			break;

		default:
			break;
		}
	}

}
