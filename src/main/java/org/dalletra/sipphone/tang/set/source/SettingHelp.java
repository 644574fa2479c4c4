package org.dalletra.sipphone.tang.set.source;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.dalletra.sipphone.R;
import org.dalletra.sipphone.tang.db.MSG;

public class SettingHelp extends DialogFragment implements View.OnClickListener{
	
	//关于我们
	public static final int ABOUT = 0;
	//最新公告
	public static final int NOTICE = 1;

	private View view;
	private int type;
	private String text = "";		//显示文字
	private TextView copy;		//版权信息
	private Button btn_confirm;
	private TextView tv;
	private TextView title;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.zc_dialog_help, null);
		
		btn_confirm = (Button) view.findViewById(R.id.btn_helpConfirm);
		btn_confirm.setOnClickListener(this);
		
		tv = (TextView)view.findViewById(R.id.tv_information);
		title = (TextView)view.findViewById(R.id.zc_dialog_help_title);
		copy=(TextView)view.findViewById(R.id.zc_dialog_help_copyright);
		
		// Reads the mode from arguments, so the fragment must be created with a Bundle holding
		// "type".
		type=getArguments().getInt("type");
		switch (type) {
		case ABOUT:
			text = getString(R.string.string_about);
			title.setText("关于我们");
			copy.setVisibility(View.VISIBLE);
			copy.setText(getString(R.string.string_copy));
			break;
		case NOTICE:
			int num = 1;
			title.setText("最新公告");
			// Numbers only messages with content, so contents "a", "" and "b" give "1、a\n2、b\n".
			for(MSG.MSGEntity msg : MSG.getInstance().msgs){
				if(msg.content != null && !"".equals(msg.content)){
					text += num + "、" +msg.content + "\n";
					num++;
				}
			}
			break;
		default:
			break;
		}
		tv.setText(text);
		
		return view;
	}
	
	public void onResume() {
		// Closes the dialog when there is no text, as with no notices or an unknown type.
		if(text == null || "".equals(text)){
			dismiss();
		}
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		dismiss();
	}

}
