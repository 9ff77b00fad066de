/*
 * Signs a user in through QQ or Weibo, then registers the profile with the app server. login
 * starts the SDK flow for the chosen type, which reuses a stored token or authorizes afresh, then
 * loads the profile into static fields. Every outcome reaches handler as a Message. A what of 2
 * runs registerUser, while 1 or 3 goes to handleLoginResult, which retries on certain token errors
 * or hands a failure JSON to the callback.
 */
package com.cysanix.pai.saitu.api;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.UsersAPI;
import com.sina.weibo.sdk.openapi.models.User;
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

/*
* 登录接口
*/
@SuppressLint("HandlerLeak")
public class UserLoginParser {
	private String key = null;
	
	// 接口回调接口
	private RequestCallback listener = null;
	// end: 回调接口
	
	private final String TAG = UserLoginParser.class.getSimpleName();
	
	/**
	 * Written by the QQ and Weibo callbacks and read by registerUser. Because they are static,
	 * they are shared across instances and keep values from earlier logins.
	 */
	public static String openId;
	public static String accessToken;
	public static String expiresIn;
	public static String nickname = null;
	public static String avatarUrl = null;
	/**
	 * For QQ, a gender of "男" gives 0 and any other value gives 1. For Weibo, "f" gives 0 and any
	 * other value gives 1.
	 */
	public static int gender;
	
	public static String qqAppId;
	public static QQAuth qqAuth;
	private OAuthToken qqAuthInfo;
	
	private WeiboAuth weiboAuth;
	private SsoHandler ssoHandler;
	private Oauth2AccessToken weiboToken;
	private UsersAPI usersApi;
	
	/**
	 * True only after a fresh authorization succeeds, and false when a stored token or session is
	 * reused. It decides whether progress toasts appear while the profile loads.
	 */
	private static boolean registering = false;
	
	private UserInfo qqUserInfo;
	private static int loginType = -1;
	private static Context activity = null;
	private static int retryCount = 0;
	private static String loginPrefix;
	
	/**
	 * onComplete casts the SDK response to JSONObject and passes it to handleJson, which
	 * subclasses override. onError shows a failure toast, and onCancel does nothing.
	 */
	private class QqJsonCallback implements IUiListener {
		protected void handleJson(JSONObject response) { }
		
		@Override
		public void onComplete(Object response) {
			handleJson((JSONObject) response);
		}
		
		@Override
		public void onCancel() { }

		@Override
		public void onError(UiError ret) {
			Toast.makeText(activity, "登录失败!", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * The no-argument Handler binds to the Looper of the thread that builds this parser, so
	 * callback messages are handled there. A what of 0, sent after a successful authorization,
	 * falls to default, because the profile request started then sends its own message.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
			case 3:
				handleLoginResult(msg);
				break;
			case 2:
				registerUser();
				break;
			default:
				break;
			}
		};
	};
	
	public UserLoginParser() {
		Log.d(TAG, "ParserUserLogin() start.");
		
		_initKey();
		
		Log.d(TAG, "ParserUserLogin() end.");
	}
	
	/*
	 * 异步请求每次关联唯一key
	 */
	private void _initKey() {
		Log.d(TAG, "_initKey() start.");
		
		// Millis 123456789 and a random 5 give "1234567895"; the key is fixed per instance.
		key = String.valueOf(System.currentTimeMillis());
		int i = (int) (Math.random()*100);
		key = key + String.valueOf(i);
		
		Log.d(TAG, "_initKey() end.");
	}

	/**
	 * Always returns false; results come only through callback. A type other than 1 or 2 starts
	 * nothing. handleLoginResult calls this again to retry with the same callback and activity.
	 */
	public boolean login(RequestCallback callback, int type, Activity _activity) {
		Log.d(TAG, "start() start.");

		listener = callback;
		
		loginType = type;
		activity = _activity;
		
		switch (loginType) {
		case 1:
			loginPrefix = "QQ_";
			loginQq(_activity);
			break;
			
		case 2:
			loginPrefix = "WEIBO_";
			loginWeibo(_activity);
			break;
		}
		
		Log.d(TAG, "start() end.");
		
		return false;
	}

	private void loginQq(final Activity _activity) {
		Context context = _activity.getApplicationContext();
		qqAppId = "YOUR_QQ_APP_ID";
		qqAuth = QQAuth.createInstance(qqAppId, context);
		Tencent.createInstance(qqAppId, _activity);
		
		// With no stored token and no valid session, SDK authorization starts. With no stored
		// token but a valid session, that session is reused. A stored token is set on qqAuth
		// before the profile fetch.
		qqAuthInfo = TokenStorage.loadToken(_activity);
		if (TextUtils.isEmpty(qqAuthInfo.getAccessToken())) {
			if (qqAuth != null && !qqAuth.isSessionValid()) {
				final UserLoginParser _parser = this;
				QqJsonCallback loginjJsonCallback = new QqJsonCallback() {
					protected void handleJson(JSONObject response) {
						try {
							int ret = 3;
							// Only ret 0 succeeds. The token is saved so the next login takes the
							// stored-token path, and the profile fetch starts.
							if (response != null && response.getInt("ret") == 0) {
								openId = response.getString("openid");
								accessToken = response.getString("access_token");
								expiresIn = response.getString("expires_in");
								
								OAuthToken tokenInfo = new OAuthToken();
								tokenInfo.setUid(openId);
								tokenInfo.setAccessToken(accessToken);
								tokenInfo.setExpiresIn(expiresIn);
								TokenStorage.saveToken(activity, tokenInfo);
								
								// 获取用户信息
								_parser.fetchUserInfo(_activity);
								
								ret = 0;
								registering = true;
								
							}
							
							// The handler ignores a what of 0, and reports a what of 3 as a
							// get-authInfo failure.
							Message msg = new Message();
							msg.what = ret;
							_parser.handler.sendMessage(msg);
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				};
				
				registering = false;
				qqAuth.login(_activity, "all", loginjJsonCallback);
				
			} else {
				registering = false;
				openId = qqAuthInfo.getUid();
				accessToken = qqAuthInfo.getAccessToken();
				expiresIn = qqAuthInfo.getExpiresIn();
				
				fetchUserInfo(_activity);
			}
			
		} else {
			registering = false;
			openId = qqAuthInfo.getUid();
			accessToken = qqAuthInfo.getAccessToken();
			expiresIn = qqAuthInfo.getExpiresIn();
			
			qqAuth.setOpenId(context, openId);
			qqAuth.setAccessToken(accessToken, expiresIn);
			
			fetchUserInfo(_activity);
		}
	}

	private void loginWeibo(final Activity _activity) {
		weiboAuth = new WeiboAuth(_activity, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html", "email,direct_messages_read,direct_messages_write,"
				+ "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
				+ "follow_app_official_microblog," + "invitation_write");
		ssoHandler = new SsoHandler(_activity, weiboAuth);
		weiboToken = WeiboTokenStore.load(_activity);
		
		if (!weiboToken.isSessionValid()) {
			ssoHandler.authorize(new WeiboAuthListener() {
				
				@Override
				public void onCancel() {
					// Cancel and SDK exceptions are only logged, so no message reaches the handler
					// and the callback is never called.
					Log.e(TAG, "===============onCancel======================");
				}

				@Override
				public void onComplete(Bundle values) {
					weiboToken = Oauth2AccessToken.parseAccessToken(values);
					
					int ret = 3; // failed
					// An invalid parsed token leaves ret at 3, which handleLoginResult reports. A
					// valid one is saved and the profile fetch is started.
					if (weiboToken.isSessionValid()) {
						WeiboTokenStore.save(activity, weiboToken);
						fetchUserInfo(activity);
						
						ret = 0; // finished
						registering = true;
					} else {
						String code = values.getString("code");
						String message = "";
						if (!TextUtils.isEmpty(code)) {
							message = message + "\nObtained the code: " + code;
						}
					}
					
					Message msg = new Message();
					msg.what = ret;
					handler.sendMessage(msg);
					
				}

				@Override
				public void onWeiboException(WeiboException e) {
					Log.e(TAG, "onWeiboException =" + e.toString());
					
				}
				
			});
			
		} else {
			registering = false;
			fetchUserInfo(activity);
		}
		
	}

	private void fetchUserInfo(Context context) {
		if (loginType == 1) {
			// qq login.
			fetchQqUserInfo(context);
		} else if (loginType == 2) {
			// weibo login.
			fetchWeiboUserInfo();
		}
		
	}

	private void fetchQqUserInfo(final Context context) {
		// Without a valid QQ session no request or message is sent, so the callback is not called.
		if (qqAuth != null && qqAuth.isSessionValid()) {
			final UserLoginParser _parser = this;
			
			final QqJsonCallback userInfoListener = new QqJsonCallback() {
				
				@Override
				protected void handleJson(JSONObject response) {
					try {
						// ret carries the provider code into msg.arg1 so handleLoginResult can
						// retry on -23. what becomes 2, which triggers registerUser, only when ret
						// is 0. A null response sends what 3 with arg1 0.
						int ret = 0;
						int what = 3;
						if (response != null) {
							ret = response.getInt("ret");
							
							if (ret == 0) {
								if (response.has("figureurl_qq_2")) {
									avatarUrl = response.getString("figureurl_qq_2");
								}
								
								String genderStr = response.getString("gender");
								if (genderStr.equals("男")) {
									gender = 0;
								} else {
									gender = 1;
								}
								
								nickname = response.getString("nickname");
								
								if (registering) {
									// toast message.
									Toast.makeText(activity, "正在完成登录请稍候...", Toast.LENGTH_SHORT).show();
								}
								
								what = 2;
							}
						}
						
						Message msg = new Message();
						msg.arg1 = ret;
						msg.what = what;
						_parser.handler.sendMessage(msg);
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			};
			
			if(registering) {
				// toast message.
				Toast.makeText(activity, "完成注册中...", Toast.LENGTH_SHORT).show();
			}
			
			qqUserInfo = new UserInfo(context, qqAuth.getQQToken());
			qqUserInfo.getUserInfo(userInfoListener);
		}
	
	}
	
	private void fetchWeiboUserInfo() {
		// 这是token获得的
		usersApi = new UsersAPI(weiboToken);
		
		if(weiboToken != null && weiboToken.isSessionValid()){
			String uid = weiboToken.getUid();
			long _uid = Long.parseLong(uid);
			usersApi.show(_uid, new RequestListener(){

				@Override
				public void onComplete(String response) {
					// An empty response sends what 3 with arg1 0, which is reported as a failure.
					// Otherwise the profile fields are set and what 2 triggers registerUser.
					int ret = 3;

					if (!TextUtils.isEmpty(response)) {
						User user = User.parse(response);
						openId = user.id;
						nickname = user.screen_name;
						avatarUrl = user.avatar_hd;
						if (user.gender.equals("f")) {
							gender = 0;
						} else {
							gender = 1;
						}
						ret = 2;
						if (registering) {
							// toast msg.
							Toast.makeText(activity, "正在完成登录请稍候...", Toast.LENGTH_SHORT).show();
						}
						
					}
					
					Message msg = new Message();
					msg.arg1 = 0;
					msg.what = ret;
					
					// 收到返回信息，将信息发送消息到handler
					handler.sendMessage(msg);
					
				}

				@Override
				public void onWeiboException(WeiboException exception) {
					// weibo error.
					try {
						// The exception message is parsed as JSON. Only a message with error_code
						// sends a failure, carrying the code in arg1 so that 10006 or 21332 can
						// trigger a retry. Any other message sends nothing.
						JSONObject jObj = new JSONObject(exception.getMessage());
						
						if (jObj.has("error_code")) {
							int errorCode = jObj.getInt("error_code");
							
							Message msg = new Message();
							msg.arg1 = errorCode;
							msg.what = 3;
							handler.sendMessage(msg);
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}	
				}
				
			});
		}
	}

	/**
	 * The host activity must forward its onActivityResult here for Weibo SSO to deliver its
	 * result. Before any Weibo login, ssoHandler is null and this does nothing.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
	
	/**
	 * A what of 1 yields an auth-failed result and 3 yields a get-authInfo-failed result. QQ is
	 * logged out whenever a QQ auth object and activity exist.
	 */
	private void handleLoginResult(Message msg) {
		int ret = msg.what;
		String jsonStr = "";
		// auth failed result
		if (ret == 1) { // qq auth failed.
			jsonStr = "{ \"Result\": { \"ResultCode\":1,\"Reason\":\"auth failed\" } } ";
		} else if (ret == 3) { // get auth info failed.
			jsonStr = "{ \"Result\":{ \"ResultCode\":1,\"Reason\":\"get authInfo failed\" } } ";
		}
		
		// logout now.
		if (qqAuth != null && activity != null) {
			qqAuth.logout(activity);
		}
		
		// Retries while retryCount is at most 2 and the code is -23 for QQ or 10006 or 21332 for
		// Weibo, blanking the stored token so login authorizes afresh. Counting 0, 1 and 2 allows
		// three retries. The fourth failure finds 3, resets the count and reports.
		if (2 >= retryCount 
			&& ((loginType == 1 
					&& msg.arg1 == -23)
				|| (loginType == 2 
						&& (msg.arg1 == 10006 || msg.arg1 == 21332)))) {
			retryCount++;
			
			// accessToken failed
			if (loginType == 1) {
				TokenStorage.saveToken(activity, new OAuthToken());
			}
			else if (loginType == 2) {
				WeiboTokenStore.save(activity, new Oauth2AccessToken());
			}
			
			login(listener, loginType, (Activity) activity);
		}else {
			retryCount = 0;
			try {
				listener.onSuccess(new JSONObject(jsonStr));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Posts the static profile fields to the auth endpoint and restarts retryCount at 0. The
	 * server's reply goes to the caller through HttpHelper, not through the handler.
	 */
	protected void registerUser() {
		retryCount = 0;
		
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("usertype", Integer.toString(2)));
		param.add(new BasicNameValuePair("username", openId));
		param.add(new BasicNameValuePair("nickname", nickname));
		param.add(new BasicNameValuePair("userpic", avatarUrl));
		param.add(new BasicNameValuePair("sex", String.valueOf(gender)));
		HttpHelper.asyncPostJson(listener, "http://auth.memberhub.example/mm/interface/user/authlogin.php?devicetype=1", param, key);
		
	}
	
}
