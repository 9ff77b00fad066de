/*
 * Requests one page from the whoiwatched footprint endpoint on the feed gateway host. The
 * constructor sets a request key, and start sends only page size and page number and posts with
 * HttpHelper.asyncPost, which delivers the reply to the RequestCallback. No user id is added here.
 */
package com.cysanix.pai.saitu.api;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class WhoIWatchedRequest {

    private String requestKey = null;
    private RequestCallback listener = null;

    private final String tag = WhoIWatchedRequest.class.getSimpleName();

    public WhoIWatchedRequest() {

        Log.d(tag , "ParserFootPrintWhoIWatched() start.");

        _initKey();

        Log.d(tag , "ParserFootPrintWhoIWatched() end.");
    }

    private void _initKey() {

        Log.d(tag , "_initKey() start.");

        // Milliseconds followed by an unpadded random 0–99.
        requestKey = String.valueOf(System.currentTimeMillis());
        requestKey += String.valueOf((int)(Math.random() * 100));

        Log.d(tag , "_initKey() end.");
    }

    /**
     * pagesize comes before page, the reverse of the feed requests, so a call (listener, 20, 1)
     * asks for page 1 of 20.
     */
    public boolean start(RequestCallback listener , int pagesize , int page) {

        Log.d(tag , "start() start.");

        this.listener = listener;

        List<NameValuePair> params = new ArrayList<NameValuePair>();

        params.add(new BasicNameValuePair("pagesize" , String.valueOf(pagesize)));
        params.add(new BasicNameValuePair("page" , String.valueOf(page)));

        String url = "http://gateway.feedservice.example/mm/interface/footprint/whoiwatched.php?devicetype=1";
        HttpHelper.asyncPost(this.listener , url , params , requestKey);

        Log.d(tag , "start() end.");

        // Always false; the listener receives the outcome.
        return false;
    }
}
