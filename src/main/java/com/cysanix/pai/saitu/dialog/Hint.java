/*
 * Static helper that keeps at most one AlertDialog on screen, with one, two or three buttons. Each
 * show overload first closes any dialog it still tracks, then builds and shows a new one. It then
 * installs a key listener that consumes every key, so only a button or close() ends it. The
 * tracked reference is cleared only by close(), so after a button dismisses the dialog, isShowing
 * still reports true until close is called.
 */
package com.cysanix.pai.saitu.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnKeyListener;
import android.util.Log;
import android.view.KeyEvent;

public final class Hint {
	private static final String TAG = "Hint";
	/**
	 * Static, so it is shared by every caller and holds whichever dialog was shown last.
	 */
	private static AlertDialog mDialog = null;

	public static void show(Context context,
			String title, String hint, String ok, OnClickListener okListener) {

		Log.d(TAG, "show() start");

		// Replaces the old dialog rather than stacking a second one on top of it.
		if (mDialog != null) {
			Log.w(TAG, "show(): mDialog is showing");
			close();
		}

		mDialog =
				new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(hint)
				.setPositiveButton(ok, okListener)
				.show();
		// Returning true consumes all keys, including back, so the user cannot dismiss the dialog
		// with the keyboard.
		mDialog.setOnKeyListener(new OnKeyListener() {
			/** all keys, including back, are consumed */
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				return true;
			}
		});
		Log.d(TAG, "show() end");
	}

	public static void show(Context context,
			String title, String hint, String ok, String cancel, OnClickListener okListener, OnClickListener cancelListener) {

		Log.d(TAG, "show() start");

		if (mDialog != null) {
			Log.w(TAG, "show(): mDialog is showing");
			close();
		}

		mDialog =
				new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(hint)
				.setPositiveButton(ok, okListener)
				.setNegativeButton(cancel, cancelListener)
				.show();
		mDialog.setOnKeyListener(new OnKeyListener() {
			/** all keys, including back, are consumed */
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				return true;
			}
		});

		Log.d(TAG, "show() end");
	}

	/**
	 * Buttons map to positive, neutral and negative in that order: ok1, ok2, cancel.
	 */
	public static void show(Context context,
			String title, String hint, String ok1,String ok2, String cancel,
			OnClickListener okListener1, OnClickListener okListener2, OnClickListener cancelListener) {

		Log.d(TAG, "show() start");

		if (mDialog != null) {
			Log.w(TAG, "show(): mDialog is showing");
			close();
		}

		mDialog =
				new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(hint)
				.setPositiveButton(ok1, okListener1)
				.setNeutralButton(ok2, okListener2)
				.setNegativeButton(cancel, cancelListener)
				.show();
		mDialog.setOnKeyListener(new OnKeyListener() {
			/** all keys, including back, are consumed */
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				return true;
			}
		});

		Log.d(TAG, "show() end");
	}

	public static void close() {
		Log.d(TAG, "close() start");

		// With nothing tracked, this only logs a warning, so repeated calls are harmless.
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		} else {
			Log.w(TAG, "close(): mDialog is not showing");
		}

		Log.d(TAG, "close() end");
	}

	/**
	 * Reports whether a dialog reference is held, not whether its window is actually visible.
	 */
	public static boolean isShowing() {
		Log.d(TAG, "isShowing() start");

		boolean result = false;

		if (mDialog != null) {
			result = true;
		}

		Log.d(TAG, "isShowing() end result = " + result);

		return result;
	}
}
