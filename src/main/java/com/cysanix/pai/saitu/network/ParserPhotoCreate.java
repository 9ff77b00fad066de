/*
 * Creates a photo record in an album through the generate endpoint, sending the caller's text
 * fields and camera EXIF values along with the current user's credentials. start builds the
 * parameter list and hands it to BaseHttpPost.asyncPostJson together with the callback and a
 * per-instance key. cancel passes that same key to BaseHttpPost.cancelFuture.
 */
package com.cysanix.pai.saitu.network;

import android.util.Log;

import com.cysanix.pai.saitu.app.SaituApplication;
import com.cysanix.pai.saitu.data.ExifData;
import com.cysanix.pai.saitu.data.UserDetailData;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ParserPhotoCreate {

	private String mFutureKey = null;
	private HttpPostAsyncCallback mCallback = null;
	
	private final String TAG = ParserPhotoCreate.class.getSimpleName();

	public ParserPhotoCreate() {
		Log.d(TAG, "ParserPinCreate() start.");
		_initKey();
		Log.d(TAG, "ParserPinCreate() end.");
	}

	/**
	 * Arguments map to form names as follows: boardid to albumid, pinurl to pictureurlid, name to
	 * name and pininfo to description. exif must be non-null, because its fields are read
	 * directly.
	 */
	public boolean start(HttpPostAsyncCallback cb, String boardid, String pinurl, String name, String pininfo, boolean isOriginal, ExifData exif) {
		Log.d(TAG, "start() start.");
		
	    mCallback = cb;

		UserDetailData userData = SaituApplication.getInstance().getUserDetailData();
		
	    List<NameValuePair> params = new ArrayList<NameValuePair>();
	    params.add(new BasicNameValuePair("userid", 				userData.mId));
	    params.add(new BasicNameValuePair("password", 			userData.mPasswordMD5));
	    params.add(new BasicNameValuePair("albumid", 				boardid));
	    params.add(new BasicNameValuePair("pictureurlid", 		pinurl));
	    params.add(new BasicNameValuePair("name", 		name));
	    params.add(new BasicNameValuePair("description", 	pininfo));
	    // The flag is sent as text, "1" for true and "0" for false, under the name exactly as
	    // written here.
	    params.add(new BasicNameValuePair("isorigianl", 			isOriginal?"1":"0"));
	    // The EXIF fields are passed as they are stored in ExifData, with no formatting or unit
	    // conversion in this method.
	    params.add(new BasicNameValuePair("focallength", 			exif.mFocalLength));
	    params.add(new BasicNameValuePair("camera",	 		exif.mModel));
	    params.add(new BasicNameValuePair("aperture", 		exif.mAperture));
	    params.add(new BasicNameValuePair("iso",			exif.mISO));
	    params.add(new BasicNameValuePair("shutter", 		exif.mExposureTime));
		
		BaseHttpPost.asyncPostJson(mCallback, "http://api.photohub.example/Inc/photo/generate?devicetype=1", params, mFutureKey);
		
		Log.d(TAG, "start() end.");
		return false;
	}
	
	public void cancel() {
		Log.d(TAG, "cancel() start.");

		BaseHttpPost.cancelFuture(mFutureKey);
		
		Log.d(TAG, "cancel() end.");
	}
	
	private void _initKey() {
		Log.d(TAG, "_initKey() start.");
		
		// Milliseconds since the epoch, followed by a number from 0 to 99 taken from
		// Math.random().
		mFutureKey = String.valueOf(System.currentTimeMillis());
		mFutureKey += String.valueOf((int)(Math.random()*100));
		
		Log.d(TAG, "_initKey() end.");
	}
}
