/*
 * Posts the current user's id and password hash to an album list endpoint via
 * BaseHttpPost.asyncPostJson, tagged by the per-instance key that cancel uses to stop it. The
 * constructor and start log nothing themselves, while cancel and _initKey log on entry and exit.
 */
package com.cysanix.pai.saitu.network;

import android.util.Log;

import com.cysanix.pai.saitu.app.SaituApplication;
import com.cysanix.pai.saitu.data.UserDetailData;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
* 获取用户Pin列表
*/
public class ParserAlbumList {

    private String mFutureKey = null;
    private HttpPostAsyncCallback mCallback = null;

    private final String TAG = ParserAlbumList.class.getSimpleName();


    public ParserAlbumList() {
        _initKey();
    }


    public boolean start(HttpPostAsyncCallback callback) {

        mCallback = callback;

        // User details are read at each start, and a null user throws at the next line.
        UserDetailData mUser = SaituApplication.getInstance().getUserDetailData();
        
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("userid",mUser.mId));
        nameValuePairs.add(new BasicNameValuePair("password",mUser.mPasswordMD5));
        
        // The same key is used on every start of this instance, so a later cancel refers to it
        // regardless of how many times start ran.
        BaseHttpPost.asyncPostJson(mCallback, "http://album-api.example/Inc/albumuser/myalbumswithjoined?devicetype=1", nameValuePairs, mFutureKey);
        
        // Returns false on every call.
        return false;
    }

    public void cancel() {
        Log.d(TAG, "cancel() start.");
        BaseHttpPost.cancelFuture(mFutureKey);
        Log.d(TAG, "cancel() end.");
    }

    private void _initKey() {
        Log.d(TAG, "_initKey() start.");
        // The key is the clock milliseconds as text with a number from 0 to 99 appended. For
        // example, 5000 and 0.31 give "500031".
        mFutureKey = String.valueOf(System.currentTimeMillis());
        mFutureKey += String.valueOf((int)(Math.random() * 100));
        Log.d(TAG, "_initKey() end.");
    }
    
}
