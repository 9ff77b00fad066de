// Stand-in for the QQ connect SDK's user info call: answers the signed-in account's profile, or ret -1 without a valid session.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    /**
     * No request reaches QQ's server: the answer is built here from the token and posted to the
     * main thread. Without a valid session it is still delivered through onComplete, with ret -1.
     */
    public void getUserInfo(final IUiListener listener) {
        final JSONObject response = new JSONObject();
        try {
            String openId = token.getOpenId();
            if (!token.isValid() || openId == null) response.put("ret", -1).put("msg", "no session");
            else response.put("ret", 0).put("nickname", "QQ" + openId.substring(0, Math.min(6, openId.length())))
                    .put("gender", "男");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(response);
            }
        });
    }
}
