/*
 * Requests one page of comments for a pin id. The constructor builds a request key from the clock
 * and a random suffix. start then packs the pin id, sort, page size and page number as form
 * strings and posts them with HttpHelper.asyncPost, which delivers the reply to the supplied
 * RequestCallback. No signed-in user data is sent.
 */
package com.cysanix.pai.saitu.api;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CommentListRequest {

    private String requestKey = null;
    private RequestCallback listener = null;

    private final String tag = CommentListRequest.class.getSimpleName();

    public CommentListRequest() {

        Log.d(tag , "ParserCommentList() start.");

        _initKey();

        Log.d(tag , "ParserCommentList() end.");
    }

    private void _initKey() {

        Log.d(tag , "_initKey() start.");

        // Millisecond time plus Math.random()*100 truncated to 0..99, so a draw of 0.999 yields 99
        // and 0.004 yields 0.
        requestKey = String.valueOf(System.currentTimeMillis());
        requestKey += String.valueOf((int)(Math.random() * 100));

        Log.d(tag , "_initKey() end.");
    }

    public boolean start(RequestCallback listener , String pin_id , int sort , int pagesize , int page) {

        Log.d(tag , "start() start.");

        this.listener = listener;

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        
        params.add(new BasicNameValuePair("pinid" , pin_id));
        // Integers are sent as decimal strings, so sort 2 becomes "2".
        params.add(new BasicNameValuePair("sort" , String.valueOf(sort)));
        params.add(new BasicNameValuePair("pagesize" , String.valueOf(pagesize)));
        params.add(new BasicNameValuePair("page" , String.valueOf(page)));

        String url = "http://www.photoservice.example/Inc/photo/commentlist?devicetype=1";
        // Uses asyncPost rather than the asyncPostJson used by most sibling requests here.
        HttpHelper.asyncPost(listener , url , params , requestKey);

        Log.d(tag , "start() end.");

        // Always false; completion is reported only via the listener.
        return false;
    }
}
