/*
 * Fetches one page of an album's member list from the photo-board service and hands the JSON reply
 * to the caller's callback. The request carries no user credentials, only the board id, filter,
 * sort and paging values. cancel stops the request using the key made in the constructor.
 */
package com.cysanix.pai.saitu.network;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ParserBoardJointList {

    private String mFutureKey = null;
    private HttpPostAsyncCallback mCallback = null;
    
    private final String TAG = ParserBoardJointList.class.getSimpleName();

    public ParserBoardJointList() {
        Log.d(TAG, "ParserBoardJointList() start.");
        
        _initKey();
        
        Log.d(TAG, "ParserBoardJointList() end.");
    }

    /**
     * Every argument is a string forwarded unchanged, with no checks; pagesize "20" and page "2"
     * are sent exactly as given. The result arrives only through the callback; the return value is
     * always false.
     */
    public boolean start(HttpPostAsyncCallback callback, String boardId,String isbeyond,String sort,String pagesize,String page) {
        Log.d(TAG, "start() start.");
        
        mCallback = callback;
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(); 
        nameValuePairs.add(new BasicNameValuePair("boardid", boardId)); 
        nameValuePairs.add(new BasicNameValuePair("isbeyond", isbeyond));   
        nameValuePairs.add(new BasicNameValuePair("sort", sort));  
        nameValuePairs.add(new BasicNameValuePair("pagesize", pagesize));  
        nameValuePairs.add(new BasicNameValuePair("page", page));  
        
        BaseHttpPost.asyncPostJson(mCallback, "http://st.photo-board.example/Inc/albumuser/userlist?devicetype=1",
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
        // and 9 give "12345678901239".
        mFutureKey = String.valueOf(System.currentTimeMillis());
        mFutureKey += String.valueOf((int) (Math.random() * 100));
        
        Log.d(TAG, "_initKey() end.");
    }

}
