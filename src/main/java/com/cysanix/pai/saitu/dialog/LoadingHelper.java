/*
 * Shows one indeterminate ProgressDialog at a time through a static field. Each show call closes
 * any dialog still referenced, then creates and shows a new one with the given title and message.
 * close() dismisses it and clears the field.
 */
package com.cysanix.pai.saitu.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

/**
 * 
 * loading过程
 *
 */
public final class LoadingHelper {
	/**
	 * Stays set after the user cancels with the back key, until close or the next show call.
	 */
	private static ProgressDialog progressDialog = null;

	/**
	 * 显示aText
	 */
	public static void show(Context context, String title, String aText) {
		Log.d("Loading", "show() start");
	    if (null != progressDialog) {
	    	Log.w("Loading", "show(): mDialog is showing");
	    	close();
	    }
	    
		progressDialog = new ProgressDialog( context );
		progressDialog.setTitle(title);
		progressDialog.setMessage(aText);
		// Indeterminate, so the dialog shows a spinner with no progress value.
		progressDialog.setIndeterminate(true);
		progressDialog.show();
		Log.d("Loading", "show() end");
	}
	
	/**
	 * With isEnabledCancel false, the back key does not close the dialog, so close has to be
	 * called.
	 */
	public static void showCancelable(Context context, String title, String aText, boolean isEnabledCancel) {
		Log.d("Loading", "show() start");
	    if (null != progressDialog) {
	    	Log.w("Loading", "show(): mDialog is showing");
	    	close();
	    }
		progressDialog = new ProgressDialog( context );
		progressDialog.setTitle(title);
		progressDialog.setMessage(aText);
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(isEnabledCancel);
		progressDialog.show();
		Log.d("Loading", "show() end");
	}
	
	public static void close() {
		Log.d("Loading", "close() start");
		if (null != progressDialog) {
			progressDialog.dismiss();
			progressDialog = null;
		} else {
			Log.w("Loading", "close(): mDialog is not showing");
		}
		Log.d("Loading", "close() end");
	}
}
