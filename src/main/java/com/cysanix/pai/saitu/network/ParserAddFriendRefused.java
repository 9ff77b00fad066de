/*
 * Posts the logged-in user's id and mPasswordMD5 value, a target user id and a reason string to
 * the refuse-contact endpoint through BaseHttpPost.asyncPostJson. The constructor fixes one key
 * per instance; start posts under it and cancel passes it to BaseHttpPost.cancelFuture, so
 * repeated start calls on one instance share that key.
 */
package com.cysanix.pai.saitu.network;

import android.util.Log;

import com.cysanix.pai.saitu.app.SaituApplication;
import com.cysanix.pai.saitu.data.UserDetailData;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ParserAddFriendRefused
{
	private String mFutureKey = null;
	private HttpPostAsyncCallback mCallback = null;

	private final String TAG = ParserAddFriendRefused.class.getSimpleName();

	public ParserAddFriendRefused()
	{
		Log.d( TAG, "ParserVerifyInfo() start." );
		_initKey();
		Log.d( TAG, "ParserVerifyInfo() end." );
	}

	public boolean start(HttpPostAsyncCallback httpPostAsyncCallback,String ToUserid, String reason)
	{
		Log.d( TAG, "start() start." );
		
		mCallback = httpPostAsyncCallback;
		
		// mine must be non-null, or the mId read below throws NullPointerException before anything
		// is posted.
		UserDetailData mine = SaituApplication.getInstance().getUserDetailData();
		List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();
		nameValuePairList.add( new BasicNameValuePair( "fromuserid", mine.mId));
		nameValuePairList.add( new BasicNameValuePair( "password", mine.mPasswordMD5 ) );
		nameValuePairList.add( new BasicNameValuePair( "touserid", ToUserid) );
		// reason is added as given; no check for null or empty is made here.
		nameValuePairList.add( new BasicNameValuePair( "reason", reason) );

		BaseHttpPost.asyncPostJson( mCallback, HttpHead.REFUSE_CONTACAT_APPLY, nameValuePairList, mFutureKey );

		Log.d( TAG, "start() end." );
		// Always returns false; the outcome reaches the caller only through the callback.
		return false;
	}
	

	public void cancel() 
	{
		Log.d( TAG, "cancel() start." );
		BaseHttpPost.cancelFuture( mFutureKey );
		Log.d( TAG, "cancel() end." );
	}

	private void _initKey() 
	{
		Log.d( TAG, "_initKey() start." );
		mFutureKey = String.valueOf( System.currentTimeMillis() );
		mFutureKey += String.valueOf( (int) ( 100 * Math.random() ) );   //! current milli sec and rand_value(between 0 to 99) combined TRANSACTION ID.
		Log.d( TAG, "_initKey() end." );
	}

}
