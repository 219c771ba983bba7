// Stand-in for the Umeng social share SDK, written for this project; not the real library.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN, WEIXIN_CIRCLE, QQ
}
