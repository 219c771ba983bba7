// Stand-in for the old WeChat SDK, written for this project; not the real library.
package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;

public class WXMediaMessage {

    public String title;
    public String description;

    /**
     * The media object is dropped here, while the WeChat SDK keeps it as the message's
     * mediaObject.
     */
    public WXMediaMessage(WXWebpageObject mediaObject) {
    }

    /** The thumbnail is not kept: nothing is sent. */
    public void setThumbImage(Bitmap thumb) {
    }
}
