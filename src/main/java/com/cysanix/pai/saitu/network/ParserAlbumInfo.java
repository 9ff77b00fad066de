/*
 * Fetches one page of an album's details. start sends the current user id, the album id, the page
 * size and the page number through BaseHttpPost.asyncPostJson under a per-instance key, and cancel
 * reuses that key.
 */
package com.cysanix.pai.saitu.network;

import android.util.Log;

import com.cysanix.pai.saitu.app.SaituApplication;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
* 获取Pin详细信息
*/
public class ParserAlbumInfo {

    private String mFutureKey = null;
    private HttpPostAsyncCallback mCallback = null;

    private final String TAG = ParserAlbumInfo.class.getSimpleName();


    public ParserAlbumInfo() {
        Log.d(TAG, "ParserBoardInfo() start.");
        _initKey();
        Log.d(TAG, "ParserBoardInfo() end.");
    }


    public boolean start(HttpPostAsyncCallback callback, String boardId, int page, int pageSize) {
        Log.d(TAG, "start() start.");

        mCallback = callback;
        
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        // Only the user id is sent here, with no password hash. It is read from the application
        // singleton at call time.
        nameValuePairs.add(new BasicNameValuePair("userid",SaituApplication.getInstance().getUserDetailData().mId));
        nameValuePairs.add(new BasicNameValuePair("albumid",boardId));
        // Both numbers are sent as decimal text; for example, page 2 and pageSize 20 go as "2" and
        // "20". No range check is made, so zero or negative values are sent too.
        nameValuePairs.add(new BasicNameValuePair("pagesize",""+pageSize));
        nameValuePairs.add(new BasicNameValuePair("page", ""+page));

        BaseHttpPost.asyncPostJson(mCallback, "http://album-api.example/Inc/album/info?devicetype=1", nameValuePairs, mFutureKey);
        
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
        mFutureKey = String.valueOf(System.currentTimeMillis());
        // The key combines clock milliseconds and a 0 to 99 number as text.
        mFutureKey += String.valueOf((int)(Math.random() * 100));
        Log.d(TAG, "_initKey() end.");
    }
    
}
