/*
 * Sends an agree or a refuse action to a second host, taking the path and query from the caller.
 * Both start methods build the whole URL by concatenation. They pass null instead of form pairs,
 * so every parameter rides in the URL, and they post under the one key set at construction.
 */
package com.cysanix.pai.saitu.network;

import android.util.Log;

public class ParserFeedback {
	private String mFutureKey = null;
	private HttpPostAsyncCallback mCallback = null;
	private final String TAG = ParserFeedback.class.getSimpleName();

	public ParserFeedback() {
		_initKey();
	}

	/*
	 * 同意
	 */
	public boolean startAgree(final HttpPostAsyncCallback callback,
			String urlSuffix) {
		mCallback = callback;

		String agreeUrl = "http://api.notesvc.example" + urlSuffix;

		// The suffix is appended with "&", so urlSuffix must already carry a "?" query. For
		// example, "/x.php?id=5" gives ".../x.php?id=5&devicetype=1".
		String url = agreeUrl + "&devicetype=1";
		Log.d(TAG, TAG + url);
		BaseHttpPost.asyncPost(mCallback, url, null, mFutureKey);

		return false;
	}

	/*
	 * 拒绝
	 */
	public boolean startRefuse(final HttpPostAsyncCallback callback,
			String urlSuffix, String reason) {
		mCallback = callback;

		// reason is joined straight onto the suffix with no encoding or separator, so the suffix
		// must end exactly where the reason's value belongs.
		String refuseUrl = "http://api.notesvc.example" + urlSuffix
				+ reason;

		String url = refuseUrl + "&devicetype=1";
		Log.d(TAG, TAG + url);
		BaseHttpPost.asyncPost(mCallback, url, null, mFutureKey);

		return false;
	}

	public void cancel() {
		BaseHttpPost.cancelFuture(mFutureKey);
	}

	private void _initKey() {
		mFutureKey = String.valueOf(System.currentTimeMillis());
		mFutureKey += String.valueOf((int) (Math.random() * 100D));
	}
}
