/*
 * Requests the currently effective startup ad. The constructor builds a request key, and start
 * posts an empty form list to the ad endpoint via HttpHelper.asyncPostJson and lets the
 * RequestCallback handle the reply. No user data is sent.
 */
package com.cysanix.pai.saitu.api;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public class StartupAdRequest {

    private String requestKey = null;
    private RequestCallback listener = null;

    private final String tag = StartupAdRequest.class.getSimpleName();

    public StartupAdRequest() {

        Log.d(tag , "ParserUserInfo() start.");

        _initKey();

        Log.d(tag , "ParserUserInfo() end.");
    }

    private void _initKey() {

        Log.d(tag , "_initKey() start.");

        // Millisecond time, then a truncated 0–99 random suffix.
        requestKey = String.valueOf(System.currentTimeMillis());
        requestKey += String.valueOf((int)(Math.random() * 100));

        Log.d(tag , "_initKey() end.");
    }

    public boolean start(RequestCallback listener) {

        Log.d(tag , "start() start.");

        this.listener = listener;

        // The list is left empty but non-null; the only data sent is the device type in the URL.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        
        String url = "http://www.photoservice.example/Inc/startupad/geteffectad?devicetype=1";
        HttpHelper.asyncPostJson(listener , url , params , requestKey);

        Log.d(tag , "start() end.");

        // Always false.
        return false;
    }
}
