/*
 * Fetches a page of past races for the signed-in user. The constructor fixes a request key.
 * fetchRaces reads the current user from SaituApplication, sends its uid and lang with page and
 * page size, and posts them with HttpHelper.asyncPostJson so the RequestCallback receives the
 * reply. The entry point is fetchRaces, not start.
 */
package com.cysanix.pai.saitu.api;

import android.util.Log;

import com.cysanix.pai.saitu.app.SaituApplication;
import com.cysanix.pai.saitu.data.BoardListData;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PastRacesRequest {

    private String requestKey = null;
    private RequestCallback listener = null;

    private final String tag = PastRacesRequest.class.getSimpleName();

    public PastRacesRequest() {

        Log.d(tag , "ParserUserUpdate() start.");

        _initKey();

        Log.d(tag , "ParserUserUpdate() end.");
    }

    private void _initKey() {

        Log.d(tag , "_initKey() start.");

        // The key is the millisecond clock followed by an unpadded random 0–99.
        requestKey = String.valueOf(System.currentTimeMillis());
        requestKey += String.valueOf((int)(Math.random() * 100));

        Log.d(tag , "_initKey() end.");
    }

    /**
     * Page comes before pagesize, so a call (listener, 1, 10) asks for the first page of ten.
     */
    public boolean fetchRaces(RequestCallback listener , int page , int pagesize) {

        Log.d(tag , "start() start.");

        this.listener = listener;

        // A current user must exist here; a null user would throw NullPointerException on
        // user.uid.
        BoardListData user = SaituApplication.getInstance().getCurrentUser();

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        
        params.add(new BasicNameValuePair("userid" , user.uid));
        params.add(new BasicNameValuePair("password" , user.lang));
        params.add(new BasicNameValuePair("page" , String.valueOf(page)));
        params.add(new BasicNameValuePair("pagesize" , String.valueOf(pagesize)));

        String url = "http://www.photoservice.example/Inc/app/past_races?devicetype=1";
        HttpHelper.asyncPostJson(listener , url , params , requestKey);

        Log.d(tag , "start() end.");

        // Returns false on every call; results come through the listener.
        return false;
    }
}
