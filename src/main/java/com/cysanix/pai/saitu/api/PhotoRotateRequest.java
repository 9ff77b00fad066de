/*
 * Asynchronously asks the server to rotate one stored photo. Unlike the credentialed requests
 * here, it sends only photoid and angle. The key made in the constructor registers the pool task,
 * so HttpHelper.cancel can stop it.
 */
package com.cysanix.pai.saitu.api;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 照片旋转。
 * 参数类型：BasicNameValuePair(key="photoid", value="xxx"), BasicNameValuePair（key="angle", value = "xxx")
 */
public class PhotoRotateRequest {
	private String key = null; // 一次请求用的key
	private RequestCallback callback = null; // 调用者的回调。
	// 调试使用的Log 标识
	@SuppressWarnings("rawtypes")
	private final String tag = PhotoRotateRequest.class.getSimpleName();

	// 构造函数。
	public PhotoRotateRequest() {
		Log.d(tag, "ParserRaceList() start.");
		// 初始化Key
		this.initKey();
		Log.d(tag, "ParserRaceList() end.");
	}

	// 初始化Key
	private void initKey() {
		Log.d(tag, "_initKey() start.");
		// 用当前时间和随机数做为一次请求的Key
		this.key = String.valueOf(System.currentTimeMillis());
		// Millisecond time plus an unpadded 0–99 random suffix, for example 5000 and 0.3 give
		// "500030".
		this.key += String.valueOf((int) (Math.random() * 100));
		Log.d(tag, "_initKey() end.");
	}

    /**
     * angle is passed through as text with no check. The callback gets the parsed JSON reply or
     * the error on a pool thread. Always returns false.
     */
    public boolean startRotate(RequestCallback callback, String photoId, String angle){
        Log.d(tag, "start() start.");
        this.callback = callback;

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("photoid", photoId));
        params.add(new BasicNameValuePair("angle", angle));

        HttpHelper.asyncPostJson(this.callback, "http://www.photocontest.example/Inc/file/rotate?devicetype=1", params, key);

        Log.d(tag, "start() end.");

        return false;
    }
}
