/*
 * Submits entries to an album race. start sends the user's id and password hash, the album id, and
 * a JSON array describing each photo: its name, description, picture id, originality flag and EXIF
 * details. The array is built in mPhotoList order, turned to text, and posted as one field through
 * BaseHttpPost.asyncPostJson under the constructor's key, which cancel uses to stop it.
 */
package com.cysanix.pai.saitu.network;

import android.util.Log;

import com.cysanix.pai.saitu.app.SaituApplication;
import com.cysanix.pai.saitu.data.RaceUserData;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
* 参加Pin比赛
*/
public class ParserAlbumJoinRace {

    private String mFutureKey = null;
    private HttpPostAsyncCallback mCallback = null;

    private final String TAG = ParserAlbumJoinRace.class.getSimpleName();


    public ParserAlbumJoinRace() {
        Log.d(TAG, "ParserAlbumJoinRace() start.");
        _initKey();
        Log.d(TAG, "ParserAlbumJoinRace() end.");
    }


    public boolean start(HttpPostAsyncCallback callback, RaceUserData racePinData) {
        Log.d(TAG, "start() start.");

        mCallback = callback;

        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        // getUserDetailData is called once per field, so a null result throws on this line.
        nameValuePairs.add(new BasicNameValuePair("userid",SaituApplication.getInstance().getUserDetailData().mId));
        nameValuePairs.add(new BasicNameValuePair("password",SaituApplication.getInstance().getUserDetailData().mPasswordMD5));
        nameValuePairs.add(new BasicNameValuePair("albumid", racePinData.mAlbumId));
        
        // 比赛参赛图片信息
        JSONArray photos = new JSONArray();
        
        // Builds one JSON object per photo. An empty list still sends the field, as [].
        for (int i = 0; i < racePinData.mPhotoList.size(); i++) {
            JSONObject objPhoto = new JSONObject();
            // If any put throws, the fields set before it stay and the trace is printed. The
            // partial object is still appended below, keeping one entry per photo.
            try {
                objPhoto.put("name", racePinData.mPhotoList.get(i).mName);
                objPhoto.put("description", racePinData.mPhotoList.get(i).mDesc);
                objPhoto.put("pictureurl_id", racePinData.mPhotoList.get(i).mPictureurlId);
                objPhoto.put("is_original", racePinData.mPhotoList.get(i).mIsOriginal);
                // Every photo must carry an mExifData object. A null one throws
                // NullPointerException, which this catch does not handle.
                objPhoto.put("focal_length", racePinData.mPhotoList.get(i).mExifData.mFocalLength);
                objPhoto.put("shutter", racePinData.mPhotoList.get(i).mExifData.mExposureTime);
                objPhoto.put("aperture", racePinData.mPhotoList.get(i).mExifData.mAperture);
                objPhoto.put("iso", racePinData.mPhotoList.get(i).mExifData.mISO);
                objPhoto.put("camera", racePinData.mPhotoList.get(i).mExifData.mModel);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            photos.put(objPhoto);
        }
        
        // The whole array travels as one text field, for example [{"name":...},{...}] for two
        // photos.
        nameValuePairs.add(new BasicNameValuePair("photoinfos", photos.toString()));
        
        BaseHttpPost.asyncPostJson(mCallback, "http://album-api.example/Inc/albumuser/join?devicetype=1", nameValuePairs, mFutureKey);
        
        Log.d(TAG, "start() end.");
        // Returns false regardless of what was sent.
        return false;
    }

    public void cancel() {
        Log.d(TAG, "cancel() start.");
        BaseHttpPost.cancelFuture(mFutureKey);
        Log.d(TAG, "cancel() end.");
    }

    private void _initKey() {
        Log.d(TAG, "_initKey() start.");
        mFutureKey = String.valueOf(System.currentTimeMillis());
        // The key is appended as clock milliseconds followed by 0 to 99.
        mFutureKey += String.valueOf((int)(Math.random() * 100));
        Log.d(TAG, "_initKey() end.");
    }
    
}
