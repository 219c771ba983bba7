/*
 * Keeps the signed-in user's fields and a few UI choices as strings in one preferences file, and
 * gives int access to any other named file. All static accessors go through mCache, which exists
 * only after getSharedPreferencesManager has been called with "cache"; calling them before that
 * throws NullPointerException. Writes use apply, so they are seen at once in memory and saved to
 * disk later. exitLogin removes the login and profile keys in one edit.
 */
package com.elnovo.bijie.common.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences存储。静态方法读写登录信息、用户资料和界面选择，存在BaseApplication
 * 以"cache"打开的文件里；实例的getValue/setValue读写打开它时给的文件。
 * 这里不能引用API/APPConfig（它们的静态值要在VersionConfig.init之后才能算）。
 */
public class SharedPreferencesManager {

    /** 活动弹窗标志的文件名和键 */
    public static final String EVENT = "event";

    /**
     * Only a file opened under exactly this name becomes the static store.
     */
    private static final String CACHE = "cache";

    /**
     * Key strings as stored in the file; renaming one loses the value already saved under the old
     * key.
     */
    private static final String USER_ID = "userId";
    private static final String TOKEN = "token";
    private static final String USER_NAME = "userName";
    private static final String PASSWORD = "password";
    private static final String NAME = "name";
    private static final String MOBLIE = "mobile";
    private static final String BANK_NO = "bankNo";
    private static final String CETIFICATE_NO = "cetificateNo";
    private static final String CITY = "city";
    private static final String CREATE_TIME = "createTime";
    private static final String DESC = "desc";
    private static final String EMAIL = "email";
    private static final String LOGIN_INFO = "loginInfo";
    private static final String LOGIN_IP = "loginIp";
    private static final String LOGIN_TIME = "loginTime";
    private static final String SEX = "sex";
    private static final String DEVICE_ID = "deviceId";
    private static final String ADVERTISING_CACHE = "advertisingCache";
    private static final String KLINE_MODE_CHOOSE = "klineModeChoose";
    private static final String KLINE_FIVEDATA_OR_DETAILS = "klineFivedataOrDetails";

    /** 退出登录时清掉的字段；用户名保留，登录页用它预填 */
    private static final String[] LOGIN_FIELDS = {USER_ID, TOKEN, PASSWORD, NAME, MOBLIE, BANK_NO,
            CETIFICATE_NO, CITY, CREATE_TIME, DESC, EMAIL, LOGIN_INFO, LOGIN_IP, LOGIN_TIME, SEX};

    /**
     * Shared by every static accessor, and replaced each time "cache" is opened again.
     */
    private static SharedPreferences mCache;

    /**
     * The file this instance was opened on; only getValue and setValue use it.
     */
    private SharedPreferences mShared;

    private SharedPreferencesManager(SharedPreferences shared) {
        mShared = shared;
    }

    /**
     * 打开名为name的文件；name为"cache"时它也成为静态方法所用的文件
     */
    public static SharedPreferencesManager getSharedPreferencesManager(Context context, String name) {
        // MODE_PRIVATE keeps the file to this app. Every call returns a new wrapper around the
        // file.
        SharedPreferences shared = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        if (CACHE.equals(name)) {
            mCache = shared;
        }
        return new SharedPreferencesManager(shared);
    }

    public int getValue(String key, int defValue) {
        // Returns defValue when the key is absent. A key stored under another type makes getInt
        // throw ClassCastException.
        return mShared.getInt(key, defValue);
    }

    public void setValue(String key, int value) {
        mShared.edit().putInt(key, value).apply();
    }

    private static String get(String key) {
        // An absent key reads as an empty string, so callers cannot tell an unset key from a
        // stored empty one.
        return mCache.getString(key, "");
    }

    private static void set(String key, String value) {
        // A null value removes the key, after which get returns an empty string.
        mCache.edit().putString(key, value).apply();
    }

    /**
     * 退出登录：清除登录信息和用户资料，保留用户名
     */
    public static void exitLogin() {
        // One editor and one apply cover all the keys, so the removals are committed together.
        // userName, deviceId, the advertising flag and both chart choices are kept.
        SharedPreferences.Editor editor = mCache.edit();
        for (String key : LOGIN_FIELDS) {
            editor.remove(key);
        }
        editor.apply();
    }

    public static String getUserId() {
        return get(USER_ID);
    }

    /**
     * setUserId and the other setters each start their own edit and apply, so setting several
     * fields in a row makes several writes.
     */
    public static void setUserId(String userId) {
        set(USER_ID, userId);
    }

    public static String getTOKEN() {
        return get(TOKEN);
    }

    public static void setTOKEN(String token) {
        set(TOKEN, token);
    }

    public static String getUserName() {
        return get(USER_NAME);
    }

    public static void setUserName(String userName) {
        set(USER_NAME, userName);
    }

    public static void setPASSWORD(String password) {
        set(PASSWORD, password);
    }

    /** 真实姓名 */
    public static String getNAME() {
        return get(NAME);
    }

    public static void setNAME(String name) {
        set(NAME, name);
    }

    public static String getMOBLIE() {
        return get(MOBLIE);
    }

    public static void setMOBLIE(String mobile) {
        set(MOBLIE, mobile);
    }

    public static void setBankNo(String bankNo) {
        set(BANK_NO, bankNo);
    }

    public static void setCetificateNo(String cetificateNo) {
        set(CETIFICATE_NO, cetificateNo);
    }

    public static void setCITY(String city) {
        set(CITY, city);
    }

    public static void setCreateTime(String createTime) {
        set(CREATE_TIME, createTime);
    }

    public static void setDESC(String desc) {
        set(DESC, desc);
    }

    public static void setEMAIL(String email) {
        set(EMAIL, email);
    }

    public static void setLoginInfo(String loginInfo) {
        set(LOGIN_INFO, loginInfo);
    }

    public static void setLoginIp(String loginIp) {
        set(LOGIN_IP, loginIp);
    }

    public static void setLoginTime(String loginTime) {
        set(LOGIN_TIME, loginTime);
    }

    public static void setSEX(String sex) {
        set(SEX, sex);
    }

    public static void setDeviceId(String deviceId) {
        set(DEVICE_ID, deviceId);
    }

    /** 启动广告图片已缓存时为"0"，下载失败时为空 */
    public static String getAdvertisingCache() {
        return get(ADVERTISING_CACHE);
    }

    public static void setAdvertisingCache(String advertisingCache) {
        set(ADVERTISING_CACHE, advertisingCache);
    }

    /** 行情详情的图表周期，未选过时为分时"MINUTE" */
    public static String getKlineModeChoose() {
        // Reads directly rather than through get, so the default is "MINUTE" instead of an empty
        // string.
        return mCache.getString(KLINE_MODE_CHOOSE, "MINUTE");
    }

    public static void setKlineModeChoose(String klineModeChoose) {
        set(KLINE_MODE_CHOOSE, klineModeChoose);
    }

    /** "fiveData"或"minuteDetails"，未选过时为"" */
    public static String getKlineFivedataOrDetails() {
        return get(KLINE_FIVEDATA_OR_DETAILS);
    }

    public static void setKlineFivedataOrDetails(String klineFivedataOrDetails) {
        set(KLINE_FIVEDATA_OR_DETAILS, klineFivedataOrDetails);
    }
}
