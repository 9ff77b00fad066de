/*
 * Submits a PhotoGroup's photos to an album. send puts the current user's fields and the group's
 * album id into form pairs. It turns each photo into a JSON object of its descriptive and EXIF
 * fields, and collects them into one array sent as a single form value. HttpHelper.asyncPostJson
 * then posts it with the listener and the key made in the constructor.
 */
package com.cysanix.pai.saitu.api;

import android.util.Log;

import com.cysanix.pai.saitu.app.SaituApplication;
import com.cysanix.pai.saitu.data.PhotoGroup;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlbumJoinRaceRequest {
	
	private String key = null;
	private RequestCallback callback = null;
	
	private final String tag = AlbumJoinRaceRequest.class.getSimpleName();
	
	public AlbumJoinRaceRequest() {
		Log.d(tag, "ParserAlbumJoinRace() start.");
		_initKey();
		Log.d(tag, "ParserAlbumJoinRace() end.");
	}

	/** 产生并初始化key */
	private void _initKey() {
		Log.d(tag, "_initKey() start.");
		
		key = String.valueOf(System.currentTimeMillis());
		// Key is milliseconds plus a random 0 to 99 suffix.
		key = key + String.valueOf((int)(Math.random() * 100));
		
		Log.d(tag, "_initKey() end.");
	}
	
	public boolean send(RequestCallback listener, PhotoGroup pg) {
		Log.d(tag, "start() start.");
		callback = listener;

		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("userid", SaituApplication.getInstance().getCurrentUser().uid));
		parameters.add(new BasicNameValuePair("password", SaituApplication.getInstance().getCurrentUser().lang));
		parameters.add(new BasicNameValuePair("albumid", pg.albumId));
		JSONArray photoinfos = new JSONArray();
		
		// One JSON object per photo, in list order; an empty photos list sends "[]".
		for (int i = 0; i < pg.photos.size(); i++) {
			JSONObject object = new JSONObject();
			try {
				object.put("name", pg.photos.get(i).name);
				object.put("description", pg.photos.get(i).description);
				object.put("pictureurl_id", pg.photos.get(i).pictureUrlId);
				object.put("is_original", pg.photos.get(i).isOriginal);
				// exifInfo is read with no null check. A photo whose exifInfo is null throws
				// NullPointerException, which the catch below does not handle, so nothing is
				// posted.
				object.put("focal_length", pg.photos.get(i).exifInfo.focalLength);
				object.put("shutter", pg.photos.get(i).exifInfo.shutter);
				object.put("aperture", pg.photos.get(i).exifInfo.aperture);
				object.put("iso", pg.photos.get(i).exifInfo.iso);
				object.put("camera", pg.photos.get(i).exifInfo.camera);
			} catch (JSONException e) {
				// A JSONException is only printed. The fields put before it stay, and the partly
				// filled object is still appended.
				e.printStackTrace();
			}
			photoinfos.put(object);
		}
		// The whole array travels as the JSON text of one parameter.
		parameters.add(new BasicNameValuePair("photoinfos", photoinfos.toString()));
		
		HttpHelper.asyncPostJson(
				  callback, 
				  "http://www.photo-share.example/Inc/albumuser/join?devicetype=1",
				  parameters, 
				  key);
		
		Log.d(tag, "start() end.");
		// Always false; the outcome arrives via the callback.
		return false;
	}
}
