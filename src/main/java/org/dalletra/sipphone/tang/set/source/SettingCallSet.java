/*
 * Dialog fragment for choosing the dial mode from three checkboxes that act like a radio group.
 * The mode loaded from ConfigManager checks one box. onCheckedChanged clears the previously chosen
 * box whenever another is checked and records the new mode in type. Only the confirm button writes
 * type back to ConfigManager.
 */
package org.dalletra.sipphone.tang.set.source;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import org.dalletra.sipphone.R;
import org.dalletra.sipphone.tang.set.ConfigManager;

public class SettingCallSet extends DialogFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	private Button btn_Confirm, btn_Cancel;
	private CheckBox directCallBox, transferCallBox, autoNetCallBox;
	private ConfigManager configManager;
	private View view;

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.zc_dialog_settingcontent3_content1, null);

		btn_Confirm = (Button) view.findViewById(R.id.btn_confirm);
		btn_Cancel = (Button) view.findViewById(R.id.btn_cancel);
		btn_Confirm.setOnClickListener(this);
		btn_Cancel.setOnClickListener(this);

		directCallBox = (CheckBox) view.findViewById(R.id.dialsetting_cb_fixationDirectnessCall);
		transferCallBox = (CheckBox) view.findViewById(R.id.dialsetting_cb_fixationTransferCall);
		autoNetCallBox = (CheckBox) view.findViewById(R.id.dialsetting_cb_automaticWithNetCall);
        // Listeners are attached before the initial setChecked call below, so that call runs
        // onCheckedChanged and records the initially checked box in checkedBox.
        directCallBox.setOnCheckedChangeListener(this);
        transferCallBox.setOnCheckedChangeListener(this);
        autoNetCallBox.setOnCheckedChangeListener(this);
        configManager = new ConfigManager(getActivity());
        // Mode 1 checks the direct box and mode 2 the transfer box. Any other stored value falls
        // back to the automatic box with type 4.
        switch (configManager.getDialMode()){
            case 1 : directCallBox.setChecked(true);type = 1; break;
            case 2 : transferCallBox.setChecked(true);type = 2; break;
            default: autoNetCallBox.setChecked(true);type = 4;
        }
		return view;
	}


    private CompoundButton checkedBox;
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
            if(checkedBox != null){
                // The listener is detached while the previous box is cleared, so clearing it does
                // not re-enter this method through the else branch.
                checkedBox.setOnCheckedChangeListener(null);
			    checkedBox.setChecked(false);
                checkedBox.setOnCheckedChangeListener(this);
            }
            checkedBox = buttonView;
			switch (buttonView.getId()) {
				case R.id.dialsetting_cb_fixationDirectnessCall: type = 1;break;
				case R.id.dialsetting_cb_fixationTransferCall:   type = 2;break;
				case R.id.dialsetting_cb_automaticWithNetCall:   type = 4;break;
			}
		}else{
            // Clearing a box calls setChecked(true) on it, which re-enters this method through the
            // checked branch.
            buttonView.setChecked(true);
        }
	}

	/**
	 * Holds 1, 2 or 4 for the selected mode, and it is written to the config only on confirm.
	 */
	private int type;
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
			case R.id.btn_confirm:
				configManager.setDialMode(type);
				Toast.makeText(getActivity(),"修改成功!",Toast.LENGTH_SHORT).show();
				break;
			case R.id.btn_cancel:
				break;
		}

		// Both buttons close the dialog, and cancel leaves the stored mode unchanged.
		if (getShowsDialog()) {
			dismiss();
		}
	}
}
