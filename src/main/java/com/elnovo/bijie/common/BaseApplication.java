/*
 * Sets up the process and holds state shared across it. onCreate stores the application context,
 * starts the image loader, reads the device ID, opens the "cache" preferences and disables xUtils'
 * HTTP cache for GET and POST. It then configures Umeng sharing and the project utilities, and
 * finally initialises the project's HTTP client with the server location and common parameters.
 * Static getters and setters hold market and user values (previous close, price, status, symbol,
 * time difference, account money) that any screen can read or replace.
 */
package com.elnovo.bijie.common;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.telephony.TelephonyManager;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.socialize.PlatformConfig;
import com.elnovo.bijie.common.config.APPConfig;
import com.elnovo.bijie.common.config.SharedPreferencesManager;
import com.elnovo.bijie.common.config.VersionConfig;
import com.elnovo.bijie.common.utils.ImageLoaderUtils;
import com.elnovo.bijie.common.utils.OptionalUtils;
import com.elnovo.bijie.user.model.UserMoney;

import java.util.HashMap;

public class BaseApplication extends Application {
    private static Context instance;

    public static Context getInstance() {
        return instance;
    }
    private static UserMoney mUserMoney;
    private static String DEVICE_ID;//获取设备唯一标识符

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so that VersionConfig.init below receives the context rather than null.
        instance = getContext();
        ImageLoaderUtils.init(this);
        // Read once at startup; getDeviceId_2 returns this value until setDeviceId replaces it.
        DEVICE_ID = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).getDeviceId();
        SharedPreferencesManager.getSharedPreferencesManager(this, "cache");
        // With the cache off for both methods, every GET and POST sent through xUtils goes to the
        // network instead of returning a stored response.
        HttpUtils.sHttpCache.setEnabled(HttpRequest.HttpMethod.GET, false);
        HttpUtils.sHttpCache.setEnabled(HttpRequest.HttpMethod.POST, false);
        initUmengShare();
        OptionalUtils.init();
        VersionConfig.init(instance);
        //初始化网络请求及公共参数
        initHttpUtils();
    }

    private void initHttpUtils() {
        try {
            //获取packagemanager的实例
            PackageManager packageManager = getPackageManager();
            //getPackageName()是当前应用的包名
            PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
            String version = packInfo.versionName;
            // Runs last in onCreate, after VersionConfig.init, and uses whatever SERVER_LOCATION
            // holds at that moment. If the package lookup above throws, this init and the common
            // parameters are both skipped.
            com.elnovo.bijie.http.HttpUtils.init(APPConfig.SERVER_LOCATION);
            HashMap<String, String> generalParams = new HashMap<>();
            generalParams.put("clientType", "android");
            // The key says versionCode, but the value is the version name string, such as "1.2.0",
            // not an integer code.
            generalParams.put("versionCode", version);
            com.elnovo.bijie.http.HttpUtils.addGeneralParams(generalParams);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }


    public static void setUserMoney(UserMoney mUserMoney) {
        BaseApplication.mUserMoney = mUserMoney;
    }

    public static UserMoney getUserMoney() {
        // Never returns null. When nothing has been set, it hands back a new empty UserMoney that
        // is not stored, so changes made to it are not kept.
        return mUserMoney != null ? mUserMoney : new UserMoney();
    }

    /**
     *  友盟配置分享参数
     */
    private void initUmengShare() {
        PlatformConfig.setWeixin("YOUR_WEIXIN_APPID", "YOUR_WEIXIN_APPSECRET");
        // QQ和Qzone appid appkey
        PlatformConfig.setQQZone("YOUR_QQ_APPID", "YOUR_QQ_APPKEY");
    }


    public Context getContext() {
        return this;
    }

    /**
     * 延时退出应用程序
     */

    public void exitApp() {

        // The Handler binds to the calling thread's Looper, so exitApp must be called from a
        // thread that has one, such as the main thread; the run body executes 500 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                System.exit(0);// 高速退出
                System.gc();// 回收垃圾
                android.app.ActivityManager am = (android.app.ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                am.killBackgroundProcesses(getPackageName());
            }
        }, 500);
    }

    /*昨收价格*/
    private static String prevClose;
    /*CC价格*/
    private static Double ccPrice;
    //非交易时间标示
    private static String status;
    private static String symbol;
    /**
     * Starts at zero until setTimeDifference is called, while the other static market fields start
     * as null.
     */
    private static long timeDifference;

    public static String getPrevClose() {
        return prevClose;
    }

    public static void setPrevClose(String prevClose) {
        BaseApplication.prevClose = prevClose;
    }

    public static String getDeviceId_2() {
        return DEVICE_ID;
    }

    public static void setDeviceId(String deviceId) {
        DEVICE_ID = deviceId;
    }

    public static Double getCcPrice() {
        return ccPrice;
    }

    public static void setCcPrice(Double ccPrice) {
        BaseApplication.ccPrice = ccPrice;
    }

    public static String getStatus() {
        return status;
    }

    public static void setStatus(String status) {
        BaseApplication.status = status;
    }

    public static String getSymbol() {
        return symbol;
    }

    public static void setSymbol(String symbol) {
        BaseApplication.symbol = symbol;
    }

    public static long getTimeDifference() {
        return timeDifference;
    }

    public static void setTimeDifference(long timeDifference) {
        BaseApplication.timeDifference = timeDifference;
    }
}
