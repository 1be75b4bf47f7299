/*
 * EditText that notifies an optional callback when Back is released before the input method
 * handles it.
 */
package com.cyrilor.funnykeyboard.theme.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

import lornevia.theme.TextViewCallback;

public class CustomEditText extends EditText {

	private TextViewCallback listener = null;

	public CustomEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setBackListener(TextViewCallback listener) {
		this.listener = listener;
	}


	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
			if (null != listener) {
				listener.onTextView(this);
			}
		}
		// Returning false leaves the Back event to normal handling, so the keyboard still reacts
		// to it after the callback runs.
		return false;
	}
}
