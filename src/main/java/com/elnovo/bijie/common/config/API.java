/*
 * Holds the server's endpoint paths as strings. Every path except APK_UPDATE is relative.
 * APK_UPDATE is built once, when API is first loaded, by prefixing APPConfig.SERVER_LOCATION, so a
 * later change to SERVER_LOCATION does not reach it. Except for SERVER_TIME, the fields are not
 * final and can be reassigned at run time. Several names share one path: RAISE_LIST,
 * PRODUCT_EARNINGS and INDEX_DETAILS_DATA; USER_ASSET and TRADING_POSITION; USER_RAISE and
 * BUY_RECORD. DEPTH_DATA copies LOAD_MARKET's value at load time, so reassigning LOAD_MARKET
 * afterwards leaves DEPTH_DATA unchanged.
 */
package com.elnovo.bijie.common.config;

/**
 * 接口地址
 *
 */
public class API {

    /**时间戳*/
    public static final String SERVER_TIME = "/exchange/public/serverTime";

    /** 聚合换成line chart*/
    public static String GET_WSS = "/exchange/public/wssUrl";
    /** 获取合约监控url地址*/
    public static String GET_USER_WSS = "/exchange/public/userUrl";
    /** 获取指数合约监控url地址*/
    public static String GET_INDEX_WSS = "/exchange/public/mktdataWssUrl";
    /** 发送监控时获取listenKey*/
    public static String GET_LISTEN_KET = "/exchange/private/startStream";

    /** 获取发送红包的网页地址*/
    public static String SEND_RED_PACKAGE_H5 = "/ybk_openRedEnvelopes.html?";

        /**加载所有报单的列表*/
    public static String RAISE_LIST = "/exchange/public/product";

    /** 商品详情*/
    public static String MARTET_DETAIL = "/product/getDescById.html?symbol=";

    /** 加载深度行情*/
    public static String LOAD_MARKET = "/api/v1/depth";

    /** 用户登录*/
    public static String USER_LOGIN = "/user/terminallogin.html";
    /** 用户详情*/
    public static String USER_DETAIL = "/user/basedetail.html";
    /** 发送验证验证码*/
    public static String SEND_CODE = "/user/sendMoibleRegisterVerifyCode.html";
    /** 检验验证码*/
    public static String CHECK_CODE = "/user/validateRegisterVerifyCode.html";
    /** 用户注册*/
    public static String USER_REGISTER = "/user/mobileRegister.html";
    /** 检验用户注册邀请码是否真实*/
    public static String GET_AGENTINFO = "/user/getAgentInfo.html";

    /** 获取所有合约*/
    public static String MARKET_LIST = "/project/getlist.html";

    /** 报单接口*/
    public static String PLACE_ORDER = "/exchange/private/order";

    /** 未成交*/
    public static String NO_DEAL = "/exchange/private/openOrders";

    /** 全部交易*/
    public static String TRADING_HISTORY = "/exchange/private/allOrders";

    /** 撤销合约的接口*/
    public static String CANCELL_AIONS = "/exchange/private/deleteOrder";
    /**用户账户详情*/
    public static String USER_MONEY = "/exchange/private/userMoney";

    /** 交易历史*/
    public static String USER_TRANES = "/exchange/private/userTrades";
    /**买入记录*/
    public static String USER_RAISE = "/project/getpurchaselist.html";
    /**修改登录密码*/
    public static String RESET_USER_PWD = "/user/mobileUpdateUserPwd.html";
    /**抢购详情*/
    public static String RAISE_DETAILS = "/project/getById.html";

    /**关注*/
    public static String ATTENTION = "/project/payAttention.html";
    /**取消关注*/
    public static String CANCEL_ATTENTION = "/project/payNoAttention.html";

    /**抢购*/
    public static String RAISE_BUY = "/project/purchase.html";

    /** 匹配手机号接口*/
    public static String CHECK_PHONE_NUMBER = "/user/validateMobileAtFindPass.html";

    /** 忘记密码时 发短信接口 */
    public static String FIND_PASSWORD_SEND_CODE = "/user/sendFindPassVerifyCode.html";

    /** 忘记密码时 更新登录密码接口*/
    public static String FIND_PASSWORD_UPDATE_PWD = "/user/mobileModifyPass.html";

    /** 获取用户金额*/
    public static String USER_ASSET = "/exchange/private/userAsset";

    /** 购买记录*/
    public static String BUY_RECORD = "/project/getpurchaselist.html";

    /** 市价交易时 返回的交易价格 */
    public static String PRODUCT_PRICE = "/exchange/public/short/price";

    /** 介绍页面*/
    public static String PROJECT_DESC = "/project/getDescById.html";

    /**退出登录*/
    public static String LOGIN_OUT = "/user/mobileLoginOut.html";

    /**验证Token有效性*/
    public static String CHECK_TOKEN = "/user/verifyToken.html";

    /**验证用户注册手机号唯一性*/
    public static String CHECK_PHONE_EXIT = "/user/validateMobile.html";

    /**查询用户代理佣金和注册的用户数*/
    public static String USER_COMMISSION = "/exchange/private/agent/commission";

    /**获取最大可购买份数*/
    public static String MAX_BUY_NUMBER = "/project/maxPurchase.html";

    /**合约协议*/
    public static String BUY_AGREEMENT = "/m-productAgreement.html";

    /**注册协议*/
    public static String REGITER_AGREEMENT = "/m-registerAgreement.html";

    /**合约协议*/
    public static String MANAGEMENT_AGREEMENT = "/m-productAgreement2.html";

    /**获取银行卡的bankNo*/
    public static  String BANK_NAME = "/bindCard/getOpenBankNo.html";

    /**绑定银行卡验证码*/
    public static String BANK_NAME_SEND_CODE = "/bindCard/sendVerifyCode.html";

    /** 发送绑定银行信息*/
    public static String SEND_BIND_BANK = "/bindCard/bindCard.html";

    /** 最新资讯详情*/
    public static String PRODUCT_NEWS_DETAILS = "/node/getNodeDetail.html";

    /** 最新资讯详情内容*/
    public static String PRODUCT_NEWS_DETAILS_WEBVIEW = "/node/getDetailById.html";

    /** 商品获利榜*/
    public static String PRODUCT_EARNINGS = "/exchange/public/product";

    /** 商品持仓量*/
    public static String TRADING_POSITION = "/exchange/private/userAsset";
    /**发送红包接口*/
    public static String SEND_REDPACKAGE = "/redPackage/create.html";

    /** 获取自己发送的红包*/
    public static String USER_SEND_REDPACKAGE = "/redPackage/getSendItemsByUserId.html";
    /**获取收到的红包*/
    public static String USER_GET_REDPACKAGE = "/redPackage/getReveiveItemsByUserId.html";
    /**获取发送红包的详情*/
    public static String USER_SEND_REDPACKAGE_DETAIL = "/redPackage/getSendItemDetail.html";

    /** 获取其他项目的详情列表*/
    public static String PROJECT_TYPE_LIST = "/product/getProductTypes.html";

    /** 说明分配列表*/
    public static String EXPLAIN_THE_DISTRIBUTION = "/project/getLotterylist.html";

    /**开盘和收盘内容*/
    public static String MOBILECHAER_VERTICAL = "/exchange/mobileChartVertical.html?symbol=";
    /**
     * This path ends in "symbol=", like MOBILECHAER_VERTICAL above and MARTET_DETAIL, so callers
     * append the symbol directly after it and nothing here encodes that value. SEND_RED_PACKAGE_H5
     * likewise ends in "?" so that a query string can follow it.
     */
    public static String MOBILECHAER_HORIZONTAIL = "/exchange/mobileChartHorizontal.html?symbol=";

    /** 风险提示*/
    public static String RISK_AGREEMENT = "/m-riskAgreement.html";
    /** 市场规则*/
    public static String MARKET_AGREEMENT = "/m-marketAgreement.html";

    /** 快捷支付协议*/
    public static String PAY_AGREEMENT = "/m-fastChargeAgreement.html";
    /** 绑定银行卡协议*/
    public static String BAN_CARD_AGREEMENT = "/m-bindCardAgreement.html";
    /**充值接口*/
    public static String IN_MONEY = "/charge/saveChargeFromBankCardOrEAccount.html";

    /** 提现接口*/
    public static String OUT_MONEY = "/withdraw/withdraw.html";

    /** 设置支付密码接口*/
    public static String CHECKSETPAYPWD = "/user/checkSetPayPwd.html";
    /**
     * SETPAYPWD and CHECKSETPAYPWD are separate /user/ paths, distinct from UPDATEPAYPWD and
     * REASET_PAY_PASSWORD below, so swapping one name for another sends the request to a different
     * endpoint.
     */
    public static String SETPAYPWD = "/user/setPayPwd.html";

    /** 修改交易密码*/
    public static String UPDATEPAYPWD = "/user/mobileUpdatePayPwd.html";

    /** 重置交易密码*/
    public static String REASET_PAY_PASSWORD = "/user/resetPaymentPassword.html";

    /** 判断当天是否已签过*/
    public static String SIGN_IN = "/sign/isSignOn.html";

    /** 出入金明细*/
    public static String IN_OUT_MONEY_DETAILS = "/user/getMoneyLog.html";

    /** 检测版本接口*/
    public static String APK_UPDATE = APPConfig.SERVER_LOCATION+"/telephone/getAndroidVersion.html";

    /** 活动H5*/
    public static String EVENT_HTML5 = "/shq-m-activity.html";

    /**我的奖励*/
    public static String MY_REWARD = "/bizevents/quotas.html";
    /**我的邀请*/
    public static String MY_INVITAION = "/bizevents/invites.html";

    /** 资金账户余额*/
    public static String E_ACCOUNT_MONEY = "/user/getEAccountBalance.html";

    /**意见反馈*/
    public static String FEEDBACK = "/user/sendAdvice.html";

    /** 交易Portfolios*/
    public static String Portfolios = "/exchange/private/portfolios";

    /** 添加交易Portfolios*/
    public static String AddPortfolios = "/exchange/private/addPortfolio";

    /**删除交易Portfolios*/
    public static String DeletePortfolios = "/exchange/private/deletePortfolio";

    /**初始化开始数据*/
    public static String START_DATA = "/banner/getBannerByCode.html";

    /** 快照接口*/
    public static String SNAP_SHOT = "/exchange/public/productSnapshot";
    /**
     * The index variants use their own paths beside the product ones: SNAP_SHOT_INDEX beside
     * SNAP_SHOT, LAST_OPEN_TIME_INDEX beside LAST_OPEN_TIME, KLINE_INDEX beside KLINE and
     * GET_INDEX_WSS beside GET_WSS. LAST_OPEN_TIME holds the same path as GET_AGGTRADE_START_TIME
     * further down.
     */
    public static String SNAP_SHOT_INDEX = "/exchange/public/indexSnapshot";

    /** 商品合约op，cl*/
    public static String LAST_OPEN_TIME = "/exchange/public/lastOpenTime";

    /**指数合约op,cl*/
    public static String LAST_OPEN_TIME_INDEX = "/exchange/public/lastIndexOpenTime";

    /** k线数据*/
    public static String KLINE = "/api/v1/klines";
    /**
     * KLINE and KLINE_INDEX sit under /api/v1, as do LOAD_MARKET and AGG_TRADE_DATA, while the
     * snapshot and open-time paths sit under /exchange/public. AGG_TRADE_DATA and
     * MINUTE_DETAILS_DATA below hold the same path. DEPTH_DATA_SNAPSHOW is a different path from
     * DEPTH_DATA.
     */
    public static String KLINE_INDEX = "/api/v1/indexKlines";

    /** 深度数据*/
    public static String DEPTH_DATA = API.LOAD_MARKET;
    /** 成交量数据，更新分时图*/
    public static  String AGG_TRADE_DATA = "/api/v1/aggTrades";
   /** 商品为了更新服务器更新开盘收盘的*/
    public static  String GET_AGGTRADE_START_TIME = "/exchange/public/lastOpenTime";
    /** 为了检测数据完整性*/
    public static String DEPTH_DATA_SNAPSHOW = "/exchange/public/depthSnapshot";

    /** 获取分时图数据*/
    public static  String MINUTE_DETAILS_DATA = "/api/v1/aggTrades";

    /** 自动更新返回websocketUrl*/
    public static String GET_DEPTH_WS_URL = "/exchange/public/wssUrl";
    /**
     * INDEX_WS_URL holds the same path as GET_WSS and GET_DEPTH_WS_URL, not the one in
     * GET_INDEX_WSS. The distinct socket-address paths are GET_USER_WSS, GET_INDEX_WSS and
     * GET_KLINE_WS_URL.
     */
    public static String INDEX_WS_URL = "/exchange/public/wssUrl";

    /** k线返回websocketUrl*/
    public static String GET_KLINE_WS_URL = "/exchange/public/klineUrl";

    /**指数商品详情*/
    public static String INDEX_DETAILS_DATA = "/exchange/public/product";

    /**指数组成的商品列表*/
    public static String INDEX_COMPOSITION_DETAILS_DATA = "/exchange/public/getSymbolByIndexId";

}
