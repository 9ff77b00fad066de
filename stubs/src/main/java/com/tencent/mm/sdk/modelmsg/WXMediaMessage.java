// Stand-in for the WeChat SDK's media message: a media object with title and description.
package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;

public class WXMediaMessage {
    public IMediaObject mediaObject;
    public String title;
    public String description;

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }

    /**
     * Drops the bitmap; the WeChat SDK stores it as the message's thumbData.
     */
    public void setThumbImage(Bitmap bitmap) {
    }

    public interface IMediaObject {
    }
}
