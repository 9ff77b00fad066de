// Stand-in for the Weibo SDK's single sign-on: signs in the device's Weibo account at once and reports its uid and a fresh token.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

import java.util.UUID;

public class SsoHandler {
    private static final long EXPIRES_IN = 30L * 24 * 3600;
    private final Activity activity;
    private final WeiboAuth auth;

    public SsoHandler(Activity activity, WeiboAuth auth) {
        this.activity = activity;
        this.auth = auth;
    }

    /**
     * The Weibo SDK opens the Weibo app and reports through authorizeCallBack. This stub opens
     * nothing and posts onComplete to the main thread with a uid derived from app key and package
     * name, a random token and a 30-day expiry.
     */
    public void authorize(final WeiboAuthListener listener) {
        final Bundle values = new Bundle();
        String account = auth.getAppKey() + ":" + activity.getPackageName();
        values.putString("uid", String.valueOf(1000000000L + (UUID.nameUUIDFromBytes(account.getBytes())
                .getMostSignificantBits() >>> 1) % 9000000000L));
        values.putString("access_token", UUID.randomUUID().toString().replace("-", ""));
        values.putString("expires_in", String.valueOf(EXPIRES_IN));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(values);
            }
        });
    }

    /**
     * Empty here: the result already came from authorize.
     */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
