/*
 * Requests one album's details from the photo-board service for the signed-in user and hands the
 * JSON reply to the caller's callback. The constructor makes a request key, start posts under that
 * key, and cancel stops the request using the same key.
 */
package com.cysanix.pai.saitu.network;

import android.util.Log;

import com.cysanix.pai.saitu.app.SaituApplication;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ParserBoardInfo {

    /**
     * Made once per instance, so every start on this object and every cancel use the same key.
     */
    private String mFutureKey = null;
    private HttpPostAsyncCallback mCallback = null;
    
    private final String TAG = ParserBoardInfo.class.getSimpleName();

    public ParserBoardInfo() {
        Log.d(TAG, "ParserBoardInfo() start.");
        
        _initKey();
        
        Log.d(TAG, "ParserBoardInfo() end.");
    }

    /**
     * userid comes from the application's current user data, and boardId is sent unchanged as
     * albumid. The reply arrives only through the callback; the return value is always false.
     */
    public boolean start(HttpPostAsyncCallback callback, String boardId) {
        Log.d(TAG, "start() start.");
        
        mCallback = callback;
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(); 
        nameValuePairs.add(new BasicNameValuePair("userid", SaituApplication.getInstance().getUserDetailData().mId)); 
        nameValuePairs.add(new BasicNameValuePair("albumid", boardId)); 

        BaseHttpPost.asyncPostJson(mCallback, "http://st.photo-board.example/Inc/album/info?devicetype=1",
                          nameValuePairs, mFutureKey);
        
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
        
        // Current milliseconds plus an unpadded number from 0 to 99; for example, 1234567890123
        // and 5 give "12345678901235".
        mFutureKey = String.valueOf(System.currentTimeMillis());
        mFutureKey += String.valueOf((int) (Math.random() * 100));
        
        Log.d(TAG, "_initKey() end.");
    }

}
