// Stand-in for the umeng share SDK, which is not served. The real SDK hands the content to WeChat,
// Weibo or QQ; none of those apps exists here, so share() takes what is shared and answers the
// listener on the main thread: onResult for the chosen platform, onError when none was chosen.
package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareAction {
    private final Activity activity;
    private SHARE_MEDIA platform;
    private UMShareListener listener;
    private String title;
    private String text;
    private String targetUrl;
    private UMImage media;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public ShareAction withTitle(String title) {
        this.title = title;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
        return this;
    }

    public ShareAction withMedia(UMImage media) {
        this.media = media;
        return this;
    }

    public void share() {
        final UMShareListener l = listener;
        final SHARE_MEDIA p = platform;
        if (l == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (p == null) {
                    l.onError(null, new IllegalStateException("no platform set"));
                } else {
                    l.onResult(p);
                }
            }
        });
    }

    @Override
    public String toString() {
        return "ShareAction(" + platform + ", title=" + title + ", text=" + text
                + ", url=" + targetUrl + ", media=" + media + ")";
    }
}
