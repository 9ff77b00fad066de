/*
 * Fetches details of a single message by id. The constructor fixes a request key from the clock
 * and a random suffix. start wraps the message id in a one-entry form list and posts it with
 * HttpHelper.asyncPostJson, which hands the reply to the given RequestCallback. No user
 * credentials are included.
 */
package com.cysanix.pai.saitu.api;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MessageInfoRequest {

    private String requestKey = null;
    private RequestCallback listener = null;

    private final String tag = MessageInfoRequest.class.getSimpleName();

    public MessageInfoRequest() {

        Log.d(tag , "ParserBoardJoint() start.");

        _initKey();

        Log.d(tag , "ParserBoardJoint() end.");
    }

    private void _initKey() {

        Log.d(tag , "_initKey() start.");

        // The key is milliseconds followed by an unpadded random 0–99.
        requestKey = String.valueOf(System.currentTimeMillis());
        requestKey += String.valueOf((int)(Math.random() * 100));

        Log.d(tag , "_initKey() end.");
    }

    public boolean start(RequestCallback listener , String msgid) {

        Log.d(tag , "start() start.");

        this.listener = listener;

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        
        params.add(new BasicNameValuePair("msgid" , msgid));

        String url = "http://www.photoservice.example/Inc/message/info?devicetype=1";
        HttpHelper.asyncPostJson(listener , url , params , requestKey);

        Log.d(tag , "start() end.");

        // Always false; the reply comes back through the listener only.
        return false;
    }
}
