/*
 * Builds and posts the form that creates an album. It combines an AlbumData with the logged-in
 * user's id and password hash, which are read from the application singleton. Scalar fields are
 * copied into name-value pairs, and the joined users' ids are packed into one JSON array string.
 * The whole list goes to BaseHttpPost.asyncPostJson under a key made once per instance, and cancel
 * reuses that key.
 */
package com.cysanix.pai.saitu.network;

import android.util.Log;

import com.cysanix.pai.saitu.app.SaituApplication;
import com.cysanix.pai.saitu.data.AlbumData;
import com.cysanix.pai.saitu.data.UserDetailData;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;

/**
* 创建Pin
*/
public class ParserAlbumCreate {

    private String mFutureKey = null;
    private HttpPostAsyncCallback mCallback = null;

    private final String TAG = ParserAlbumCreate.class.getSimpleName();

    public ParserAlbumCreate() {
        Log.d(TAG, "ParserBoardCreate() start.");
        _initKey();
        Log.d(TAG, "ParserBoardCreate() end.");
    }

    public boolean start(HttpPostAsyncCallback callback, AlbumData boardData) {
        Log.d(TAG, "start() start.");

        mCallback = callback;

        // The user is read on every start call, so start must run after the application holds user
        // details. A null user would throw NullPointerException at the next line.
        UserDetailData mUser = SaituApplication.getInstance().getUserDetailData();
        
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("userid",mUser.mId));
        nameValuePairs.add(new BasicNameValuePair("password",mUser.mPasswordMD5));
        nameValuePairs.add(new BasicNameValuePair("name",boardData.mBoardName));
        nameValuePairs.add(new BasicNameValuePair("description",boardData.mBoardInfo));
        nameValuePairs.add(new BasicNameValuePair("coverid",String.valueOf(boardData.mBoardPicId)));
        nameValuePairs.add(new BasicNameValuePair("coverurl",boardData.mBoardPic));
        nameValuePairs.add(new BasicNameValuePair("coverurl_thumbnail",boardData.mBoardPicThumbnail));
        // Prefixing with "" turns the field into its text form whatever its type; for example, a
        // value 1 becomes "1".
        nameValuePairs.add(new BasicNameValuePair("is_private","" + boardData.mBoardAccess));
        nameValuePairs.add(new BasicNameValuePair("is_race", "" + boardData.mIsRace));
        nameValuePairs.add(new BasicNameValuePair("people_limit", "" + boardData.mMaxJointerCount));
        nameValuePairs.add(new BasicNameValuePair("submit_deadline", boardData.mSubmitDeadLine));
        nameValuePairs.add(new BasicNameValuePair("race_starttime", boardData.mRaceStartime));
        nameValuePairs.add(new BasicNameValuePair("race_deadline", boardData.mRaceDeadLine));
        
        JSONArray m_frlist = new JSONArray();
        // Collects each joined user's id in list order. An empty list still yields the text []
        // rather than dropping the field.
        for (int i = 0; i < boardData.mJointUserList.size(); i++) {
            m_frlist.put(boardData.mJointUserList.get(i).mUserId);
        }
        
        // Sent as a single field holding JSON text. For example, ids 7 and 9 give [7,9] if they
        // are numbers, or ["7","9"] if they are strings.
        nameValuePairs.add(new BasicNameValuePair("friendsid","" + m_frlist.toString()));

        Log.d(TAG, "joint friends =" + m_frlist.toString());
        
        BaseHttpPost.asyncPostJson(mCallback, "http://album-api.example/Inc/album/generate?devicetype=1", nameValuePairs, mFutureKey);
        
        Log.d(TAG, "start() end.");
        // Returns false regardless of the post.
        return false;
    }

    public void cancel() {
        Log.d(TAG, "cancel() start.");
        BaseHttpPost.cancelFuture(mFutureKey);
        Log.d(TAG, "cancel() end.");
    }

    private void _initKey() {
        Log.d(TAG, "_initKey() start.");
        // The key is the current time in milliseconds with a 0 to 99 suffix appended as text.
        mFutureKey = String.valueOf(System.currentTimeMillis());
        mFutureKey += String.valueOf((int)(Math.random() * 100));
        Log.d(TAG, "_initKey() end.");
    }
    
}
