/*
 * Removes participants from an album in one request. The current user's credentials, the album id
 * and the target users are posted together through BaseHttpPost.asyncPostJson. The key built by
 * the constructor tags the request so cancel can stop it, and every start on the same instance
 * reuses that key.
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
* 移除Pin参与者
*/
public class ParserAlbumDeleteJoint {

    private String mFutureKey = null;
    private HttpPostAsyncCallback mCallback = null;

    private final String TAG = ParserAlbumDeleteJoint.class.getSimpleName();


    public ParserAlbumDeleteJoint() {
        Log.d(TAG, "ParserBoardDeleteJoint() start.");
        _initKey();
        Log.d(TAG, "ParserBoardDeleteJoint() end.");
    }


    public boolean start(HttpPostAsyncCallback callback, String boardId, String jointlist) {
        Log.d(TAG, "start() start.");

        mCallback = callback;

        // User details come from the application singleton at call time, and a null result throws
        // on the following line.
        UserDetailData mUser = SaituApplication.getInstance().getUserDetailData();
        
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("userid",mUser.mId));
        nameValuePairs.add(new BasicNameValuePair("password",mUser.mPasswordMD5));
        nameValuePairs.add(new BasicNameValuePair("albumid",boardId));
        // jointlist is passed through untouched as one field, so any joining or encoding of
        // several ids is up to the caller.
        nameValuePairs.add(new BasicNameValuePair("objuserids",jointlist));

        BaseHttpPost.asyncPostJson(mCallback, "http://album-api.example/Inc/albumuser/multidismiss?devicetype=1", nameValuePairs, mFutureKey);
        
        Log.d(TAG, "start() end.");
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
        // The key is formed as millisecond time text followed by a 0 to 99 number, made once for
        // this instance.
        mFutureKey = String.valueOf(System.currentTimeMillis());
        mFutureKey += String.valueOf((int)(Math.random() * 100));
        Log.d(TAG, "_initKey() end.");
    }
    
}
