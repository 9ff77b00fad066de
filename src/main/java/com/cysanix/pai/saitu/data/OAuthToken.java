package com.cysanix.pai.saitu.data;

/**
 * All fields are static, so every instance shares one uid, token and expiry; constructing a new
 * instance clears the values for all of them.
 */
public class OAuthToken {
	private static String uid = null;
    private static String accessToken = null;
    private static String expiresIn = null;
    
    /**
     * Resets the shared static state, not just this object.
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
