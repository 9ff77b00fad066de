/*
 * Reads and writes an OAuthToken's three strings in one named SharedPreferences file, under the
 * keys uid, access_token and expires_in.
 */
package com.cysanix.pai.saitu.data;

import android.content.Context;
import android.content.SharedPreferences;

public class TokenStorage {
	
	/**
	 * Returns null only for a null context. Otherwise it returns a new token whose missing keys
	 * read back as empty strings, not null.
	 */
	public static OAuthToken loadToken(Context context) {
		OAuthToken token = null;
		if(context != null) {
			token = new OAuthToken();
			
			SharedPreferences settings = context.getSharedPreferences("com_tencent_sdk_android", 
					Context.MODE_APPEND);
	        String userId = settings.getString("uid", "");  
	        String accessToken = settings.getString("access_token", "");  
	        String expiresIn = settings.getString("expires_in", "");
	        token.setUid(userId);
	        token.setAccessToken(accessToken);
	        token.setExpiresIn(expiresIn);
		}

		return token;
	}

	/**
	 * Does nothing if either argument is null. commit writes the three keys at once and blocks
	 * until the write ends.
	 */
	public static void saveToken(Context context, OAuthToken token) {
		if(context != null && token != null) {
			SharedPreferences settings = context.getSharedPreferences("com_tencent_sdk_android", 
					Context.MODE_APPEND);
			SharedPreferences.Editor edit = settings.edit();
	        edit.putString("uid", token.getUid());  
	        edit.putString("access_token", token.getAccessToken());  
	        edit.putString("expires_in", token.getExpiresIn());  
	        edit.commit();
		}

	}
}
