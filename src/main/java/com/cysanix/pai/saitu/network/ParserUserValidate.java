/*
 * Posts a user type and user name to the validation endpoint through BaseHttpPost.asyncPost, and
 * declares UserCheckResult codes 0 to 2. The request key is set once in the constructor, so
 * cancel() refers to the post started with it.
 */
package com.cysanix.pai.saitu.network;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ParserUserValidate {
	
	private String mFutureKey = null;
	private HttpPostAsyncCallback mCallback = null;
	
	private final String TAG = ParserUserValidate.class.getSimpleName();
	
	/**
	 * Static nested, so the codes are read as ParserUserValidate.UserCheckResult.CHECK_OK without
	 * an instance of either class.
	 */
	public static class UserCheckResult {
		public final static int CHECK_OK = 0x00;				//检查校验通过
		public final static int USER_REGISTERED = 0x01;			//用户已注册
		public final static int PHONE_BOUND = 0x02;				//电话号码已经被绑定
	}
	
	public ParserUserValidate() {
		Log.d(TAG, "ParserUserValidate() start.");
		_initKey();
		Log.d(TAG, "ParserUserValidate() end.");
	}
	
	public boolean start(HttpPostAsyncCallback callback, int userType, String userName) {
		Log.d(TAG, "start() start.");
		
		mCallback = callback;
		
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		// The int type is sent as decimal text, so 2 becomes "2".
		nvps.add(new BasicNameValuePair("usertype", String.valueOf(userType)));
		nvps.add(new BasicNameValuePair("username", userName));

		BaseHttpPost.asyncPost(mCallback, "http://mm.api.member-api.example/mm/interface/user/validate.php?devicetype=1", nvps, mFutureKey);
		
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
		
		mFutureKey = String.valueOf(System.currentTimeMillis());
		mFutureKey += String.valueOf((int)(Math.random()*100));	
	
		Log.d(TAG, "_initKey() end.");
	}
}
