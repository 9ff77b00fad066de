// Stand-in for the QQ connect SDK's sign-in: signs in the device's QQ account at once and reports its open id and a fresh token.
package com.tencent.connect.auth;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class QQAuth {
    private static final long EXPIRES_IN = 90L * 24 * 3600;
    private final String appId;
    private final Context context;
    private final QQToken token = new QQToken();

    private QQAuth(String appId, Context context) {
        this.appId = appId;
        this.context = context;
    }

    public static QQAuth createInstance(String appId, Context context) {
        return new QQAuth(appId, context);
    }

    public boolean isSessionValid() {
        return token.isValid();
    }

    /**
     * QQ's SDK opens the QQ app or a web login. This stub opens nothing: it derives the open id
     * from app id and package name, stores a random token with a 90-day expiry, and posts the
     * answer to the main thread.
     */
    public void login(Activity activity, String scope, final com.tencent.tauth.IUiListener listener) {
        token.openId = UUID.nameUUIDFromBytes((appId + ":" + context.getPackageName()).getBytes())
                .toString().replace("-", "").toUpperCase();
        setAccessToken(UUID.randomUUID().toString().replace("-", ""), String.valueOf(EXPIRES_IN));
        final JSONObject response = new JSONObject();
        try {
            response.put("ret", 0).put("openid", token.openId).put("access_token", token.accessToken)
                    .put("expires_in", String.valueOf(EXPIRES_IN));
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

    public void logout(Context context) {
        token.accessToken = null;
        token.expiresAt = 0;
    }

    public void setOpenId(Context context, String openId) {
        token.openId = openId;
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        token.accessToken = accessToken;
        try {
            token.expiresAt = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
        } catch (NumberFormatException e) {
            token.expiresAt = 0;
        }
    }

    public QQToken getQQToken() {
        return token;
    }
}
