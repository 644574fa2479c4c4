package org.dalletra.sipphone;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import org.dalletra.sipphone.tang.db.MSG;
import org.dalletra.sipphone.tang.set.FileDir;
import org.dalletra.sipphone.tang.set.source.PostAdvertiseMessage;
import org.dalletra.sipphone.tools.JsonTools;
import org.dalletra.sipphone.tools.Pn;
import org.dalletra.sipphone.ui.AddressText;
import org.dalletra.sipphone.ui.AdvertiseLayout;
import org.dalletra.sipphone.ui.Numpad;

/**
 * The dial pad, with the ad strip and the notice text above it.
 */
public class DialerFragment extends Fragment implements View.OnClickListener, AdvertiseLayout.OnItemClickListener {
	private static final int[] DOTS = { R.id.drawable_image1, R.id.drawable_image2,
			R.id.drawable_image3, R.id.drawable_image4, R.id.drawable_image5 };
	private static DialerFragment dialerFragment;
	private AddressText address;
	private AdvertiseLayout advertise;
	private TextView notice;
	private SharedPreferences advertiseMessage;

	public static DialerFragment getDialerFragment() {
		if (dialerFragment == null) {
			dialerFragment = new DialerFragment();
		}
		return dialerFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dialerFragment = this;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialer, container, false);
		address = (AddressText) view.findViewById(R.id.Adress);
		((Numpad) view.findViewById(R.id.numpad)).setAddressWidget(address);
		view.findViewById(R.id.Call).setOnClickListener(this);
		view.findViewById(R.id.Erase).setOnClickListener(this);
		notice = (TextView) view.findViewById(R.id.message);
		advertise = (AdvertiseLayout) view.findViewById(R.id.banner);
		for (int id : DOTS) {
			advertise.addImageView((ImageView) view.findViewById(id));
		}
		advertise.setOnItemClickListener(this);
		advertiseMessage = getActivity().getSharedPreferences("advertise", Context.MODE_PRIVATE);
		showImageView(0);
		MSG.getInstance().setFragment(this);
		setTextView();
		return view;
	}

	/**
	 * Puts the downloaded ad pictures (files under FileDir named by the "picture" + i
	 * preferences) into the strip, one page each; the int is not used.
	 */
	public void showImageView(int which) {
		if (advertise == null) {
			return;
		}
		advertise.removeAllViews();
		int count = advertiseMessage.getInt("advertiseNum", 1);
		for (int i = 0; i < count; i++) {
			ImageView image = new ImageView(getActivity());
			image.setScaleType(ImageView.ScaleType.FIT_XY);
			image.setImageBitmap(BitmapFactory.decodeFile(FileDir.getFileDir() + "/"
					+ advertiseMessage.getString("picture" + i, "")));
			advertise.addView(image);
		}
		advertise.selectIndicator(0);
		if (count > 1 && !advertise.isScrolling()) {
			advertise.startScroll();
		}
	}

	/**
	 * Shows the notices of MSG; called from MSG's download threads too.
	 */
	public void setTextView() {
		notice.post(new Runnable() {
			@Override
			public void run() {
				StringBuilder text = new StringBuilder();
				for (MSG.MSGEntity msg : MSG.getInstance().msgs) {
					if (msg.content != null && !"".equals(msg.content)) {
						text.append(msg.content).append("    ");
					}
				}
				notice.setText(text.toString());
				notice.setSelected(true);
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.Erase) {
			int length = address.getText().length();
			if (length > 0) {
				address.getText().delete(length - 1, length);
			}
		} else if (address.getText().length() > 0) {
			startActivity(new Intent(getActivity(), InCallActivity2.class).putExtra("phone",
					address.getText().toString()));
		}
	}

	/**
	 * Closing the dial pad closes its ad strip: the clicks are reported.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		advertise = null;
		new PostAdvertiseMessage().httpPost();
	}

	/**
	 * Counts the click for the ad report and opens the ad's link.
	 */
	@Override
	public void onClick(int whichScreen, View view) {
		advertiseMessage.edit().putInt("clickNumAt" + whichScreen,
				advertiseMessage.getInt("clickNumAt" + whichScreen, 0) + 1).commit();
		List<Pn> pn = JsonTools.parseJson(advertiseMessage.getString(
				getActivity().getPackageName() + "_IMAGE_JSON", "")).getPn();
		if (whichScreen < pn.size() && !TextUtils.isEmpty(pn.get(whichScreen).getTo())) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(pn.get(whichScreen).getTo())));
		}
	}
}
