/*
 * Fetches activity categories with no form fields, only the request key. The constructor makes
 * that key once, and cancel later passes it to BaseHttpPost to stop the same request.
 */
package com.cysanix.pai.saitu.network;

import android.util.Log;

/**
* Pin活动分类获取
*/
public class ParserAlbumActivitycategories {

    private String mFutureKey = null;
    private HttpPostAsyncCallback mCallback = null;

    private final String TAG = ParserAlbumActivitycategories.class.getSimpleName();


    public ParserAlbumActivitycategories() {
        Log.d(TAG, "BoardActivitycategories() start.");
        _initKey();
        Log.d(TAG, "BoardActivitycategories() end.");
    }


    public boolean start(HttpPostAsyncCallback callback) {
        Log.d(TAG, "start() start.");

        mCallback = callback;

        // Null is passed for the parameter list because this request carries no fields beyond the
        // query string in the address.
        BaseHttpPost.asyncPost(mCallback, "http://legacy-api.example/mm/interface/board/activitycategories.php?devicetype=1", null, mFutureKey);
        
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
        // Each instance gets its own clock-plus-random key at construction, so start and cancel on
        // one object always use the same key.
        mFutureKey = String.valueOf(System.currentTimeMillis());
        mFutureKey += String.valueOf((int)(Math.random() * 100));
        Log.d(TAG, "_initKey() end.");
    }
    
}
