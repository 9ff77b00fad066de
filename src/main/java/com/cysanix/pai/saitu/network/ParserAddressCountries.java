/*
 * Posts to ADDRESS_COUNTRIES with no fields and reports to the supplied callback. cancel stops the
 * request by the key the constructor built from the current time plus a 0-99 random suffix.
 */
package com.cysanix.pai.saitu.network;

import android.util.Log;

public class ParserAddressCountries {
	private String mFutureKey = null;
	private HttpPostAsyncCallback mCallback = null;
	
	private final String TAG = ParserAddressCountries.class.getSimpleName();
	
	public ParserAddressCountries() {
		Log.d( TAG, "ParserAddressCountries() start." );
		_initKey();
		Log.d( TAG, "ParserAddressCountries() end." );
	}
	
	public boolean start( HttpPostAsyncCallback httpPostAsyncCallback ) {
		Log.d( TAG, "start() start." );
		
		mCallback = httpPostAsyncCallback;
		
		// Passes null as the parameter list; this request has no body fields.
		BaseHttpPost.asyncPost( mCallback, HttpHead.ADDRESS_COUNTRIES, null, mFutureKey );
		
		Log.d( TAG, "start() end." );
		return false;
	}

	public void cancel() {
		Log.d( TAG, "cancel() start." );
		BaseHttpPost.cancelFuture( mFutureKey );
		Log.d( TAG, "cancel() end." );
	}

	private void _initKey() {
		Log.d( TAG, "_initKey() start." );
		mFutureKey = String.valueOf( System.currentTimeMillis() );
		mFutureKey += String.valueOf( (int) ( 100 * Math.random() ) );   //! current milli sec and rand_value(between 0 to 99) combined TRANSACTION ID.
		Log.d( TAG, "_initKey() end." );
	}
}
