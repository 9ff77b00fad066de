/*
 * Posts provinceid to the cities address endpoint, with the reply delivered to the supplied
 * callback. A key built once in the constructor identifies the request to BaseHttpPost for both
 * the post and cancel.
 */
package com.cysanix.pai.saitu.network;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ParserAddressCity 
{
	private String mFutureKey = null;
	private HttpPostAsyncCallback mCallback = null;
	
	private final String TAG = ParserAddressCity.class.getSimpleName();
	
	public ParserAddressCity() 
	{
		Log.d( TAG, "ParserAddressCity() start." );
		_initKey();
		Log.d( TAG, "ParserAddressCity() end." );
	}
	
	public boolean start( HttpPostAsyncCallback httpPostAsyncCallback, String provinceid ) 
	{
		Log.d( TAG, "start() start." );
		
		mCallback = httpPostAsyncCallback;
		
		List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();
		nameValuePairList.add( new BasicNameValuePair( "provinceid", provinceid ) );
		
		BaseHttpPost.asyncPost( httpPostAsyncCallback, HttpHead.ADDRESS_CITIES, nameValuePairList, mFutureKey );
		
		Log.d( TAG, "start() end." );
		// Always returns false, whether or not the post was queued; callers learn the outcome from
		// the callback.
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
		// Math.random() is below 1, so the suffix runs from 0 to 99 without padding: 0.05 gives
		// "5", making the key one digit shorter than 0.42 would.
		mFutureKey += String.valueOf( (int) ( 100 * Math.random() ) );   //! current milli sec and rand_value(between 0 to 99) combined TRANSACTION ID.
		Log.d( TAG, "_initKey() end." );
	}
}
