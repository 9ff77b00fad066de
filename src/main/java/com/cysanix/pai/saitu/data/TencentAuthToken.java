package com.cysanix.pai.saitu.data;

public class TencentAuthToken {
	/**
	 * These fields are static, so every instance shares one token, and constructing a new instance
	 * clears the values set through any other instance.
	 */
	private static String mUserId = null;
	private static String mQQAccessToken = null;
	private static String mQQExpires_in = null;
	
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
