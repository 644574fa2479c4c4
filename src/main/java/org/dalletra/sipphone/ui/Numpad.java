/*
 * A vertical LinearLayout that inflates the numpad layout into itself and listens to every key id
 * in DIGITS. A tap appends the first character of the key's label to the AddressText passed to
 * setAddressWidget, if one is set. It then plays the key sound for the mode KeySoundUtil reports
 * for the current context.
 */
package org.dalletra.sipphone.ui;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import org.dalletra.sipphone.KeySoundUtil;
import org.dalletra.sipphone.R;

/**
 * Dial pad: each digit types into the AddressText and plays the key sound chosen in KeySoundUtil.
 */
public class Numpad extends LinearLayout implements AddressAware, View.OnClickListener {
	/**
	 * Each id must be present in the numpad layout, because the constructor calls
	 * setOnClickListener on whatever findViewById returns.
	 */
	private static final int[] DIGITS = { R.id.Digit1, R.id.Digit2, R.id.Digit3, R.id.Digit4,
			R.id.Digit5, R.id.Digit6, R.id.Digit7, R.id.Digit8, R.id.Digit9, R.id.DigitStar,
			R.id.Digit00, R.id.DigitHash };
	/**
	 * Stays null until setAddressWidget is called.
	 */
	private AddressText address;

	public Numpad(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.numpad, this);
		for (int id : DIGITS) {
			findViewById(id).setOnClickListener(this);
		}
	}

	@Override
	public void setAddressWidget(AddressText addressWidget) {
		address = addressWidget;
	}

	@Override
	public void onClick(View v) {
		// Only the first character of the label is used.
		char digit = ((Button) v).getText().charAt(0);
		// With no address widget nothing is typed, but the key sound below still plays.
		if (address != null) {
			address.getText().append(digit);
		}
		// 0 none, 1 tone, 2 sound file; the tone codes of ToneGenerator run 0-9, * (10), # (11)
		switch (KeySoundUtil.getCurrentKeySoundSpId(getContext())) {
		case 1:
			// indexOf turns the character into its tone code. For example, '5' gives 5 and '#'
			// gives 11, and a character outside the string gives -1.
			KeySoundUtil.getMultiTone((Activity) getContext()).playTone("0123456789*#".indexOf(digit));
			break;
		case 2:
			KeySoundUtil.getMultiTone((Activity) getContext()).playSoundFile(true);
			break;
		default:
			break;
		}
	}
}
