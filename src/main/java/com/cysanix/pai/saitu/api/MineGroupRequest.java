/*
 * Asks for the signed-in user's groups. start reads the current user from SaituApplication, sends
 * its uid and lang as the only form fields, and posts them with HttpHelper.asyncPostJson; the
 * reply goes to the RequestCallback. The request key is made once in the constructor and reused by
 * every start call on the instance.
 */
package com.cysanix.pai.saitu.api;

import android.util.Log;

import com.cysanix.pai.saitu.app.SaituApplication;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MineGroupRequest {

    private String requestKey = null;
    private RequestCallback listener = null;

    private final String tag = MineGroupRequest.class.getSimpleName();

    public MineGroupRequest() {

        Log.d(tag , "ParserGetMineGroup() start.");

        _initKey();

        Log.d(tag , "ParserGetMineGroup() end.");
    }

    private void _initKey() {

        Log.d(tag , "_initKey() start.");

        // Millisecond time with a truncated 0–99 random value appended; for example, a draw of 0.5
        // appends "50".
        requestKey = String.valueOf(System.currentTimeMillis());
        requestKey += String.valueOf((int)(Math.random() * 100));

        Log.d(tag , "_initKey() end.");
    }

    public boolean start(RequestCallback listener) {

        Log.d(tag , "start() start.");

        this.listener = listener;

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        
        // getCurrentUser() is called separately for each field, and String.valueOf turns a null
        // field into the text "null" rather than passing null on.
        params.add(new BasicNameValuePair("userid" , String.valueOf(SaituApplication.getInstance().getCurrentUser().uid)));
        params.add(new BasicNameValuePair("password" , String.valueOf(SaituApplication.getInstance().getCurrentUser().lang)));

        String url = "http://www.photoservice.example/Inc/albumuser/myrcgroup?devicetype=1";
        HttpHelper.asyncPostJson(listener , url , params , requestKey);

        Log.d(tag , "start() end.");

        // Returns false in all cases.
        return false;
    }
}
