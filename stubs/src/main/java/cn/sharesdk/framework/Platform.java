// Stand-in for a ShareSDK platform: records the last share (platform name and params) and reports it complete.
package cn.sharesdk.framework;

import java.util.HashMap;

public class Platform {
    private static final int SHARE = 1;
    public static String lastName;
    public static ShareParams last;
    private final String name;
    private PlatformActionListener listener;

    Platform(String name) {
        this.name = name;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /**
     * Unlike ShareSDK, which hands the share to the platform's app or server and answers later,
     * this stores the platform name and params in the static fields and calls onComplete at once
     * on the caller's thread.
     */
    public void share(ShareParams params) {
        lastName = name;
        last = params;
        if (listener != null) listener.onComplete(this, SHARE, new HashMap<String, Object>());
    }

    public static class ShareParams {
        public String title, titleUrl, text, imageUrl, site, siteUrl;

        public void setTitle(String title) {
            this.title = title;
        }

        public void setTitleUrl(String titleUrl) {
            this.titleUrl = titleUrl;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public void setSite(String site) {
            this.site = site;
        }

        public void setSiteUrl(String siteUrl) {
            this.siteUrl = siteUrl;
        }
    }
}
