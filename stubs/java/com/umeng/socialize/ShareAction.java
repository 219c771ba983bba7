// Stand-in for the Umeng social share SDK, written for this project; not the real library.
// Takes the share settings and shares nothing: share() reports an error and open() (the
// share board, which this stand-in has not) reports a cancel to the listeners. No network.
package com.umeng.socialize;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareAction {

    private SHARE_MEDIA platform;
    private UMShareListener[] listeners = new UMShareListener[0];

    public ShareAction(Activity activity) {
    }

    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withTitle(String title) {
        return this;
    }

    public ShareAction withText(String text) {
        return this;
    }

    public ShareAction withTargetUrl(String url) {
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        return this;
    }

    public ShareAction setListenerList(UMShareListener... listeners) {
        this.listeners = listeners;
        return this;
    }

    public void share() {
        for (UMShareListener l : listeners) {
            l.onError(platform, new UnsupportedOperationException("分享不可用"));
        }
    }

    public void open() {
        for (UMShareListener l : listeners) {
            l.onCancel(platform);
        }
    }
}
