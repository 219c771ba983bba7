/*
 * Opens Umeng share screens for a title, text, image and target URL. The first two showShare
 * overloads show a panel limited to WEIXIN, WEIXIN_CIRCLE and QQ, and the second one also reports
 * results to a listener. The third overload limits the panel to the one platform it is given.
 * share skips the panel and shares straight to that platform.
 */
package com.elnovo.bijie.common.config;

import android.app.Activity;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class SocializeShare {
    // 微信
    public static final String WEIXIN_APPID = "YOUR_WEIXIN_APPID";
    public static final String WEIXIN_APPSECRET = "YOUR_WEIXIN_APPSECRET";
    //QQ
    public static final String QQ_APPID = "YOUR_QQ_APPID";
    public static final String QQ_APPKEY = "YOUR_QQ_APPKEY";

    public static void showShare(Activity activity, String title, String text, UMImage image, String url) {
        SHARE_MEDIA[] displaylist = new SHARE_MEDIA[]
                { SHARE_MEDIA.WEIXIN,
                  SHARE_MEDIA.WEIXIN_CIRCLE,
                  SHARE_MEDIA.QQ };
        new ShareAction(activity).setDisplayList(displaylist)
                .withTitle(title)
                .withText(text)
                .withTargetUrl(url)
                .withMedia(image)
                .open();
    }

    public static void showShare(Activity activity, String title, String text, UMImage image, String url, UMShareListener umShareListener) {
        SHARE_MEDIA[] displaylist = new SHARE_MEDIA[]
                { SHARE_MEDIA.WEIXIN,
                  SHARE_MEDIA.WEIXIN_CIRCLE,
                  SHARE_MEDIA.QQ };
        new ShareAction(activity).setDisplayList(displaylist)
                .withTitle(title)
                .withText(text)
                .withTargetUrl(url)
                .withMedia(image)
                .setListenerList(umShareListener)
                .open();
    }

    public static void showShare(Activity activity, SHARE_MEDIA share_media, String title, String text, UMImage image, String url, UMShareListener umShareListener) {
        // setDisplayList still opens the chooser panel, just with only the given platform in it;
        // share below uses setPlatform instead and sends directly.
        new ShareAction(activity).setDisplayList(share_media)
                .withTitle(title)
                .withText(text)
                .withTargetUrl(url)
                .withMedia(image)
                .setListenerList(umShareListener)
                .open();
    }

    public static void share(Activity activity, SHARE_MEDIA share_media, String title, String text, UMImage image, String url) {
        // No listener is attached here, so the caller gets no success, failure or cancel result
        // from this path.
        new ShareAction(activity).setPlatform(share_media)
                .withTitle(title)
                .withText(text)
                .withMedia(image)
                .withTargetUrl(url)
                .share();
    }
}
