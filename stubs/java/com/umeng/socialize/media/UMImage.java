// Stand-in for the Umeng social share SDK, written for this project; not the real library.
// Holds nothing: the image is never loaded or sent.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

    public UMImage(Context context, String url) {
    }
}
