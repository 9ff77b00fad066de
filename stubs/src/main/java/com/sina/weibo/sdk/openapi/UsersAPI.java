// Stand-in for the Weibo SDK's users API: answers the signed-in account's profile, or an error JSON without a valid token.
package com.sina.weibo.sdk.openapi;

import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

import org.json.JSONException;
import org.json.JSONObject;

public class UsersAPI {
    private final Oauth2AccessToken token;

    public UsersAPI(Oauth2AccessToken token) {
        this.token = token;
    }

    /**
     * No request reaches Weibo's server: the profile or the 401 error JSON is built here and
     * posted to the main thread.
     */
    public void show(final long uid, final RequestListener listener) {
        final boolean valid = token != null && token.isSessionValid() && String.valueOf(uid).equals(token.getUid());
        final JSONObject body = new JSONObject();
        try {
            if (valid) body.put("id", String.valueOf(uid)).put("screen_name", "weibo" + uid).put("gender", "m");
            else body.put("error_code", 401).put("error", "invalid token");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (valid) listener.onComplete(body.toString());
                else listener.onWeiboException(new WeiboException(body.toString()));
            }
        });
    }
}
