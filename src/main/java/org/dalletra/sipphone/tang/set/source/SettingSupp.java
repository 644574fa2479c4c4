/*
 * Shows a recharge menu of five options plus a back control, and switches the main activity's
 * fragment according to the tapped item. Four options put a "paytype" value into a bundle and all
 * open the SET_CHONGZHIKA fragment with it, one opens SET_ALIPAY with an empty bundle, and back
 * returns to SETTINGS.
 */
package org.dalletra.sipphone.tang.set.source;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.dalletra.sipphone.FragmentsAvailable;
import org.dalletra.sipphone.LinphoneActivity;
import org.dalletra.sipphone.R;

public class SettingSupp extends Fragment implements View.OnClickListener {

	private View view, layout1, layout2, layout3, layout4, layout5, back;
	/**
	 * Filled in by the switch and read by the shared navigation call after it, so it must be set
	 * before that call runs.
	 */
	private Bundle bundle;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.zc_activity_settingcontent_recharge,
				container, false);
		layout1 = view
				.findViewById(R.id.settingcontent1_recharge_content1);
		layout2 = view
				.findViewById(R.id.settingcontent1_recharge_content2);
		layout3 = view
				.findViewById(R.id.settingcontent1_recharge_content3);
		layout4 = view
				.findViewById(R.id.settingcontent1_recharge_content4);
		layout5 = view
				.findViewById(R.id.settingcontent1_recharge_content5);
		back = view.findViewById(R.id.recharge_back);
		layout1.setOnClickListener(this);
		layout2.setOnClickListener(this);
		layout3.setOnClickListener(this);
		layout4.setOnClickListener(this);
		layout5.setOnClickListener(this);
		back.setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.settingcontent1_recharge_content1:
			bundle = new Bundle();
			bundle.putString("paytype", "29");
			break;
		case R.id.settingcontent1_recharge_content2:
			bundle = new Bundle();
			bundle.putString("paytype", "36");
			break;
		case R.id.settingcontent1_recharge_content3:
			bundle = new Bundle();
			bundle.putString("paytype", "38");
			break;
		case R.id.settingcontent1_recharge_content4:
			bundle = new Bundle();
			// Navigates at once with an empty bundle; the check below keeps this tap from also
			// opening SET_CHONGZHIKA.
			LinphoneActivity.instance().changeCurrentFragment(
					FragmentsAvailable.SET_ALIPAY, bundle);
			break;
		case R.id.settingcontent1_recharge_content5:
			bundle = new Bundle();
			bundle.putString("paytype", "98");
			break;
		case R.id.recharge_back:
			LinphoneActivity.instance().changeCurrentFragment(
					FragmentsAvailable.SETTINGS, null);
			break;

		default:
			break;
		}
		// Only the Alipay and back taps navigate inside the switch; every other tap reaches here
		// and opens SET_CHONGZHIKA with the bundle just built, for example paytype "36" for the
		// second option.
		if (v.getId() != R.id.settingcontent1_recharge_content4
				&& v.getId() != R.id.recharge_back) {
			LinphoneActivity.instance().changeCurrentFragment(
					FragmentsAvailable.SET_CHONGZHIKA, bundle);
		}
	}
}
