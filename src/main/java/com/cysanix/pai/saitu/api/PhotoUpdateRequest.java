/*
 * Asynchronously updates a photo's name, description and shooting parameters for the signed-in
 * user. The constructor fixes a key per instance. startUpdate reads the current user's uid and
 * lang as credentials and flattens the PhotoExifInfo into five separate form fields. It posts
 * everything through HttpHelper.asyncPostJson, which registers the pool task under the key and
 * reports through the callback.
 */
package com.cysanix.pai.saitu.api;

import android.util.Log;

import com.cysanix.pai.saitu.app.SaituApplication;
import com.cysanix.pai.saitu.data.BoardListData;
import com.cysanix.pai.saitu.data.PhotoExifInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 用于更新照片信息。
 * 参数类型：BasicNameValuePair(key="userid", value="xxx"), BasicNameValuePair（key="password", value = "xxxxxxxx")
 *           BasicNameValuePair(key="photoid", value="xxx"), BasicNameValuePair（key="name", value = "xxx")
 *           BasicNameValuePair(key="description", value="xxx"), BasicNameValuePair（key="focallength", value = "xxx")
 *           BasicNameValuePair(key="camera", value="xxx"), BasicNameValuePair（key="aperture", value = "xxx")
 *           BasicNameValuePair(key="iso", value="xxx"), BasicNameValuePair（key="shutter", value = "xxx")
 */
public class PhotoUpdateRequest
{
	private String key = null; // 一次请求用的key
	private RequestCallback callback = null; // 调用者的回调。
	// 调试使用的Log 标识
	@SuppressWarnings("rawtypes")
	private final String tag = PhotoUpdateRequest.class.getSimpleName();

	// 构造函数。
	public PhotoUpdateRequest() {
		Log.d(tag, "ParserPhotoUpdate() start.");
		// 初始化Key
		this.initKey();
		Log.d(tag, "ParserPhotoUpdate() end.");
	}
	// 初始化Key
	private void initKey() {
		Log.d(tag, "_initKey() start.");
		// 用当前时间和随机数做为一次请求的Key
		this.key = String.valueOf(System.currentTimeMillis());
		// Millisecond time plus an unpadded 0–99 random number, for example 6000 and 0.07 give
		// "60007".
		this.key += String.valueOf((int) (Math.random() * 100));
		Log.d(tag, "_initKey() end.");
	}
	
	/**
	 * 更新照片信息处理函数.
	 * @param callback 调用者的回调。
	 * @param photoId 照片Id
	 * @param name 照片名称
	 * @param description 照片描述
	 * @param photoinfo 照片的拍摄参数
	 * @return 始终返回false。
	 */
	public boolean startUpdate(RequestCallback callback, String photoId, String name, String description,PhotoExifInfo photoinfo)
	{
		Log.d(tag, "start() start.");
		this.callback = callback;
		
		// Requires a non-null current user; a null one fails here and nothing is sent.
		BoardListData me = SaituApplication.getInstance().getCurrentUser();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userid", me.uid));
		params.add(new BasicNameValuePair("password", me.lang));
		params.add(new BasicNameValuePair("photoid", photoId));
		params.add(new BasicNameValuePair("name", name));
		params.add(new BasicNameValuePair("description", description));
		// photoinfo must be non-null. Its focalLength, camera, aperture, iso and shutter each
		// become a field; like a null name or description, a null among them is sent by
		// HttpHelper.post as an empty value rather than left out.
		params.add(new BasicNameValuePair("focallength", photoinfo.focalLength));
		params.add(new BasicNameValuePair("camera", photoinfo.camera));
		params.add(new BasicNameValuePair("aperture", photoinfo.aperture));
		params.add(new BasicNameValuePair("iso", photoinfo.iso));
		params.add(new BasicNameValuePair("shutter", photoinfo.shutter));
		// Returns immediately; the parsed reply or the error arrives later through the callback on
		// a pool thread.
		HttpHelper.asyncPostJson(this.callback, "http://www.photocontest.example/Inc/photo/update?devicetype=1", params, key);
		
		Log.d(tag, "start() end.");
		
		return false;
	}
}
