/*
 * A fragment that shows one of three texts, with a matching title: fee rates, recharge notes or
 * help. The mode comes from setType, or from a "type" argument that overrides it. The fee text
 * wraps the rate from UserData between two string resources.
 */
package org.dalletra.sipphone.tang.set.source;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.dalletra.sipphone.R;
import org.dalletra.sipphone.tang.set.UserData;

public class SettingMes extends Fragment{

	//资费说明
	public static final int ZIFEI = 0;
	//充值说明
	public static final int CHONGZHI = 1;
	//帮助中心
	public static final int HELP = 2;
	
	
	private int type;
	private View view;
	private TextView title;
	private String text;

	public void setType(int type) {
		this.type = type;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflates with the container for layout params but does not attach, since the fragment
		// manager adds the view.
		view = inflater.inflate(R.layout.zc_dialog_help_1, container, false);
		
		
		title = (TextView)view.findViewById(R.id.zc_dialog_help_title);
		TextView tv = (TextView)view.findViewById(R.id.tv_information);
		
		// An argument overrides any value given through setType; without one, the setType value or
		// the default 0 is used.
		if(getArguments() != null && getArguments().keySet().contains("type")){
			type = getArguments().getInt("type", -1);
		}
		
		// For an unknown type, text stays null and the title keeps its layout value.
		switch (type) {
			case ZIFEI:
				text = getString(R.string.string_zifei_one) +  UserData.getInstance().getFeeRate() + getString(R.string.string_zifei_two);
				title.setText("资费说明");
				break;
			case CHONGZHI:
				text = getString(R.string.string_chong);
				title.setText("充值说明");
				break;
			case HELP:
				text = getString(R.string.string_help);
				title.setText("帮助中心");
				break;
	
			default:
				break;
		}
		
		tv.setText(text);

		return view;
	}
}
