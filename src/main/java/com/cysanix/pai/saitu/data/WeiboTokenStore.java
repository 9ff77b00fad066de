package com.cysanix.pai.saitu.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * 保存新浪微博的授权令牌。
 */
public final class WeiboTokenStore {

	/**
	 * save and load must use this same preference file.
	 */
	private static final String PREFERENCES_NAME = "com_weibo_sdk_android";

	private WeiboTokenStore() {
	}

	public static void save(Context context, Oauth2AccessToken token) {
		// A null context or token writes nothing.
		if (context != null && token != null) {
			// commit() writes synchronously on the calling thread.
			context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
					.putString("uid", token.getUid())
					.putString("access_token", token.getToken())
					.putLong("expires_in", token.getExpiresTime())
					.commit();
		}
	}

	/**
	 * Unlike save, this needs a non-null context. Missing keys give an empty uid and token and an
	 * expiry of 0.
	 */
	public static Oauth2AccessToken load(Context context) {
		Oauth2AccessToken token = new Oauth2AccessToken();
		SharedPreferences settings = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		token.setUid(settings.getString("uid", ""));
		token.setToken(settings.getString("access_token", ""));
		token.setExpiresTime(settings.getLong("expires_in", 0));
		return token;
	}
}
