/*
 * Posts one contact action between two users, chosen by an int type: break the contact, unfollow,
 * or follow. The caller supplies the sender id, password and target id. These are posted with the
 * callback under a future key built once in the constructor, and cancel hands the same key to
 * BaseHttpPost.cancelFuture.
 */
package com.cysanix.pai.saitu.network;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 关注 / 取消关注 / 解除联系人
 */
public class ParserAttentionsb {

	private String mFutureKey = null;
	private HttpPostAsyncCallback mCallback = null;

	private final String TAG = ParserUserUpdate.class.getSimpleName();

	/**
	 * 構造函数
	 * 
	 */
	public ParserAttentionsb() {
		Log.d(TAG, "ParserUserUpdate() start.");
		// Future的Key初始化
		_initKey();
		Log.d(TAG, "ParserUserUpdate() end.");
	}

	/**
	 * 发送请求
	 * 
	 * @param callback
	 *            回调
	 * @param type
	 *            5: 解除联系人, 6: 取消关注, 其他: 关注
	 * @return
	 */
	public boolean start(HttpPostAsyncCallback callback, String fromuserid, String password, String touserid, int type) {
		Log.d(TAG, "start() start.");

		// Only the most recent callback is kept, and it is passed straight into the post.
		mCallback = callback;

		// 参数
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("fromuserid", fromuserid));
		nameValuePairs.add(new BasicNameValuePair("password", password));
		nameValuePairs.add(new BasicNameValuePair("touserid", touserid));

		// 关注还是取消关注
		if (type == 5) {
			// 解除联系人
			BaseHttpPost.asyncPostJson(mCallback, "http://www.albumshare.example/Inc/contact/breakup?devicetype=1",
					nameValuePairs, mFutureKey);
		}
		else if (type == 6) {
			// 取消关注
			BaseHttpPost.asyncPostJson(mCallback, "http://www.albumshare.example/Inc/contact/unfollow?devicetype=1",
					nameValuePairs, mFutureKey);
		}
		else {
			// 关注
			BaseHttpPost.asyncPostJson(mCallback, "http://www.albumshare.example/Inc/contact/follow?devicetype=1",
					nameValuePairs, mFutureKey);
		}

		Log.d(TAG, "start() end.");
		// Returns false whichever branch ran.
		return false;
	}

	public void cancel() {
		Log.d(TAG, "cancel() start.");

		// 发出取消请求
		BaseHttpPost.cancelFuture(mFutureKey);
		Log.d(TAG, "cancel() end.");
	}

	/**
	 * Future的Key的初始化
	 */
	private void _initKey() {
		Log.d(TAG, "_initKey() start.");

		// Future的Key的初始化
		mFutureKey = String.valueOf(System.currentTimeMillis());
		mFutureKey += String.valueOf((int) (Math.random() * 100));

		Log.d(TAG, "_initKey() end.");
	}

}
