/*
 * Searches users by profile filters. start copies gender, camera, location and age-field strings
 * plus page and page size into form fields in that order, and posts them with
 * HttpHelper.asyncPostJson; the reply goes to the supplied RequestCallback. A request key is set
 * once in the constructor, and no signed-in user data is included.
 */
package com.cysanix.pai.saitu.api;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UserSearchRequest {

    private String requestKey = null;
    private RequestCallback listener = null;

    private final String tag = UserSearchRequest.class.getSimpleName();

    public UserSearchRequest() {

        Log.d(tag , "ParserUserUpdate() start.");

        _initKey();

        Log.d(tag , "ParserUserUpdate() end.");
    }

    private void _initKey() {

        Log.d(tag , "_initKey() start.");

        // The key is the millisecond clock plus a truncated 0–99 random value; for example, a draw
        // of 0.314 appends "31".
        requestKey = String.valueOf(System.currentTimeMillis());
        requestKey += String.valueOf((int)(Math.random() * 100));

        Log.d(tag , "_initKey() end.");
    }

    /**
     * The four filters are passed through unchanged; only page and pagesize are converted, so page
     * 3 is sent as "3".
     */
    public boolean start(RequestCallback listener , String gender , String frequent_camera , String frequent_location , String agefield_string , int page , int pagesize) {

        Log.d(tag , "start() start.");

        this.listener = listener;

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        
        params.add(new BasicNameValuePair("gender" , gender));
        params.add(new BasicNameValuePair("frequent_camera" , frequent_camera));
        params.add(new BasicNameValuePair("frequent_location" , frequent_location));
        params.add(new BasicNameValuePair("agefield_string" , agefield_string));
        params.add(new BasicNameValuePair("page" , String.valueOf(page)));
        params.add(new BasicNameValuePair("pagesize" , String.valueOf(pagesize)));

        String url = "http://www.photoservice.example/Inc/search/userbycondition?devicetype=1";
        HttpHelper.asyncPostJson(listener , url , params , requestKey);

        Log.d(tag , "start() end.");

        // Returns false in every case; results arrive through the listener.
        return false;
    }
}
