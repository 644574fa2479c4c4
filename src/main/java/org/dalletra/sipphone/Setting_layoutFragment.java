/*
 * Shows the settings menu and routes each tapped entry to its screen. onCreate loads default
 * preferences and the MSG singleton before the view is built, so initView can read msg.update_addr
 * to decide whether to show the update badge. The fragment itself is the click listener for every
 * entry. onClick re-reads the stored uid on each tap, so the top-up entry reflects a binding made
 * elsewhere. checkInput validates a phone-binding form and reports the first problem as a toast.
 */
package org.dalletra.sipphone;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import org.dalletra.sipphone.tang.db.MSG;
import org.dalletra.sipphone.tang.set.UserData;

@SuppressLint("NewApi")
public class Setting_layoutFragment extends Fragment implements View.OnClickListener {
	private View reg, accountSetting, chong, myWallet, tuijian, aboutDalletra, rootView;
	private ImageView upIcon;
	private SharedPreferences share;
	private int uid;
	private String TAG = "Setting_layoutFragment";
	private MSG msg;

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent, so the root's layout_ attributes from the XML are not
		// resolved against container.
		rootView = inflater.inflate(R.layout.setting_layout, null);
		initView(rootView);
		return rootView;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		share = PreferenceManager.getDefaultSharedPreferences(getActivity());
		msg = MSG.getInstance();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Read on every click rather than once, since binding or changing the number stores a new
		// uid in preferences.
		uid = share.getInt(getString(R.string.setting_reg_uid), 0);
		switch (id) {
		case R.id.setting_reg:

			Intent intent = new Intent();
			intent.setClass(getActivity(), ResBindingActivity.class);
			getActivity().startActivity(intent);
			break;

		case R.id.setting_account:
			Intent accountIntent = new Intent();
			accountIntent.setClass(getActivity(), AccountActivity.class);
			getActivity().startActivity(accountIntent);
			break;

		case R.id.setting_chong:
			// A uid of 0, the default when none is stored, means no number is bound, so the top-up
			// page is refused.
			if (uid == 0) {
				Toast.makeText(getActivity(), "你的号码还未绑定!", Toast.LENGTH_LONG).show();
			} else {
				// Switches fragments inside the main activity instead of starting a new activity.
				LinphoneActivity.instance().changeCurrentFragment(FragmentsAvailable.SET_CHONGZHI, new Bundle());
			}
			break;
		case R.id.setting_my_wallet:
			Intent walletIntent = new Intent();
			walletIntent.setClass(getActivity(), MyWalletActivity.class);
			getActivity().startActivity(walletIntent);
			break;

		case R.id.setting_tuijian:
			Intent recommendIntent = new Intent();
			recommendIntent.setClass(getActivity(), RecommendActivity.class);
			getActivity().startActivity(recommendIntent);
			break;
		case R.id.setting_about_dalletra:
			Intent aboutIntent = new Intent();
			aboutIntent.setClass(getActivity(), AboutDalletraActivity.class);
			getActivity().startActivity(aboutIntent);
			break;
		default:
			break;
		}

	}

	private void initView(View view) {

		reg = view.findViewById(R.id.setting_reg);
		reg.setOnClickListener(this);

		accountSetting = view.findViewById(R.id.setting_account);
		accountSetting.setOnClickListener(this);

		chong = view.findViewById(R.id.setting_chong);
		chong.setOnClickListener(this);

		myWallet = view.findViewById(R.id.setting_my_wallet);
		myWallet.setOnClickListener(this);

		tuijian = view.findViewById(R.id.setting_tuijian);
		tuijian.setOnClickListener(this);

		aboutDalletra = view.findViewById(R.id.setting_about_dalletra);
		aboutDalletra.setOnClickListener(this);

		upIcon = (ImageView) view.findViewById(R.id.setting_upi);

		// The badge keeps its layout visibility unless the update address is non-null and
		// non-empty; nothing here hides it.
		if (msg.update_addr != null && !"".equals(msg.update_addr)) {
			upIcon.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Returns 0 when the form passes and -1 otherwise, showing one toast for the first failing
	 * check and making that field focusable in touch mode. The checks run in this order: phone and
	 * uid both already present in UserData, an empty phone, a first character other than '1', a
	 * trimmed length other than 11, an empty password or confirmation, and passwords that differ
	 * when compared untrimmed. For example, an 11-digit number starting with 1 and two equal
	 * non-blank passwords returns 0.
	 */
	public int checkInput(EditText et_phone, EditText et_pwd, EditText et_confirmpwd) {
		int res = -1;
		if (!UserData.getInstance().getPhone().equals("") && !(UserData.getInstance().getUid().equals(""))) {
			Toast.makeText(getActivity(), "手机已绑定，如有必要请更改绑定！", Toast.LENGTH_SHORT).show();
		} else if (et_phone.getText().toString().trim().equals("")) {
			Toast.makeText(getActivity(), "号码为空，请输入正确的手机号码", Toast.LENGTH_SHORT).show();
			et_phone.setFocusableInTouchMode(true);
		} else if (et_phone.getText().toString().charAt(0) != '1') {
			Toast.makeText(getActivity(), "请输入您正确的手机号码\n注意：手机号码请不要加0", Toast.LENGTH_SHORT).show();
			et_phone.setFocusableInTouchMode(true);
		} else if (et_phone.getText().toString().trim().length() != 11) {
			Toast.makeText(getActivity(), "请输入您正确的手机号码\n号码长度不对！", Toast.LENGTH_SHORT).show();
			et_phone.setFocusableInTouchMode(true);
		} else if (et_pwd.getText().toString().trim().equals("")) {
			Toast.makeText(getActivity(), "请输入您的密码!", Toast.LENGTH_SHORT).show();
			et_pwd.setFocusableInTouchMode(true);
		} else if (et_confirmpwd.getText().toString().trim().equals("")) {
			Toast.makeText(getActivity(), "请确认您的密码!", Toast.LENGTH_SHORT).show();
			et_confirmpwd.setFocusableInTouchMode(true);
		} else if (!et_pwd.getText().toString().equals(et_confirmpwd.getText().toString())) {
			Toast.makeText(getActivity(), "两次输入的号码不一致！", Toast.LENGTH_SHORT).show();
			et_confirmpwd.setFocusableInTouchMode(true);
		} else {
			res = 0;
		}

		return res;

	}

}
