/*
 * Three checkboxes act as a single-choice group for the key sound: none, system or piano.
 * onCheckedChanged keeps exactly one box checked and tracks the choice in type as 0, 1 or 2.
 * Confirm saves that value through KeySoundUtil, while cancel leaves the stored value unchanged.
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

import org.dalletra.sipphone.KeySoundUtil;
import org.dalletra.sipphone.R;

//按键音选择界面
public class SettingKeySoundSet extends DialogFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener{

    private Button btn_Confirm;
    private Button btn_Cancel;
    private CheckBox noKeySound;
    private CheckBox systemKeySound;
    private CheckBox pianoKeySound;
    private int type;
    private View view;
    /**
     * The box that is currently checked; it is unchecked when another box is selected.
     */
    private CompoundButton checkedBox;


    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.zc_dialog_settingcontent4_content1, null);
        btn_Confirm = (Button) view.findViewById(R.id.btn_confirm);
        btn_Cancel = (Button) view.findViewById(R.id.btn_cancel);

        btn_Confirm.setOnClickListener(this);
        btn_Cancel.setOnClickListener(this);


        noKeySound = (CheckBox) view.findViewById(R.id.keysoundsetting_cb_none);
        systemKeySound = (CheckBox) view.findViewById(R.id.keysoundsetting_cb_system);
        pianoKeySound = (CheckBox) view.findViewById(R.id.keysoundsetting_cb_piano);

        // Listeners are attached before the initial setChecked below, so that call already records
        // the preselected box in checkedBox. Otherwise the first later selection would leave two
        // boxes checked.
        noKeySound.setOnCheckedChangeListener(this);
        systemKeySound.setOnCheckedChangeListener(this);
        pianoKeySound.setOnCheckedChangeListener(this);

        // Any stored value other than 1 or 2 falls back to no key sound.
        int keysoundid=KeySoundUtil.getCurrentKeySoundSpId(getActivity());
        switch (keysoundid) {
            case 1:
                type=1;
                systemKeySound.setChecked(true);
                break;
            case 2:
                type=2;
                pianoKeySound.setChecked(true);
                break;
            default:
                type=0;
                noKeySound.setChecked(true);
                break;
        }
        return view;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if(isChecked){
            // Detaches the listener while unchecking the old box; otherwise the else branch would
            // run for it and check it again.
            if(checkedBox!=null){
                checkedBox.setOnCheckedChangeListener(null);
                checkedBox.setChecked(false);
                checkedBox.setOnCheckedChangeListener(this);
            }
            checkedBox= buttonView;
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
                default:
                    break;
            }
        }else {
            // Tapping the checked box to clear it re-checks it, so the group never ends up with
            // nothing selected.
            buttonView.setChecked(true);
        }


    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // Only confirm saves; cancel falls through to dismissal without changing the stored value.
        switch (id) {
            case R.id.btn_confirm:
                KeySoundUtil.setCurrentKeySoundSpId(getActivity(),type);
                Toast.makeText(getActivity(), "修改成功!", Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }

        // Dismisses only when shown as a dialog, so the fragment also works when embedded in a
        // layout.
        if(getShowsDialog()){
            this.dismiss();
        }
    }
}
