/*
 * Requests the province list for one country. The constructor builds a request key once. start
 * posts the country id through BaseHttpPost under that key, and cancel passes the same key to
 * BaseHttpPost.cancelFuture. Because the key is fixed per instance, cancel only refers to requests
 * started from this instance.
 */
package com.cysanix.pai.saitu.network;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
* 省份列表获取
*/
public class ParserAddressProvince {

    private String mFutureKey = null;
    private HttpPostAsyncCallback mCallback = null;

    private final String TAG = ParserAddressProvince.class.getSimpleName();


    public ParserAddressProvince() {
        Log.d(TAG, "ParserAddressProvince() start.");
        _initKey();
        Log.d(TAG, "ParserAddressProvince() end.");
    }


    public boolean start(HttpPostAsyncCallback callback, String countryId) {
        Log.d(TAG, "start() start.");

        mCallback = callback;
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        // The country id is the only form field and is sent as given.
        nameValuePairs.add(new BasicNameValuePair("countryid",countryId));

        BaseHttpPost.asyncPost(mCallback, "http://legacy-api.example/mm/interface/address/provinces.php?devicetype=1", nameValuePairs, mFutureKey);
        
        Log.d(TAG, "start() end.");
        // Returns false on every call, so the value says nothing about whether the post was
        // queued.
        return false;
    }

    public void cancel() {
        Log.d(TAG, "cancel() start.");
        BaseHttpPost.cancelFuture(mFutureKey);
        Log.d(TAG, "cancel() end.");
    }

    private void _initKey() {
        Log.d(TAG, "_initKey() start.");
        // The key is the millisecond clock followed by a number from 0 to 99 in decimal, because
        // Math.random is below 1. For example, 5000 ms and random 0.427 give "5000" + "42" =
        // "500042".
        mFutureKey = String.valueOf(System.currentTimeMillis());
        mFutureKey += String.valueOf((int)(Math.random() * 100));
        Log.d(TAG, "_initKey() end.");
    }
    
}
