// Stand-in for the WeChat SDK's API: records the last request sent instead of handing it to WeChat.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public class IWXAPI {
    public static SendMessageToWX.Req last;

    public boolean registerApp(String appId) {
        return true;
    }

    public boolean sendReq(SendMessageToWX.Req req) {
        last = req;
        return true;
    }
}
