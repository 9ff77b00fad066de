/*
 * Infers the keyboard from this layout's height changes. A shrink while the keyboard counts as
 * hidden reports SHOW, and a growth while it counts as shown reports HIDE, each once per change of
 * state.
 */
package com.cysanix.pai.saitu.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/** Root layout that reports the soft keyboard opening (-3) and closing (-2) from its height changes. */
public class KeyboardLayout extends RelativeLayout {
	public static final int KEYBOARD_STATE_HIDE = -2;
	public static final int KEYBOARD_STATE_SHOW = -3;

	private KbdStateListener listener;
	private boolean keyboardShown;

	public KeyboardLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnkbdStateListener(KbdStateListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The first sizing, with old height 0, is the initial layout and not a keyboard. With no
		// listener, keyboardShown is not tracked either.
		if (oldh == 0 || listener == null) {
			return;
		}
		if (h < oldh && !keyboardShown) {
			keyboardShown = true;
			listener.onKbdStateChanged(KEYBOARD_STATE_SHOW);
		} else if (h > oldh && keyboardShown) {
			keyboardShown = false;
			listener.onKbdStateChanged(KEYBOARD_STATE_HIDE);
		}
	}

	public interface KbdStateListener {
		void onKbdStateChanged(int state);
	}
}
