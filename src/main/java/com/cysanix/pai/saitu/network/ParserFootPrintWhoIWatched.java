/*
 * Fetches one page of the users the current user has viewed, from the second host. start sends
 * only the page size and the page number as form fields through asyncPost; no user id or password
 * is added here. The request goes out under the key fixed in the constructor, which cancel reuses.
 */
package com.cysanix.pai.saitu.network;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ParserFootPrintWhoIWatched {
	private String mFutureKey = null;
	private HttpPostAsyncCallback mCallback = null;
	private final String TAG = ParserFootPrintWhoIWatched.class.getSimpleName();

	public ParserFootPrintWhoIWatched() {
		Log.d(TAG, "ParserFootPrintWhoIWatched() start.");
		_initKey();
		Log.d(TAG, "ParserFootPrintWhoIWatched() end.");
	}

	/**
	 * Parameters come as pagesize then page, matching the order of the fields below. Swapping the
	 * two ints at a call site would compile without complaint.
	 */
	public boolean start(final HttpPostAsyncCallback callback, int pagesize, int page) {
		Log.d(TAG, "start() start.");
		mCallback = callback;
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("pagesize", String.valueOf(pagesize)));
		pairs.add(new BasicNameValuePair("page", String.valueOf(page)));
		
		String url = "http://api.notesvc.example/mm/interface/footprint/whoiwatched.php?devicetype=1";
		BaseHttpPost.asyncPost(mCallback, url, pairs, mFutureKey);
		
		Log.d(TAG, "start() end.");
		// Returns false regardless of the request.
		return false;
	}

	public void cancel() {
		Log.d(TAG, "cancel() start.");
		BaseHttpPost.cancelFuture(mFutureKey);
		Log.d(TAG, "cancel() end.");
	}

	private void _initKey() {
		Log.d(TAG, "_initKey() start.");
		mFutureKey = String.valueOf(System.currentTimeMillis());
		// The instance key is the millisecond count plus a random suffix from 0 to 99.
		mFutureKey += String.valueOf((int) (Math.random() * 100D));
		Log.d(TAG, "_initKey() end.");
	}
}
