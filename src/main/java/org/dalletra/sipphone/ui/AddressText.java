/*
 * EditText subclass with only the constructor that layout inflation calls, so layouts can declare
 * it.
 */
package org.dalletra.sipphone.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The number being dialled.
 */
public class AddressText extends EditText {

	public AddressText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
