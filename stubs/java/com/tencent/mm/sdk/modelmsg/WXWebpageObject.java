// Stand-in for the old WeChat SDK, written for this project; not the real library.
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject {

    public String webpageUrl;
}
