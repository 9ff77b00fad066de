/*
 * Searches users by one keyword. The constructor fixes a request key from the clock and a random
 * suffix. start logs the keyword, puts it in a single form field, and posts it with
 * HttpHelper.asyncPostJson, which sends the reply to the RequestCallback. No signed-in user data
 * is sent.
 */
package com.cysanix.pai.saitu.api;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UserKeywordSearchRequest {

    private String requestKey = null;
    private RequestCallback listener = null;

    private final String tag = UserKeywordSearchRequest.class.getSimpleName();

    public UserKeywordSearchRequest() {

        Log.d(tag , "ParserUserUpdate() start.");

        _initKey();

        Log.d(tag , "ParserUserUpdate() end.");
    }

    private void _initKey() {

        Log.d(tag , "_initKey() start.");

        // Millisecond time followed by an unpadded random 0–99.
        requestKey = String.valueOf(System.currentTimeMillis());
        requestKey += String.valueOf((int)(Math.random() * 100));

        Log.d(tag , "_initKey() end.");
    }

    public boolean start(RequestCallback listener , String keyword) {

        Log.d(tag , "start() start.");
        // Logged at info level under the fixed tag "start", not under the class tag.
        Log.i("start", keyword);
        this.listener = listener;

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        
        params.add(new BasicNameValuePair("keyword" , keyword));

        String url = "http://www.photoservice.example/Inc/search/user?devicetype=1";
        HttpHelper.asyncPostJson(listener , url , params , requestKey);

        Log.d(tag , "start() end.");

        // Always false; the result comes through the listener.
        return false;
    }
}
