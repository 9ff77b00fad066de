// Stand-in for the QQ connect SDK's entry point (the app keeps no use of it).
package com.tencent.tauth;

import android.app.Activity;

public class Tencent {
    public static Tencent createInstance(String appId, Activity activity) {
        return new Tencent();
    }
}
