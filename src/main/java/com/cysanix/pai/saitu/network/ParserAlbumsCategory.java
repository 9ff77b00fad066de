/*
 * Posts the logged-in user's id, password hash and a requested count to the home-table URL. The
 * future key is made once in the constructor and used for that post. cancel gives the same key to
 * BaseHttpPost.cancelFuture. Call start after construction, and call cancel on the same instance
 * to stop that request.
 */
package com.cysanix.pai.saitu.network;

import android.util.Log;

import com.cysanix.pai.saitu.app.SaituApplication;
import com.cysanix.pai.saitu.data.UserDetailData;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ParserAlbumsCategory {

	private String mFutureKey = null;
	private HttpPostAsyncCallback mCallback = null;

	private final String TAG = ParserAlbumsCategory.class.getSimpleName();

	/**
	 * 構造函数
	 * 
	 */
	public ParserAlbumsCategory() {
		Log.d(TAG, "ParserRaceList() start.");
		// 初始化Key
		_initKey();
		Log.d(TAG, "ParserRaceList() end.");
	}

	/**
	 * 查询
	 * 
	 * @param callback
	 * @param count
	 * @return
	 */
	public boolean start(HttpPostAsyncCallback callback, int count) {
		Log.d(TAG, "start() start.");

		// The callback is handed directly to the post. Only the last one given is kept in this
		// field.
		mCallback = callback;

		// 读取用户信息
		UserDetailData userData = SaituApplication.getInstance().getUserDetailData();

		// 参数
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("userid", userData.mId));
		nameValuePairs.add(new BasicNameValuePair("password", userData.mPasswordMD5));
		// The count is sent as decimal text without bounds checking, so 0 or a negative value is
		// posted as given, e.g. -1 becomes "-1".
		nameValuePairs.add(new BasicNameValuePair("count", String.valueOf(count)));

		// 发送请求
		BaseHttpPost.asyncPostJson(mCallback, "http://www.albumshare.example/Inc/appoem/hometable?devicetype=1",
				nameValuePairs, mFutureKey);

		Log.d(TAG, "start() end.");
		// Always false, independent of the post.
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
