/*
 * Asks the photo-board service to add a list of users to an album on behalf of the signed-in user,
 * whose id and MD5 password come from the application's user data. The JSON reply goes to the
 * caller's callback. cancel stops the request using the key made in the constructor.
 */
package com.cysanix.pai.saitu.network;

import android.util.Log;

import com.cysanix.pai.saitu.app.SaituApplication;
import com.cysanix.pai.saitu.data.UserDetailData;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ParserBoardInvite {

    private String mFutureKey = null;
    private HttpPostAsyncCallback mCallback = null;
    
    private final String TAG = ParserBoardInvite.class.getSimpleName();

    public ParserBoardInvite() {
        Log.d(TAG, "ParserBoardInvite() start.");
        
        _initKey();
        
        Log.d(TAG, "ParserBoardInvite() end.");
    }

    /**
     * jointlist is sent unchanged as objuserids, and boardId as albumid. The result arrives only
     * through the callback; the return value is always false.
     */
    public boolean start(HttpPostAsyncCallback callback, String boardId, String jointlist) {
        Log.d(TAG, "start() start.");
        
        mCallback = callback;
        
        // The user data is read on each call, so the credentials sent are whatever the application
        // holds at that moment.
        UserDetailData  userData = SaituApplication.getInstance().getUserDetailData();
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(); 
        nameValuePairs.add(new BasicNameValuePair("userid", userData.mId)); 
        nameValuePairs.add(new BasicNameValuePair("password", userData.mPasswordMD5));  
        nameValuePairs.add(new BasicNameValuePair("albumid", boardId)); 
        nameValuePairs.add(new BasicNameValuePair("objuserids", jointlist)); 
        BaseHttpPost.asyncPostJson(mCallback, "http://st.photo-board.example/Inc/albumuser/multipull?devicetype=1",
                          nameValuePairs, mFutureKey);
        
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
        
        // Current milliseconds plus an unpadded number from 0 to 99; for example, 1234567890123
        // and 42 give "123456789012342".
        mFutureKey = String.valueOf(System.currentTimeMillis());
        mFutureKey += String.valueOf((int) (Math.random() * 100));
        
        Log.d(TAG, "_initKey() end.");
    }

}
