// Stand-in for the old WeChat SDK, written for this project; not the real library.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

    public String transaction;
}
