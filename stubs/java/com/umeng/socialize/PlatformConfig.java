// Stand-in for the Umeng social share SDK, written for this project; not the real library.
// Platform keys are taken and kept nowhere: nothing can be shared.
package com.umeng.socialize;

public class PlatformConfig {

    public static void setWeixin(String appId, String appSecret) {
    }

    public static void setQQZone(String appId, String appKey) {
    }
}
