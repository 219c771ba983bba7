// Stand-in for the old WeChat SDK, written for this project; not the real library.
// The stand-in from WXAPIFactory registers nothing and sends nothing: both return false.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

    boolean registerApp(String appId);

    boolean sendReq(BaseReq req);
}
