/*
 * Asynchronously searches users with filter, sort and paging options. Unlike the other requests
 * here, it sends no credentials and goes through HttpHelper.asyncPost, so the reply is read as XML
 * and converted to a JSONObject before reaching the callback. The key fixed in the constructor
 * registers the pool task, so HttpHelper.cancel can stop it.
 */
package com.cysanix.pai.saitu.api;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 用户搜索请求
 */
public class UserSearchRequest2 {
	private String key = null; // 一次请求用的key
	private RequestCallback callback = null; // 调用者的回调。
	// 调试使用的Log 标识
	@SuppressWarnings("rawtypes")
	private final String tag = UserSearchRequest2.class.getSimpleName();

	// 构造函数。
	public UserSearchRequest2() {
		// 初始化Key
		this.initKey();
	}

	// 初始化Key
	private void initKey() {
		// 用当前时间和随机数做为一次请求的Key
		this.key = String.valueOf(System.currentTimeMillis());
		// The key is the millisecond time with a 0–99 random suffix, unpadded: 9000 and 0.6 give
		// "900060".
		this.key += String.valueOf((int) (Math.random() * 100));
	}

	/**
	 * 用户搜索处理函数.
	 * 
	 * @param callback
	 *            调用者的回调。
	 * @param keyWord
	 *            搜索关键字，为空时不发送
	 * @return 始终返回false。
	 */
	public boolean search(RequestCallback callback, String keyWord, String circle, String objType, String boardType, String boardRelation,
			String pinRelation, String exact, String pinCount, String sort, String pageSize, String page) {
		this.callback = callback;

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// 关键字为空时不发送
		if (keyWord != null && keyWord.length() > 0){
		    params.add(new BasicNameValuePair("keyword", keyWord));
        }

		// All filter and paging values are strings passed through unchanged; no defaults are
		// filled in here.
		params.add(new BasicNameValuePair("circle", circle));
		params.add(new BasicNameValuePair("objtype", objType));
		params.add(new BasicNameValuePair("boardtype", boardType));
		params.add(new BasicNameValuePair("boardrelation", boardRelation));
		params.add(new BasicNameValuePair("pinrelation", pinRelation));
		params.add(new BasicNameValuePair("exact", exact));
		params.add(new BasicNameValuePair("pincount", pinCount));
		params.add(new BasicNameValuePair("sort", sort));
		params.add(new BasicNameValuePair("pagesize", pageSize));
		params.add(new BasicNameValuePair("page", page));

		// Returns at once with false; the converted reply or the error comes later through the
		// callback on a pool thread.
		HttpHelper.asyncPost(this.callback, "http://www.photocontest.example/Inc/search/user?devicetype=1", params, key);

		return false;
	}
}
