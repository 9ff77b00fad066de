/*
 * Sends a request asking another user to become a contact, with a message. Unlike the album
 * classes, the caller supplies the sender id and password instead of reading the stored user.
 * start posts these with the target id under a key made in the constructor, and cancel passes the
 * same key to BaseHttpPost.cancelFuture.
 */
package com.cysanix.pai.saitu.network;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 申请加入联系人
 */
public class ParserApplyToAddBuddy {

	private String mFutureKey = null;
	private HttpPostAsyncCallback mCallback = null;

	private final String TAG = ParserApplyToAddBuddy.class.getSimpleName();

	/**
	 * 構造函数
	 * 
	 */
	public ParserApplyToAddBuddy() {
		Log.d(TAG, "ParserUserUpdate() start.");
		// Future的Key初始化
		_initKey();
		Log.d(TAG, "ParserUserUpdate() end.");
	}

	/**
	 * 发送申请
	 * 
	 * @param callback
	 *            回调
	 * @return
	 */
	public boolean start(HttpPostAsyncCallback callback, String fromuserid, String password, String touserid, String msg) {
		Log.d(TAG, "start() start.");

		// Arguments go into the form in the order received: sender, password, target, message.
		mCallback = callback;

		// 参数
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("fromuserid", fromuserid));
		// The password is sent exactly as passed. Nothing here hashes it, unlike the album
		// classes, which send the stored hash.
		nameValuePairs.add(new BasicNameValuePair("password", password));
		nameValuePairs.add(new BasicNameValuePair("touserid", touserid));
		nameValuePairs.add(new BasicNameValuePair("msg", msg));

		// 发送请求
		BaseHttpPost.asyncPostJson(mCallback, "http://www.albumshare.example/Inc/contact/applyforcontact?devicetype=1",
				nameValuePairs, mFutureKey);

		Log.d(TAG, "start() end.");
		// False on every path, so success is not reported here.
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
