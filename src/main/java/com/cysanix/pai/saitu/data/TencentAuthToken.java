/*
 * Holds a QQ user id, access token and expiry as strings, written and read only through plain
 * setters and getters.
 */
package com.cysanix.pai.saitu.data;

public class TencentAuthToken {
	private String mUserId = null;
	private String mQQAccessToken = null;
	private String mQQExpires_in = null;
	
	public TencentAuthToken(){
		mUserId = null;
		mQQAccessToken = null;
		mQQExpires_in = null;
	}
	
	public void setUid(String str){
		mUserId = str;
	}
	
	public void setToken(String str){
		mQQAccessToken = str;
	}
	
	/**
	 * The expiry is kept as given, unparsed, so its units are left to callers.
	 */
	public void setExpiresTime(String str){
		mQQExpires_in = str;
	}
	
	public String getUid(){
		return mUserId;
	}
	
	public String getToken(){
		return mQQAccessToken;
	}
	
	public String getExpiresTime(){
		return mQQExpires_in;
	}
	
}
