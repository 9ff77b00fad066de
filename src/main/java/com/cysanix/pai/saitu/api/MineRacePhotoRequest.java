/*
 * Asynchronously fetches one page of the photos a given user entered in a contest album. The
 * constructor fixes a per-instance key. start reads the current user from the application twice
 * for the credential fields, then adds the album, target user and paging fields. It posts them
 * through HttpHelper.asyncPostJson, whose pool task answers through the callback and is registered
 * under the key so HttpHelper.cancel can stop it.
 */
package com.cysanix.pai.saitu.api;

import android.util.Log;

import com.cysanix.pai.saitu.app.SaituApplication;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 请求赛事照片的函数。
 */
public class MineRacePhotoRequest {
	private String key = null; // 一次请求用的key
	private RequestCallback callback = null; // 调用者的回调。
	// 调试使用的Log 标识
	@SuppressWarnings("rawtypes")
	private final String tag = MineRacePhotoRequest.class.getSimpleName();

	// 构造函数。
	public MineRacePhotoRequest() {
		Log.d(tag, "ParserMineRacePhoto() start.");
		// 初始化Key
		this.initKey();
		Log.d(tag, "ParserMineRacePhoto() end.");
	}

	// 初始化Key
	private void initKey() {
		Log.d(tag, "_initKey() start.");
		// 用当前时间和随机数做为一次请求的Key
		this.key = String.valueOf(System.currentTimeMillis());
		// Milliseconds followed by an unpadded 0–99 random number, for example 3000 and 0.99 give
		// "300099"; reusing one instance reuses this key.
		this.key += String.valueOf((int) (Math.random() * 100));
		Log.d(tag, "_initKey() end.");
	}

	/**
	 * 请求赛事照片
	 * 
	 * @param callback
	 *            调用者的回调。
	 * @param albumId 赛事Id
	 * @param objUserId 目标用户
	 * @param page 页数
	 * @param pageSize 页面大小
	 * @return 始终返回false。
	 */
	public boolean start(RequestCallback callback, String albumId,
			String objUserId, int page, int pageSize) {
		Log.d(tag, "start() start.");
		this.callback = callback;

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The current user must be non-null; its uid becomes userid and its lang becomes password.
		params.add(new BasicNameValuePair("userid", SaituApplication.getInstance().getCurrentUser().uid));
		params.add(new BasicNameValuePair("password", SaituApplication.getInstance().getCurrentUser().lang));
		params.add(new BasicNameValuePair("albumid", albumId));
		params.add(new BasicNameValuePair("objuserid", objUserId));
		// page and pageSize are sent as decimal strings without range checks, so 0 or negative
		// values go out as given.
		params.add(new BasicNameValuePair("pagesize", String.valueOf(pageSize)));
		params.add(new BasicNameValuePair("page", String.valueOf(page)));
		
		HttpHelper.asyncPostJson(this.callback, "http://www.photocontest.example/Inc/album/userphotos?devicetype=1", params, key);

		Log.d(tag, "start() end.");

		return false;
	}
}
