/*
 * Static helper that keeps one ProgressDialog at a time. Each show variant closes the tracked
 * dialog before creating a new one, and close dismisses and forgets it. showUploadPicture makes a
 * dialog that back and outside touches cannot dismiss. The show overloads make an indeterminate
 * spinner that is cancelable by default or per the flag. A user cancel does not clear the
 * reference, so isShowing stays true until close.
 */
package com.cysanix.pai.saitu.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

public final class Loading {
	private static final String TAG = "Loading";
	private static ProgressDialog mDialog = null;

	public static void showUploadPicture(Context context, String title, String message) {
		if (mDialog != null) {
			Log.w(TAG, "show(): mDialog is showing");
			close();
		}
		
		mDialog = new ProgressDialog(context);
		mDialog.setTitle(title);
		mDialog.setMessage(message);
		// Neither the back key nor a touch outside dismisses this one; only close() removes it.
		mDialog.setCancelable(false);
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.show();

		Log.d(TAG, "show() end");
	}
	
	public static void show(Context context, String title, String message) {
		Log.d(TAG, "show() start");

		if (mDialog != null) {
			Log.w(TAG, "show(): mDialog is showing");
			close();
		}
		
		mDialog = new ProgressDialog(context);
		mDialog.setTitle(title);
		mDialog.setMessage(message);
		// Indeterminate mode shows ongoing activity without a progress value.
		mDialog.setIndeterminate(true);
		mDialog.show();

		Log.d(TAG, "show() end");
	}

	public static void show(Context context, String title, String message, boolean cancelable) {
		Log.d(TAG, "show() start");

		if (mDialog != null) {
			Log.w(TAG, "show(): mDialog is showing");
			close();
		}
		
		mDialog = new ProgressDialog(context);
		mDialog.setTitle(title);
		mDialog.setMessage(message);
		mDialog.setIndeterminate(true);
		// With cancelable false, the back key cannot dismiss the dialog.
		mDialog.setCancelable(cancelable);
		mDialog.show();
		
		Log.d(TAG, "show() end");
	}

	public static void close() {
		Log.d(TAG, "close() start");

		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		} else {
			Log.w(TAG, "close(): mDialog is not showing");
		}

		Log.d(TAG, "close() end");
	}

	public static boolean isShowing() {
		Log.d(TAG, "isShowing() start");

		boolean result = false;

		// True whenever a reference is held, even if the user already cancelled the dialog.
		if (mDialog != null) {
			result = true;
		}

		Log.d(TAG, "isShowing() end result = " + result);

		return result;
	}
}
