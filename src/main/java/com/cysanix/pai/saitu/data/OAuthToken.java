/*
 * Holds an OAuth login result, user id, access token and expiry, all as strings that start null.
 * TokenStorage loads and saves it.
 */
package com.cysanix.pai.saitu.data;

public class OAuthToken {
	private String uid = null;
    private String accessToken = null;
    private String expiresIn = null;
    
    /**
     * Sets each field to null again, the same as the field initializers.
     */
    public OAuthToken(){
    	uid = null;
        accessToken = null;
        expiresIn = null;
    }
    public String getUid(){
    	return uid;
    }
    public void setUid(String _uid){
    	uid = _uid;
    }
    public String getAccessToken(){
    	return accessToken;
    }
    public void setAccessToken(String str){
    	accessToken = str;
    }
    public String getExpiresIn(){
    	return expiresIn;
    }
    public void setExpiresIn(String str){
    	expiresIn = str;
    }
}
