/*
 * Holds process-wide configuration in static fields: save paths, server and websocket locations,
 * company details and the broadcast action names passed between screens. The location and company
 * fields are not assigned in this class. reset derives the image path and every broadcast action
 * from BROADCAST. BROADCAST must therefore be set before reset runs, and reset must run before any
 * action is used to send a broadcast or register a receiver, because until then the actions are
 * null.
 */
package com.elnovo.bijie.common.config;

import android.os.Environment;

/**
 * app配置设置
 */
public class APPConfig {

    // 数据保存文件夹
    public static String SAVE_PATH = "/bijie/";
    public static String SAVE_FILE_NAME;
    /**每个包独特的*/
    public static  String BROADCAST;

    /**
     * The three websocket fields have no initial value, and reset does not touch them.
     */
    public static String WEBSOCKET_LOCATION;
    public static String USER_WEBSOCKET_LOCATION;
    //指数
    public static String INDEX_WEBSOCKET_LOCATION;
    public static String COMPANY_NAME;
    public static String COMPANY_PHONE;
    public static String COMPANY_TIME;
    /**
     * reset also overwrites this field with the BROADCAST prefix, so any value assigned before
     * reset is replaced.
     */
    public static String PRODUCT_NAME;
    /**
     * Read by API.APK_UPDATE when API loads and by BaseApplication when it initialises the HTTP
     * client, so it needs a value before either of those happens.
     */
    public static String SERVER_LOCATION;
    public static String WX_APP_ID;

    /**
     * A boxed Boolean that starts as null; unboxing it before it is set throws a
     * NullPointerException.
     */
    public static Boolean EVERYONE_PROMOTE;

    //延时操作的默认数
    public static final int DELAY  = 200;
   //买入和卖出图片的保存本地路径
    public static  String SAVE_PATH_IMAGE;
    /**
     * 广播配置
     */
    /**处于下单时---处于买入界面广播*/
    public static String LOAD_DATA_TRADING_BUY;
    /**处于下单时---处于买入切完界面广播*/
    public static String RESPONSE_TEADING_REPLACE_PAGE;
    /**处于首页未成交界面广播*/
    public static String RESPONSE_HOME_REPLACE_PAGE;

    /**处于未成交界面广播---是否切完界面*/
    public static String NO_DEAL_REPLACE_PAGE;

    /**未登录成功，退出登录用户时，处于购买界面广播*/
    public static String LOGOUT_LOAD_DATA;
    /**登录成功后，退出登录用户时，处于我的界面广播*/
    public static String LOGOUT_MONEY_DATA;

    /**处于抢购界面广播*/
    public static String RAISE_DETAILS_BUY;

    /**处于交易界面*/
    public static String KEY_BOARD;
    /**交易界面价格键盘*/
    public static String KEY_BOARD_PRICE;

    /**交易买入卖出*/
    public static String TRADING_BUY_SELL;

    /**发送红包界面*/
    public static String SEND_RED_ENVELOPE;

    /**其他项目的编号*/
    public static String ORTHER_PROJECT_TYPE;

    /**点击了交易，传递的产品名称*/
    public static String TRADING_PRODUCT_NAME;

    /**点击了买入，传递的商品名称*/
    public static String BUY;
    /**点击了卖之,传递的商品名称*/
    public static String SELL;

    /**修改后退出登录*/
    public static String EXIT_LOGIN;

    /**交易详情-交易传递的参数*/
    public static String MARKET_DETAILS_GO_TRADING;
    public static String MARKET_DETAILS_GO_TRADING_DATA;

    /**关闭com.example.echartslibrary里面的action*/
    public static  String CLOSE_WEBCHART;

    /**更新持仓*/
    public static String LOGIN_POSITION_DATA;
    /** 修改交易密码*/
    public static String UPDATE_MONEY_PASSWORD;
    public static String UPDATE_MONEY_PASSWORD_TWE;

    /**交易界面下单之后刷新持仓列表*/
    public static String XIADAN_REFRESH_DATA_SELL;
    public static String XIADAN_REFRESH_DATA_buy;

    /**交易界面平仓之后刷新持仓列表*/
    public static  String CHICANG_DATA_LIST;

    /**下单成功之后刷新买入交易界面*/
    public static String REFRESH_USER_DATA;
    /**登录成功刷新持仓数据*/
    public static String REFRESH_USER_CHICANG;
    public static String LOGIN_SUCCESSFUL;
    /**我的界面-刷新更新交易密码的状态*/
    public static String UPDATE_WEDPASS_SET;

    /** 更新出入金结果*/
    public static String MONEY_RESULTS;

    /** app更新失败*/
    public static String UPDATE_FAIL;

    /** 根据BROADCAST前缀重置图片路径和广播action */
    public static void reset() {
        // String concatenation turns a null BROADCAST into the text "null", which gives
        // "null_image.jpg". With BROADCAST "abc" the path is the external storage root plus
        // "/abc_image.jpg". Each action below becomes "abc" followed directly by its suffix, with
        // no separator in between.
        SAVE_PATH_IMAGE = Environment.getExternalStorageDirectory().getAbsolutePath() + "/"+BROADCAST+"_image.jpg";
        LOAD_DATA_TRADING_BUY =  BROADCAST+"com.sportscard.trading.buy";
        RESPONSE_TEADING_REPLACE_PAGE =  BROADCAST+"com.sportscard.trading.change.page";
        RESPONSE_HOME_REPLACE_PAGE =  BROADCAST+"com.sportscard.home.change.page";
        NO_DEAL_REPLACE_PAGE =  BROADCAST+"com.sportscard.trading.nodeal.data";
        LOGOUT_LOAD_DATA =  BROADCAST+"com.sportscard.user_logout";
        // Same action string as LOGOUT_LOAD_DATA, so a receiver registered for either one also
        // receives broadcasts sent with the other.
        LOGOUT_MONEY_DATA =  BROADCAST+"com.sportscard.user_logout";
        RAISE_DETAILS_BUY =  BROADCAST+"com.sportscard.raise_details_buy";
        KEY_BOARD =  BROADCAST+"com.sportscard.key.board";
        KEY_BOARD_PRICE =  BROADCAST+"com.sportscard.key.board.pice";
        TRADING_BUY_SELL =  BROADCAST+"com.sportscard.trading.buy.sell";
        SEND_RED_ENVELOPE = BROADCAST+ "com.sportscard.send.redenvelope";
        ORTHER_PROJECT_TYPE = BROADCAST+"com.ybk.project_type";
        TRADING_PRODUCT_NAME =  BROADCAST+"com.trading.product_name";
        PRODUCT_NAME =  BROADCAST+"com.product_name";
        BUY =  BROADCAST+"com.trading.buy";
        SELL =  BROADCAST+"com.trading.sell";
        EXIT_LOGIN =  BROADCAST+"com.user.exit_login";
        MARKET_DETAILS_GO_TRADING =  BROADCAST+"com.market.trading";
        MARKET_DETAILS_GO_TRADING_DATA =  BROADCAST+"com.market.trading.data";
        CLOSE_WEBCHART =  BROADCAST+"com.close.webchart";
        LOGIN_POSITION_DATA =  BROADCAST+"com.uers.trading.data";
        UPDATE_MONEY_PASSWORD =  BROADCAST+"com.uers.money.password";
        UPDATE_MONEY_PASSWORD_TWE =  BROADCAST+"com.uers.money.password.twe";
        XIADAN_REFRESH_DATA_SELL =  BROADCAST+"com.trading.xiadan.chic";
        XIADAN_REFRESH_DATA_buy =  BROADCAST+"com.trading.xiadan.chic.buy";
        CHICANG_DATA_LIST =  BROADCAST+"com.refresh.chicang.data";
        REFRESH_USER_DATA =  BROADCAST+"com.refresh.user.data";
        REFRESH_USER_CHICANG =  BROADCAST+"com.refresh.user.chicang";
        LOGIN_SUCCESSFUL =  BROADCAST+"com.trading.login.successful";
        UPDATE_WEDPASS_SET = BROADCAST+"com.user.update.set";
        MONEY_RESULTS =  BROADCAST+"com.uers.in.out.money.results";
        UPDATE_FAIL = BROADCAST+"com.version.fail";

    }

}
