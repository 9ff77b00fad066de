/*
 * Signs a user in through QQ or Weibo, fetches that user's profile, then posts the profile to the
 * app's login service and passes the server's reply to the caller's callback. start picks the
 * provider. It reuses a stored token when one is present; otherwise it runs the provider's
 * interactive login and saves the new token. Each provider step reports back by posting a message
 * code to mHandler, so the chain runs login, then updateUserInfo, then authLogin on the handler's
 * thread. Failures become a JSON error for the callback, except for the listed provider error
 * codes, which clear the stored token and call start again. The context, auth type, retry count
 * and profile fields are static, so every instance shares them.
 */
package com.cysanix.pai.saitu.network;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.UsersAPI;
import com.sina.weibo.sdk.openapi.models.User;
import com.cysanix.pai.saitu.data.AppConstants;
import com.cysanix.pai.saitu.data.OAuthToken;
import com.cysanix.pai.saitu.data.TokenStorage;
import com.cysanix.pai.saitu.data.WeiboTokenStore;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class ParserAuthLogin {

    public class ResultType {
        public static final int OK = 0;
        public static final int ERROR = 1;
    }
    /**
     * Message codes posted to mHandler. The login listeners send 0 and 1, and the updateUserInfo
     * listeners send 2 and 3. sendErrorResponse tests 1 and 3 as raw numbers.
     */
    private static final int ON_AUTH_SUC = 0;
    private static final int ON_AUTH_FAILED = 1;
    private static final int ON_GET_AUTHINFO_SUC = 2;
    private static final int ON_GET_AUTHINFO_FAILED = 3;
    /**
     * Values of start's authType argument; for any other value, start only stores its arguments.
     */
    private static final int WEIBO = 2;
    private static final int QQ =1;
    private static String AUTH_FLAG;
    /**
     * Stays -1 until start runs; it then selects the provider in updateUserInfo and the retry
     * rules in sendErrorResponse.
     */
    private static int mAuthType = -1;
    /**
     * Set true only after an interactive login succeeds; it turns on the progress toasts shown
     * while the profile is fetched.
     */
    private static boolean bFirstLogin = false;

    /**
     * Set by start to the Activity passed in, which is why sendErrorResponse can cast it back to
     * Activity when restarting.
     */
    private static Context mContext = null;
    
    private SsoHandler mSsoHandler;
    private WeiboAuth mWeiboAuth;
    private Oauth2AccessToken mAccessToken;
    private TextView mTokenText;
    private UsersAPI mUsersAPI;

    /**
     * Profile fields filled by the provider callbacks and read by authLogin; mUserSex is always 0
     * or 1.
     */
    public static String mUserNickName;
    public static String mUserId;
    public static String mUserPicUrl;
    public static int mUserSex;

    public static String mAppid;
    public static QQAuth mQQAuth;
    private OAuthToken mTencentAuthToken;
    private UserInfo mInfo;
    /**
     * QQ credentials, copied either from a fresh login result or from the stored token.
     */
    public static String mQQAccessToken;
    public static String mQQExpires_in;
    /**
     * Counts token-clearing restarts. It is never reset here, and sendErrorResponse allows a
     * restart while it is 0, 1 or 2, so at most three restarts happen.
     */
    private static int mRetryCount = 0;
    private static final int mMaxRetryCount = 2;

    /**
     * Uses the no-argument Handler constructor, so messages run on the looper of the thread that
     * built this object. SDK callbacks post here instead of acting directly. ON_AUTH_SUC needs no
     * action because the listener that sends it has already started the profile fetch.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
            case ON_AUTH_SUC:
                break;
            case ON_AUTH_FAILED:
            case ON_GET_AUTHINFO_FAILED:
                sendErrorResponse(msg);
                break;
            case ON_GET_AUTHINFO_SUC:
                authLogin();
                break;
            }
        }
    };

    private String mFutureKey = null;
    private HttpPostAsyncCallback mCallback = null;
    
    private final String TAG = ParserAuthLogin.class.getSimpleName();

    public ParserAuthLogin() {
        Log.d(TAG, "ParserUserLogin() start.");
        
        _initKey();
        
        Log.d(TAG, "ParserUserLogin() end.");
    }
    /**
     * Picks the error text from msg.what: 1 means the login failed and 3 means the profile fetch
     * failed. It logs out of QQ whenever a QQ session object exists, whichever provider is in use.
     */
    private void sendErrorResponse(Message msg){
    	String ret="";
    	if( msg.what == 1){
    		ret= "{ \"Result\": { \"ResultCode\":1,\"Reason\":\"auth failed\" } } ";
    	}else if( msg.what == 3){
    	   ret= "{ \"Result\":{ \"ResultCode\":1,\"Reason\":\"get authInfo failed\" } } ";
    	}
    	if (mQQAuth!=null && mContext !=null){
    		mQQAuth.logout(mContext);
    	}
    		
    	// A rejected stored token is cleared and the login is started again
    	if (mMaxRetryCount >= mRetryCount && ((mAuthType == QQ && msg.arg1 == -23) 
        		|| (mAuthType == WEIBO && (msg.arg1 == 10006 || msg.arg1 == 21332)) )){
    		mRetryCount++;
    		
    		if(mAuthType == QQ){
    			TokenStorage.saveToken(mContext, new OAuthToken());
    		}else if (mAuthType == WEIBO){
    			WeiboTokenStore.save(mContext, new Oauth2AccessToken());
    		}
        	// Restarts with the same callback and type, and start no longer finds the rejected
        	// token. Example: a QQ profile fetch returns ret -23 while mRetryCount is 0; the count
        	// becomes 1 and the QQ flow runs again.
        	start(mCallback, mAuthType, (Activity)mContext);
        	
        }else{
	        try {
				// Any other code, or a qualifying failure after three restarts, reaches the
				// callback as a Result object with ResultCode 1.
				mCallback.onData(new JSONObject(ret));
			} catch (JSONException e) {
				e.printStackTrace();
			}
        }
    }

    /**
     * Posts the profile gathered by updateUserInfo to the login service under mFutureKey, so
     * cancel can stop it; the server's reply goes straight to mCallback. usertype is always sent
     * as 2, and sex as the 0 or 1 in mUserSex.
     */
    protected void authLogin() {

        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();  
        nameValuePairs.add(new BasicNameValuePair("usertype", Integer.toString(2))); 
        nameValuePairs.add(new BasicNameValuePair("username", mUserId)); 
        nameValuePairs.add(new BasicNameValuePair("nickname", mUserNickName)); 
        nameValuePairs.add(new BasicNameValuePair("userpic", mUserPicUrl)); 
        nameValuePairs.add(new BasicNameValuePair("sex", String.valueOf(mUserSex))); 
        BaseHttpPost.asyncPost(mCallback, "http://mm.api.login-service.example/mm/interface/user/authlogin.php?devicetype=1",
        					   nameValuePairs, mFutureKey);
    }
    
    /**
     * Stores the callback, type and activity for the later asynchronous steps, then begins the
     * chosen provider's flow. The outcome arrives only through the callback; the return value is
     * always false.
     */
    public boolean start(HttpPostAsyncCallback callback, int authType, Activity context) {
        Log.d(TAG, "start() start.");
        
		mCallback = callback;
		mAuthType = authType;
		mContext = context;

		switch(mAuthType){
		case QQ:
			AUTH_FLAG="QQ_";
			authByQQ(context);
			break;
		case WEIBO:
			AUTH_FLAG="WEIBO_";
			authByWB(context);
			break;
		}
		
        Log.d(TAG, "start() end.");
        
        return false;
    }
    /**
     * If the stored Weibo token's session is still valid, fetches the profile at once. Otherwise
     * it starts SSO authorisation, whose listener saves a valid token before fetching the profile.
     */
    private void authByWB(Activity context) {
        mWeiboAuth = new WeiboAuth(context, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
        mSsoHandler = new SsoHandler(context, mWeiboAuth);
        mAccessToken = WeiboTokenStore.load(context);

        if (!mAccessToken.isSessionValid()) {
            mSsoHandler.authorize(new WeiboAuthListener() {

    // Cancel and SDK errors only log, so no message reaches mHandler and the callback is not
    // called.
    @Override
    public void onCancel() {
        Log.e(TAG ,"===============onCancel======================");
    }

   @Override
    public void onComplete(Bundle values) {
       // Defaults to failure, so an invalid token ends in sendErrorResponse with arg1 0, which
       // never triggers a retry.
       int resultCode =ON_GET_AUTHINFO_FAILED;
       mAccessToken = Oauth2AccessToken.parseAccessToken(values);

       if (mAccessToken.isSessionValid()) {

           WeiboTokenStore.save(mContext, mAccessToken);
           updateUserInfo(mContext);

           resultCode = ON_AUTH_SUC;
           bFirstLogin  =true;

              } else {
                  String code = values.getString("code");
                  if (!TextUtils.isEmpty(code)) {
                      String message = "\nObtained the code: " + code;
                  }

              }
          Message msg = new Message();
          msg.what = resultCode;
          mHandler.sendMessage(msg);
       }

    @Override
    public void onWeiboException(WeiboException e) {
   	Log.e(TAG ,"onWeiboException =" + e.toString());
    }

});
        } else {
       	 // A reused token shows no progress toasts.
       	 bFirstLogin = false;
       	 updateUserInfo(mContext);
        }
	}

    /**
     * Takes one of three branches. With no stored access token and no live session, it runs the QQ
     * login. With no stored token but a live session, it copies the stored fields, whose access
     * token is empty, and fetches the profile. With a stored token, it loads the token into QQAuth
     * and fetches the profile.
     */
    private void authByQQ(Activity context){
    	Context ctxContext = context.getApplicationContext();
    	mAppid = AppConstants.QQ_APP_ID;
        mQQAuth =  QQAuth.createInstance(mAppid, ctxContext);
        Tencent.createInstance(mAppid, context);

        mTencentAuthToken = TokenStorage.loadToken(context);
		if (TextUtils.isEmpty(mTencentAuthToken.getAccessToken())) {

		    if (mQQAuth != null && !mQQAuth.isSessionValid()) {
		        IUiListener listener = new BaseUiListener() {
		            @Override
		            protected void doComplete(JSONObject values) {
		            	int ResultCode = ON_GET_AUTHINFO_FAILED;
		            	try {
							// Only ret 0 counts as success; any other value sends
							// ON_GET_AUTHINFO_FAILED with arg1 0, so there is no retry. A missing
							// key throws JSONException, and then no message is sent.
							if (values != null &&  values.getInt("ret") ==0 ) {
								 	mUserId = values.getString("openid");
								    mQQAccessToken = values.getString("access_token");
								    mQQExpires_in = values.getString("expires_in");
								    
									// This local variable shadows the field, so only storage and
									// the static fields receive the new token.
									OAuthToken mTencentAuthToken =new OAuthToken();
									mTencentAuthToken.setUid(mUserId);
									mTencentAuthToken.setAccessToken(mQQAccessToken);
									mTencentAuthToken.setExpiresIn(mQQExpires_in);
									TokenStorage.saveToken(mContext, mTencentAuthToken);
									updateUserInfo(context);
									ResultCode = ON_AUTH_SUC;
									bFirstLogin = true;
				
							}
							Message msg = new Message();
						    msg.what = ResultCode;
						    mHandler.sendMessage(msg);
						} catch (JSONException e) {
							e.printStackTrace();
						}
		            }
		        };
	            // Cleared before the login starts; the listener sets it true only on success.
	            bFirstLogin = false;
		        mQQAuth.login(context, "all", listener);
	        }else{
           	 bFirstLogin = false;
           	 mUserId = mTencentAuthToken.getUid();
           	 mQQAccessToken = mTencentAuthToken.getAccessToken();
           	 mQQExpires_in = mTencentAuthToken.getExpiresIn();
           	 updateUserInfo(context);
            }
		} else {
           	 bFirstLogin = false;
           	 mUserId = mTencentAuthToken.getUid();
           	 mQQAccessToken = mTencentAuthToken.getAccessToken();
           	 mQQExpires_in = mTencentAuthToken.getExpiresIn();
           	 // Loads the stored openid and token into QQAuth so the profile request in
           	 // updateUserInfoWithQQ uses them.
           	 mQQAuth.setOpenId(ctxContext, mUserId);
           	 mQQAuth.setAccessToken(mQQAccessToken, mQQExpires_in);
           	 updateUserInfo(context);
		}
	}    
    
    /**
     * Cancels the pending request under this instance's key; authLogin is the only method here
     * that posts with it.
     */
    public void cancel() {
        Log.d(TAG, "cancel() start.");
        
        BaseHttpPost.cancelFuture(mFutureKey);
        
        Log.d(TAG, "cancel() end.");
    }

    /**
     * The key is the current time in milliseconds followed by an unpadded number from 0 to 99. For
     * example, 1234567890123 and 42 give "123456789012342", and 7 would add a single digit.
     */
    private void _initKey() {
        Log.d(TAG, "_initKey() start.");
        
        mFutureKey = String.valueOf(System.currentTimeMillis());
        mFutureKey += String.valueOf((int) (Math.random() * 100));
        
        Log.d(TAG, "_initKey() end.");
    }


/**
 * Dispatches on mAuthType; for any other value, no profile is fetched and no message is sent.
 */
private void updateUserInfo(Context context) {

	if(mAuthType == QQ){
		updateUserInfoWithQQ(context);
	}else if (mAuthType == WEIBO){
		updateUserInfoWithWeibo();
	}
	
}

/**
 * Parses the uid held in mAccessToken as a long and asks the users API for that profile; the reply
 * or the SDK error becomes a message to mHandler.
 */
private void updateUserInfoWithWeibo() {
    mUsersAPI = new UsersAPI(mAccessToken);

    if (mAccessToken != null && mAccessToken.isSessionValid()) {
   	 
        long  uid = Long.parseLong(mAccessToken.getUid());
        mUsersAPI.show(uid, new RequestListener() {

               @Override
               public void onComplete(String response) {
            	   int reason = 0;
            	   int Resultcode = ON_GET_AUTHINFO_FAILED;
            	   // An empty response sends ON_GET_AUTHINFO_FAILED with arg1 0, so it goes to the
            	   // callback as an error without a retry.
            	   if (!TextUtils.isEmpty(response)) {
		            	 User user = User.parse(response);
		            	 mUserId = user.id;
		            	 mUserNickName = user.screen_name;
		            	 mUserPicUrl = user.avatar_hd;
		            	 // Gender "f" maps to 0, and any other value maps to 1.
		            	 if(user.gender.equals("f")){
		            		 mUserSex = 0;
		            	 }else{
		            		 mUserSex = 1;
		            	 }
		            	 Resultcode =ON_GET_AUTHINFO_SUC;
		            	 if (bFirstLogin){
		            		 Toast toast=Toast.makeText(mContext, "\u6b63\u5728\u5b8c\u6210\u767b\u5f55\u8bf7\u7a0d\u5019...", Toast.LENGTH_SHORT);
		            		 toast.show();  
		            	 }
		             }
            	   	Message msg = new Message();
            	   	msg.arg1 = reason;
				    msg.what = Resultcode;
				    mHandler.sendMessage(msg);
               }

            @Override
            public void onWeiboException( WeiboException e ) {
          	 int reason = 0;
       	   	 int	Resultcode = ON_GET_AUTHINFO_FAILED;
       	   	 try {
				// Reads the exception message as JSON. A failure is sent only when the JSON has
				// error_code, with that code in arg1 so sendErrorResponse can match 10006 or 21332
				// and restart. Otherwise, or if the message is not JSON, nothing is sent.
				JSONObject resultjson = new JSONObject(e.getMessage());
		   	     if( resultjson.has("error_code") ){
		   		     reason = resultjson.getInt("error_code");
		   		     Message msg = new Message();
		   		     msg.arg1 = reason;
		   	   	     msg.what = Resultcode;
		   		     mHandler.sendMessage(msg);
		   	     }

			} catch (JSONException e1) {
				e1.printStackTrace();
			}
            }
        });
    }
}
   /**
    * Runs only when QQAuth holds a valid session; otherwise no message is sent and the chain stops
    * here.
    */
   private void updateUserInfoWithQQ(Context context) {
   	
       if (mQQAuth!=null && mQQAuth.isSessionValid()) {
           IUiListener getUserInfoListener = new BaseUiListener() {
               @Override
               protected void doComplete(JSONObject values) {
               	int reason=0;
               	int Resultcode = ON_GET_AUTHINFO_FAILED;
               	try {
		            if( values != null ){
		           	    // ret goes into arg1 even on failure, so a ret of -23 lets
		           	    // sendErrorResponse clear the token and restart.
		           	    reason = values.getInt("ret");
		                if(reason == 0){
		                	// The picture URL is optional and keeps its previous value when
		                	// absent. Gender and nickname are required; a missing one throws
		                	// JSONException, and no message is sent.
		                	if(values.has("figureurl_qq_2")){
		                        mUserPicUrl = values.getString("figureurl_qq_2");
		                	}
		                    // One exact gender string maps to 0, and anything else maps to 1.
		                    if(values.getString("gender").equals("\u7537")){
		                        mUserSex = 0;
		                    }else{
		                        mUserSex = 1;
		                    }
		                    mUserNickName = values.getString("nickname");
		                    Resultcode =ON_GET_AUTHINFO_SUC;
		                    if (bFirstLogin){
             			 		Toast toast=Toast.makeText(mContext, "\u6b63\u5728\u5b8c\u6210\u767b\u5f55\u8bf7\u7a0d\u5019...", Toast.LENGTH_SHORT);
             			 		toast.show();            			 		
            		 
		                    }
		                }
		            }
		           	Message msg = new Message();
		           	msg.arg1 = reason;
					msg.what = Resultcode;
					mHandler.sendMessage(msg);
			    } catch (JSONException e) {
					e.printStackTrace();
				}  
               }
           };
           if (bFirstLogin){
      	 		Toast toast=Toast.makeText(mContext, "\u5b8c\u6210\u6ce8\u518c\u4e2d...", Toast.LENGTH_SHORT);
      	 		toast.show();             		 		
           }
           // mUserId is not set in this method; it comes from the login result or from the stored
           // token.
           mInfo = new UserInfo(context, mQQAuth.getQQToken());
           mInfo.getUserInfo(getUserInfoListener);
               
       }
   }   

	/**
	 * Adapts the QQ listener interface. onComplete casts the response to JSONObject and hands it
	 * to doComplete, which subclasses override. Errors show a long toast and cancel does nothing,
	 * so neither reaches mHandler.
	 */
	private class BaseUiListener implements IUiListener {
        @Override
        public void onComplete(Object response) {
        	 doComplete((JSONObject)response);
        	 
        }
        protected void doComplete(JSONObject values) {

        }

        @Override
        public void onError(UiError e) {
           Toast.makeText(mContext, "\u767b\u5f55\u5931\u8d25!", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel() {
        }
    }	

/**
 * Passes an activity result to the Weibo SSO handler; it does nothing until authByWB has created
 * one.
 */
public void authCallBack(int requestCode, int resultCode, Intent data) {
    if (mSsoHandler != null) {
        mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
    }
}
    
/**
 * Handles a Weibo authorisation much like the listener in authByWB, but it neither saves the token
 * nor sets bFirstLogin.
 */
class AuthListener implements WeiboAuthListener {

    @Override
    public void onComplete(Bundle values) {
        mAccessToken = Oauth2AccessToken.parseAccessToken(values);

        int resultCode =ON_GET_AUTHINFO_FAILED;
        if (mAccessToken.isSessionValid()) {

            updateUserInfo(mContext);
            resultCode = ON_AUTH_SUC;
        } else {
            String code = values.getString("code");
            if (!TextUtils.isEmpty(code)) {
                String message = "\nObtained the code: " + code;
            }
        }
    	Message msg = new Message();

    	msg.what = resultCode;
    	mHandler.sendMessage(msg);
    }

    @Override
    public void onCancel() {
    	Log.e(TAG,"==========canel");
    }

    @Override
    public void onWeiboException(WeiboException e) {
		Log.e(TAG,e.toString());
    }

    }


}
