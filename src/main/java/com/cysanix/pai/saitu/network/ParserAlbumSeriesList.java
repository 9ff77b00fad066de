/*
 * Requests one page of the albums in a series, given a series id, a page number and a page size.
 * Unlike the album action classes, the form carries no user id or password. The constructor makes
 * a future key, start posts the form with the callback under it, and cancel passes the same key to
 * BaseHttpPost.cancelFuture.
 */
package com.cysanix.pai.saitu.network;

import android.util.Log;

import com.cysanix.pai.saitu.app.SaituApplication;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ParserAlbumSeriesList {

	private String mFutureKey = null;
	private HttpPostAsyncCallback mCallback = null;

	private final String TAG = ParserAlbumSeriesList.class.getSimpleName();

	/**
	 * 構造函数
	 * 
	 */
	public ParserAlbumSeriesList() {
		_initKey();
	}

	/**
	 * 查询
	 * 
	 * @param callback
	 * @param seriesId
	 * @param page
	 * @param pageSize
	 * @return
	 */
	public boolean start(HttpPostAsyncCallback callback, String seriesId, int page, int pageSize) {

		// 回调
		mCallback = callback;

		// 读取用户信息
		SaituApplication.getInstance().getUserDetailData();

		// 参数
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		// Page and page size go out as decimal text with no range check here, e.g. page 2 and size
		// 20 become "2" and "20".
		nameValuePairs.add(new BasicNameValuePair("seriesid", seriesId));
		nameValuePairs.add(new BasicNameValuePair("page", String.valueOf(page)));
		nameValuePairs.add(new BasicNameValuePair("pagesize", String.valueOf(pageSize)));

		// 发送请求
		BaseHttpPost.asyncPostJson(mCallback, "http://www.albumshare.example/Inc/Albumseries/info?devicetype=1",
				nameValuePairs, mFutureKey);

		// Returns false on every path.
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
