/*
 * Shows the logged-in user's cash figures, position value and total profit, lets the user mask or
 * unmask those figures, and sends taps on its rows to other screens, to the login screen when no
 * token is stored. initData starts a money request, whose success then requests positions, and a
 * separate profile request, whose success reaches setCardpup through mHandler to build the bank
 * popup and render. Static max, ccprice, sumyk and isShow hold the latest totals and the mask
 * choice, so Show, onResume and the mask toggle can redraw without a new request. Three broadcast
 * receivers, registered in onCreateView and unregistered in onDestroyView, clear or reload the
 * data.
 */
package com.elnovo.bijie.user.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.elnovo.bijie.R;
import com.elnovo.bijie.common.BaseApplication;
import com.elnovo.bijie.common.config.API;
import com.elnovo.bijie.common.config.APPConfig;
import com.elnovo.bijie.common.config.SharedPreferencesManager;
import com.elnovo.bijie.common.config.VersionConfig;
import com.elnovo.bijie.common.tools.StringUtil;
import com.elnovo.bijie.common.utils.OnClickUtils;
import com.elnovo.bijie.common.utils.ToastManager;
import com.elnovo.bijie.common.utils.XHttp;
import com.elnovo.bijie.common.view.RiseNumberUtils;
import com.elnovo.bijie.trading.model.Position;
import com.elnovo.bijie.user.model.UserInformation;
import com.elnovo.bijie.user.model.UserMoney;
import com.elnovo.bijie.user.view.KeepScrollView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户主页
 */

public class FragmentUser extends Fragment implements View.OnClickListener {

    private View view;
    private Typeface typeFace;
    /**
     * Figure views written by loadUserMoney, UserAsset, Show and the mask toggle: max_money shows
     * max + ccprice, sum_money freeze + free + withdrawing + locked, min_money free, kequ_money a
     * withdrawable amount, ccprices the position value and sum_yinkui the sum of value minus cost.
     */
    private TextView min_money, in_money, out_money, sum_money, max_money, kequ_money, ccprices, sum_yinkui, userid, tuiguang;
    private LinearLayout show_bank, position_market_value, jinjiren_tixi;
    /**
     * Besides being click targets, popup_layout is the anchor the bank popup drops below, and it
     * is visible only while a token is stored.
     */
    private RelativeLayout lswt, my_raise, my_verfication, ph, zq, relative_hongbao, yinchang, set_but, popup_layout, relative_in_1, relative_in_2, relative_in_3,
            trading_detail, mEventRelativeLayout;
    /**
     * xl switches between the up and down arrow drawables as the bank popup opens and closes;
     * yinchang_img shows the open or closed icon for the current isShow.
     */
    private ImageView xl, yinchang_img;
    /**
     * Profile parsed from the USER_DETAIL response: null until that response arrives and again
     * after LoadDataReceiveBroadCast clears it, which is why the verification and money-in/out
     * paths check it for null first.
     */
    private UserInformation information;
    private KeepScrollView mScrollView;
    private List<Position> positionList;
    /**
     * max is the cash total from the last money response, ccprice the summed quantity times price
     * over positions, sumyk that value minus cost; being static they outlive this fragment
     * instance and are what Show and the toggle redraw from.
     */
    public static double max = 0, ccprice, sumyk;
    /**
     * 1 shows the figures, 0 masks them as "****"; static, so the choice carries over to a new
     * instance of this fragment in the same process.
     */
    private static int isShow = 1;
    /**
     * The three receivers are registered on the activity in onCreateView and must be unregistered
     * from it in onDestroyView, one for one.
     */
    private LoadDataReceiveBroadCast mLoadDataReceiveBroadCast;
    private LoadMoneyReceiveBroadCast mLoadMoneyReceiveBroadCast;
    private RefreshUserBroadCast mRefreshUserBroadCast;
    private XHttp xHttp;
    /**
     * Built by setCardpup from the profile; null until the first profile response, and the
     * show_bank tap checks for that.
     */
    private UserBankDetailPopupwindow mUserBankDetailPopupwindow;
    private TextView name;
    /**
     * Bank popup toggle: 0 closed, 1 open; the popup's dismiss listener sets it back to 0, so
     * whatever dismisses the popup keeps the next tap opening it.
     */
    private int state = 0;
    /**
     * Divider shown and hidden together with the event row in renRenTuiGuang.
     */
    private View line2;

    /**
     * Inflates without attaching (the fragment manager adds the view), loads the DIN font, binds
     * views, then registers the receivers on the activity so broadcasts can update this view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_user, container, false);
        //解析字体
        typeFace = Typeface.createFromAsset(getActivity().getAssets(), "fonts/DIN1451.ttf");

        xHttp = new XHttp(getActivity());
        // Views must be bound before any receiver is registered, because each receiver writes
        // straight into them.
        initView();
        mLoadDataReceiveBroadCast = new LoadDataReceiveBroadCast();
        mLoadMoneyReceiveBroadCast = new LoadMoneyReceiveBroadCast();
        mRefreshUserBroadCast = new RefreshUserBroadCast();
        // LOGOUT_LOAD_DATA zeroes the figures, LOGOUT_MONEY_DATA reloads them, REFRESH_USER_DATA
        // reloads and redraws at once from cached values.
        getActivity().registerReceiver(mLoadDataReceiveBroadCast, new IntentFilter(APPConfig.LOGOUT_LOAD_DATA));
        getActivity().registerReceiver(mLoadMoneyReceiveBroadCast, new IntentFilter(APPConfig.LOGOUT_MONEY_DATA));
        getActivity().registerReceiver(mRefreshUserBroadCast, new IntentFilter(APPConfig.REFRESH_USER_DATA));

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering a receiver that is not registered throws IllegalArgumentException, so
        // these three calls must change in step with the registrations in onCreateView.
        getActivity().unregisterReceiver(mLoadDataReceiveBroadCast);
        getActivity().unregisterReceiver(mLoadMoneyReceiveBroadCast);
        getActivity().unregisterReceiver(mRefreshUserBroadCast);
    }

    /**
     * Looks up every widget from the inflated root, routes all row taps to onClick in this class,
     * and sets the initial anchor visibility and figure font.
     */
    private void initView() {
        line2 = view.findViewById(R.id.line2);

        in_money = (TextView) view.findViewById(R.id.in_money);
        kequ_money = (TextView) view.findViewById(R.id.kequ_money);
        min_money = (TextView) view.findViewById(R.id.min_money);
        mScrollView = (KeepScrollView) view.findViewById(R.id.mScrollView);
        out_money = (TextView) view.findViewById(R.id.out_money);
        show_bank = (LinearLayout) view.findViewById(R.id.show_bank);
        position_market_value = (LinearLayout) view.findViewById(R.id.position_market_value);
        jinjiren_tixi = (LinearLayout) view.findViewById(R.id.jinjiren_tixi);
        yinchang = (RelativeLayout) view.findViewById(R.id.yinchang);
        xl = (ImageView) view.findViewById(R.id.xl);
        yinchang_img = (ImageView) view.findViewById(R.id.yinchang_img);
        userid = (TextView) view.findViewById(R.id.userid);
        sum_yinkui = (TextView) view.findViewById(R.id.sum_yinkui);
        ccprices = (TextView) view.findViewById(R.id.ccprice);
        max_money = (TextView) view.findViewById(R.id.max_money);
        name = (TextView) view.findViewById(R.id.name);
        set_but = (RelativeLayout) view.findViewById(R.id.set_but);
        popup_layout = (RelativeLayout) view.findViewById(R.id.popup_layout);
        ph = (RelativeLayout) view.findViewById(R.id.ph);
        zq = (RelativeLayout) view.findViewById(R.id.zq);
        sum_money = (TextView) view.findViewById(R.id.sum_money);
        my_raise = (RelativeLayout) view.findViewById(R.id.my_raise);
        trading_detail = (RelativeLayout) view.findViewById(R.id.trading_detail);
        my_verfication = (RelativeLayout) view.findViewById(R.id.my_verfication);
        relative_hongbao = (RelativeLayout) view.findViewById(R.id.relative_hongbao);
        relative_in_1 = (RelativeLayout) view.findViewById(R.id.relative_in_1);
        relative_in_2 = (RelativeLayout) view.findViewById(R.id.relative_in_2);
        relative_in_3 = (RelativeLayout) view.findViewById(R.id.relative_in_3);
        mEventRelativeLayout = (RelativeLayout) view.findViewById(R.id.rl_event);
        lswt = (RelativeLayout) view.findViewById(R.id.lswt);
        tuiguang = (TextView) view.findViewById(R.id.tuiguang);

        // Each view given this listener has its own case in onClick; a new target needs one too,
        // or onClick would reach startActivity with a null intent.
        my_raise.setOnClickListener(this);
        trading_detail.setOnClickListener(this);
        my_verfication.setOnClickListener(this);
        set_but.setOnClickListener(this);
        out_money.setOnClickListener(this);
        in_money.setOnClickListener(this);
        show_bank.setOnClickListener(this);
        lswt.setOnClickListener(this);
        relative_hongbao.setOnClickListener(this);
        yinchang.setOnClickListener(this);
        ph.setOnClickListener(this);
        position_market_value.setOnClickListener(this);
        zq.setOnClickListener(this);
        relative_in_1.setOnClickListener(this);
        relative_in_2.setOnClickListener(this);
        relative_in_3.setOnClickListener(this);
        mEventRelativeLayout.setOnClickListener(this);

        // Same token check as RefreshUserBroadCast, so the bank popup anchor is only shown to a
        // logged-in user.
        if (StringUtil.isEmpty(SharedPreferencesManager.getTOKEN())) {
            popup_layout.setVisibility(View.GONE);
        } else {
            popup_layout.setVisibility(View.VISIBLE);
        }

        // Only the numeric views get the DIN font; name and tuiguang keep the layout's font.
        max_money.setTypeface(typeFace);
        sum_money.setTypeface(typeFace);
        min_money.setTypeface(typeFace);
        kequ_money.setTypeface(typeFace);
        sum_yinkui.setTypeface(typeFace);
        ccprices.setTypeface(typeFace);
        userid.setTypeface(typeFace);
    }

    /**
     * Starts two independent requests; the money chain (money, then positions) and the profile
     * chain (profile, then popup and Show) can complete in either order.
     */
    public void initData() {
        loadUserMoney();
        getAlreadyBinding();
    }

    /**
     * Does nothing without a token. The stored id and name are shown before the request, so they
     * appear even if it fails; the response is parsed into UserMoney and kept in BaseApplication
     * for Show and the toggle to reuse.
     */
    private void loadUserMoney() {
        if (StringUtil.isNotEmpty(SharedPreferencesManager.getTOKEN())) {
            String id = SharedPreferencesManager.getUserId();
            if (StringUtil.isNotEmpty(id)) {
                userid.setText(id);
            }
            name.setText(SharedPreferencesManager.getNAME());
            RequestParams rp = new RequestParams();
            rp.addQueryStringParameter("userId", SharedPreferencesManager.getUserId());
            rp.addQueryStringParameter("token", SharedPreferencesManager.getTOKEN());
            xHttp.post(API.USER_MONEY, rp, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    Log.e("获取用户金额", responseInfo.result);
                    UserMoney mUserMoney = JSON.parseObject(responseInfo.result, UserMoney.class);
                    BaseApplication.setUserMoney(mUserMoney);
                    // 资金=free（可用资金）+freeze（冻结的）+withdrawing+locked（锁仓）
                    Double sum = Double.parseDouble(BaseApplication.getUserMoney().getFreeze())
                            + Double.parseDouble(BaseApplication.getUserMoney().getFree())
                            + Double.parseDouble(BaseApplication.getUserMoney().getWithdrawing())
                            + Double.parseDouble(BaseApplication.getUserMoney().getLocked());
                    // Double.parseDouble throws on a null or non-numeric field and nothing in this
                    // callback catches it, so a bad field stops the rest of onSuccess, including
                    // the UserAsset request.
                    double free = Double.parseDouble(mUserMoney.getFree());
                    double freeze = Double.parseDouble(mUserMoney.getFreeze());
                    double locked = Double.parseDouble(mUserMoney.getLocked());
                    double withdrawable = Double.parseDouble(mUserMoney.getWithdrawable());//提现金额
                    double withdrawing = Double.parseDouble(mUserMoney.getWithdrawing());
                    Double.parseDouble(mUserMoney.getWithdrawFreeze());
                    // When hidden, all six figures are masked, including the three that UserAsset
                    // fills later.
                    if (isShow == 1) {
                        // Only the three cash figures are filled here; max_money, ccprices and
                        // sum_yinkui wait for UserAsset because they need the position value.
                        // kequ_money shows withdrawable as sent, while Show and the toggle show
                        // the smaller of free and withdrawable.
                        min_money.setText(RiseNumberUtils.format("0.00").format(Double.parseDouble(BaseApplication.getUserMoney().getFree())));
                        sum_money.setText(RiseNumberUtils.format("0.00").format(sum));
                        kequ_money.setText(RiseNumberUtils.format("0.00").format(withdrawable));
                    } else {
                        max_money.setText("****");
                        sum_money.setText("****");
                        min_money.setText("****");
                        kequ_money.setText("****");
                        ccprices.setText("****");
                        sum_yinkui.setText("****");
                    }
                    // max equals sum above: free 100, freeze 20, locked 30, withdrawing 10 gives
                    // 160 for both, and max_money later shows 160 + ccprice.
                    max = 0.0;
                    max = free + freeze + locked + withdrawing;
                    // Positions are requested only after max is set, so UserAsset's max + ccprice
                    // uses this response's cash total.
                    UserAsset();
                }
                // On failure the figures keep their previous text and no positions request is
                // made.
                @Override
                public void onFailure(HttpException e, String s) {
                }
            });
        }
    }
    /*
    * 用户持仓
    */
    public double UserAsset() {
        // Posts userId and token to USER_ASSET and returns 0.0 at once; the real results arrive
        // later in static ccprice and sumyk and the three position-based views. Each position's
        // quantity is free + locked + freeze + withdrawing; e.g. 10 at price 2.5 with cost 20 adds
        // 25 to ccprice and 5 to sumyk, and 4 with no price and cost 8 adds 0 and -8, giving 25
        // and -3.
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("userId", SharedPreferencesManager.getUserId());
        params.addQueryStringParameter("token", SharedPreferencesManager.getTOKEN());
        xHttp.post(API.USER_ASSET, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.d("用户持仓:", responseInfo.result);
                try {
                    // ccprice is zeroed before parsing and sumyk after it, so if parseArray
                    // throws, ccprice is left at 0 while sumyk keeps its earlier value.
                    ccprice = 0.0;
                        positionList = JSON.parseArray(responseInfo.result, Position.class);
                        sumyk = 0;
                        // A null or empty list leaves both totals at 0.
                        if (positionList != null && positionList.size() > 0) {
                            for (Position mPosition : positionList) {
                                double price=0.0;
                                // A missing price counts as 0, so such a position only subtracts
                                // its cost; the other fields are not null-checked, and a null one
                                // throws into the catch below with the totals half summed and no
                                // view updated.
                                if (mPosition.getPrice()!=null){
                                     price = Double.parseDouble(mPosition.getPrice());
                                }
                                double free = Double.parseDouble(mPosition.getFree());
                                double locked = Double.parseDouble(mPosition.getLocked());
                                double freeze = Double.parseDouble(mPosition.getFreeze());
                                double withdrawing = Double.parseDouble(mPosition.getWithdrawing());
                                double cost = Double.parseDouble(mPosition.getCost());

                                ccprice = ccprice + ((free + locked + freeze + withdrawing) * price);
                                sumyk = sumyk + ((((free + locked + freeze + withdrawing) * price) - cost));
                            }
                        }
                    // Masking here covers all six figures, the same as the hidden branch in
                    // loadUserMoney.
                    if (isShow == 1) {
                        max_money.setText(RiseNumberUtils.format("0.00").format(max + ccprice));
                        ccprices.setText(RiseNumberUtils.format("0.00").format(ccprice));
                        sum_yinkui.setText(RiseNumberUtils.format("0.00").format(sumyk));
                    } else {
                        max_money.setText("****");
                        sum_money.setText("****");
                        min_money.setText("****");
                        kequ_money.setText("****");
                        ccprices.setText("****");
                        sum_yinkui.setText("****");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(HttpException e, String s) {
                // Only logged; ccprice and sumyk keep the values from the last successful
                // response.
                Log.d("用户持仓:","错误");
            }
        });
        return 0.0;
    }

    /**
     * With no active network every tap, including the mask toggle and settings, only shows a
     * toast. Otherwise each case either sets intent for the single startActivity at the end or
     * handles the tap itself and returns; most rows send a user without a token to LoginActivity.
     */
    @Override
    public void onClick(View v) {
        // getActiveNetworkInfo returns null when there is no default network, which is the only
        // condition checked here.
        ConnectivityManager mConnectivityManager = (ConnectivityManager) getActivity().getSystemService(getActivity().CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
        if (mNetworkInfo == null) {
            ToastManager.show(getActivity(), "检测到网络连接断开,请检查网络");
        } else {
            Intent intent = null;
            switch (v.getId()) {
                case R.id.position_market_value:
                    if (StringUtil.isEmpty(SharedPreferencesManager.getTOKEN())) {
                        intent = new Intent(getActivity(), LoginActivity.class);
                    } else {
                        intent = new Intent(getActivity(), UserTradingPositionActivity.class);
                    }
                    break;
                case R.id.trading_detail:
                    if (StringUtil.isEmpty(SharedPreferencesManager.getTOKEN())) {
                        intent = new Intent(getActivity(), LoginActivity.class);
                    } else {
                        intent = new Intent(getActivity(), TransactionDetailsActivity.class);
                    }
                    break;
                case R.id.show_bank:
                    if (StringUtil.isEmpty(SharedPreferencesManager.getTOKEN())) {
                        intent = new Intent(getActivity(), LoginActivity.class);
                    } else {
                        // state 0 opens the bank popup and sets 1. state 1 closes it and sets 0.
                        // The popup only exists after the profile response has reached setCardpup;
                        // before that the tap does nothing.
                        if (mUserBankDetailPopupwindow == null) {
                            return;
                        }
                        if (state == 0) {
                            state = 1;
                        } else {
                            state = 0;
                            xl.setBackgroundResource(R.drawable.white_down);
                            mUserBankDetailPopupwindow.dismiss();
                            return;
                        }
                        // Opens the popup just below the anchor row and flips the arrow up; the
                        // return skips the startActivity below.
                        mUserBankDetailPopupwindow.showAsDropDown(popup_layout);

                        xl.setBackgroundResource(R.drawable.white_up);
                        return;
                    }
                    break;
                case R.id.set_but:
                    intent = new Intent(getActivity(), SettingActivity.class);
                    break;
                // Toggles the mask. Unmasking redraws all six figures from the stored UserMoney
                // and static max, ccprice and sumyk without a new request; masking writes "****"
                // to each. Both set yinchang_img and isShow.
                case R.id.yinchang:
                    if (isShow == 0) {
                        yinchang_img.setBackgroundResource(R.drawable.open_money);
                        max_money.setText(RiseNumberUtils.format("0.00").format(max + ccprice));
                        Double sum = Double.parseDouble(BaseApplication.getUserMoney().getFreeze())
                                + Double.parseDouble(BaseApplication.getUserMoney().getFree())
                                + Double.parseDouble(BaseApplication.getUserMoney().getWithdrawing())
                                + Double.parseDouble(BaseApplication.getUserMoney().getLocked());
                        sum_money.setText(RiseNumberUtils.format("0.00").format(sum));
                        min_money.setText(RiseNumberUtils.format("0.00").format(Double.parseDouble(BaseApplication.getUserMoney().getFree())));
                        sum_yinkui.setText(RiseNumberUtils.format("0.00").format(sumyk));

                        double free = Double.parseDouble(BaseApplication.getUserMoney().getFree());
                        double withdrawable = Double.parseDouble(BaseApplication.getUserMoney().getWithdrawable());//提现金额

                        // Shows the smaller of the two: free 50 with withdrawable 80 shows 50,
                        // free 120 with withdrawable 80 shows 80.
                        if (free < withdrawable) {
                            kequ_money.setText(RiseNumberUtils.format("0.00").format(free));
                        } else {
                            kequ_money.setText(RiseNumberUtils.format("0.00").format(withdrawable));
                        }

                        ccprices.setText(RiseNumberUtils.format("0.00").format(ccprice));
                        isShow = 1;
                    } else {
                        yinchang_img.setBackgroundResource(R.drawable.coles_money);
                        max_money.setText("****");
                        sum_money.setText("****");
                        min_money.setText("****");
                        kequ_money.setText("****");
                        ccprices.setText("****");
                        sum_yinkui.setText("****");
                        isShow = 0;
                    }
                    Log.d("SharedPreferences", isShow + "--");
                    // The toggle opens no screen, so it returns before startActivity.
                    return;
                // The three rows open the same screen with no extras, so it cannot tell which row
                // was tapped.
                case R.id.relative_in_1:
                    if (StringUtil.isEmpty(SharedPreferencesManager.getTOKEN())) {
                        intent = new Intent(getActivity(), LoginActivity.class);
                    } else {
                        intent = new Intent(getActivity(), InAndOutDetailsActivity.class);
                    }
                    break;
                case R.id.relative_in_2:
                    if (StringUtil.isEmpty(SharedPreferencesManager.getTOKEN())) {
                        intent = new Intent(getActivity(), LoginActivity.class);
                    } else {
                        intent = new Intent(getActivity(), InAndOutDetailsActivity.class);
                    }
                    break;
                case R.id.relative_in_3:
                    if (StringUtil.isEmpty(SharedPreferencesManager.getTOKEN())) {
                        intent = new Intent(getActivity(), LoginActivity.class);
                    } else {
                        intent = new Intent(getActivity(), InAndOutDetailsActivity.class);
                    }
                    break;
                // "0" is money in and "1" money out; getSignInData checks with the server and the
                // profile before opening either screen, so this case returns instead of using
                // intent.
                case R.id.in_money:
                    if (StringUtil.isEmpty(SharedPreferencesManager.getTOKEN())) {
                        intent = new Intent(getActivity(), LoginActivity.class);
                    } else {
                        getSignInData("0");
                        return;
                    }
                    break;
                case R.id.out_money:
                    if (StringUtil.isEmpty(SharedPreferencesManager.getTOKEN())) {
                        intent = new Intent(getActivity(), LoginActivity.class);
                    } else {
                        getSignInData("1");
                        return;
                    }
                    break;
                case R.id.lswt:
                    if (StringUtil.isEmpty(SharedPreferencesManager.getTOKEN())) {
                        intent = new Intent(getActivity(), LoginActivity.class);
                    } else {
                        intent = new Intent(getActivity(), HistoricalCommissionActivity.class);
                    }
                    break;
                case R.id.my_raise:
                    if (StringUtil.isEmpty(SharedPreferencesManager.getTOKEN())) {
                        intent = new Intent(getActivity(), LoginActivity.class);
                    } else {
                        intent = new Intent(getActivity(), UserRaiseRecordActivity.class);
                    }
                    break;
                case R.id.ph:  //配售查询
                    if (StringUtil.isEmpty(SharedPreferencesManager.getTOKEN())) {
                        intent = new Intent(getActivity(), LoginActivity.class);
                    } else {
                        intent = new Intent(getActivity(), UserDistributionActivity.class);
                    }
                    break;
                case R.id.zq: //中签查询
                    if (StringUtil.isEmpty(SharedPreferencesManager.getTOKEN())) {
                        intent = new Intent(getActivity(), LoginActivity.class);
                    } else {
                        intent = new Intent(getActivity(), UserLuckyQueryActivity.class);
                    }
                    break;
                case R.id.relative_hongbao:  //发红包
                    if (StringUtil.isEmpty(SharedPreferencesManager.getTOKEN())) {
                        intent = new Intent(getActivity(), LoginActivity.class);
                    } else {
                        intent = new Intent(getActivity(), SendRedEnvelopeActivity.class);
                    }
                    break;
                case R.id.my_verfication:
                    // Without a profile (logged out, or its response not in yet) there is nothing to
                    // check: a logged-out user goes to login, otherwise the tap does nothing.
                    if (information == null) {
                        if (StringUtil.isEmpty(SharedPreferencesManager.getTOKEN())) {
                            startActivity(new Intent(getActivity(), LoginActivity.class));
                        }
                        return;
                    }
                    // A pending card binding ("1") blocks the screen with a centred toast.
                    if ("1".equals(information.getPreBindCard())) {
                        Toast toast = Toast.makeText(getActivity(), "您的绑卡请求正在审核中，请耐心等待。", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        return;
                    }
                    // No bank name means dialog variant 1, whose button opens
                    // BindingBankHomeActivity.
                    if (StringUtil.isEmpty(information.getBankName())) {
                        showExitGameAlert(1);
                        return;
                    } else {
                        if (StringUtil.isEmpty(SharedPreferencesManager.getTOKEN())) {
                            intent = new Intent(getActivity(), LoginActivity.class);
                        } else {
                            // information goes in as an extra, so UserInformation has to remain
                            // Serializable or Parcelable for this putExtra to compile.
                            intent = new Intent(getActivity(), VerificationCodeActivity.class);
                            intent.putExtra("information", information);
                        }
                    }
                    break;
                // The event row opens without a token check; whether it is visible at all is
                // decided in renRenTuiGuang.
                case R.id.rl_event:
                    intent = new Intent(getActivity(), EventActivity.class);
                    break;
            }
            // Reached by every case that breaks out of the switch; each of them has set intent
            // above.
            startActivity(intent);
        }
    }

    /**
     * Shared by the off-hours messages in getSignInData: created on first use and reused, so
     * repeated taps replace one toast rather than queueing several.
     */
    Toast mToast;

    private void showExitNoMoney() {
        final AlertDialog dlg = new AlertDialog.Builder(getActivity()).create();
        // show() comes before setContentView because the dialog installs its own layout when first
        // shown, which would replace content set earlier.
        dlg.show();
        Window window = dlg.getWindow();

        window.setContentView(R.layout.dialog_no_money);
        Button ok = (Button) window.findViewById(R.id.btn_ok);

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.cancel();
            }
        });
    }

    /**
     * 出入金前的提示弹窗：0 设置资金密码，其他 实名认证
     *
     * @param i
     */
    private void showExitGameAlert(int i) {
        // The same i chooses both the text and icon and the screen the confirm button opens;
        // callers pass 0 when no fund password is set and 1 when no bank name is set. Cancel only
        // closes the dialog.
        final AlertDialog dlg = new AlertDialog.Builder(getActivity()).create();
        dlg.show();
        Window window = dlg.getWindow();

        window.setContentView(R.layout.dialog_in_out_money);
        TextView ok = (TextView) window.findViewById(R.id.btn_ok);
        TextView cancel = (TextView) window.findViewById(R.id.btn_cancel);
        TextView inout_minxi = (TextView) window.findViewById(R.id.inout_minxi);
        ImageView imgae_inout = (ImageView) window.findViewById(R.id.imgae_inout);
        if (i == 0) {
            ok.setText("立即设置");
            inout_minxi.setText("您还没设置资金密码");
            imgae_inout.setImageResource(R.drawable.s_mine_password);
        } else {
            ok.setText("立即认证");
            inout_minxi.setText("您还没实名认证");
            imgae_inout.setImageResource(R.drawable.s_mine_popupunauthorized);
        }

        // Confirm starts the chosen screen, then closes the dialog.
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                if (i == 0) {
                    intent = new Intent(getActivity(), PaymentPasswordActivity.class);
                    intent.putExtra("type", "0");
                } else {
                    intent = new Intent(getActivity(), BindingBankHomeActivity.class);
                }
                startActivity(intent);
                dlg.cancel();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.cancel();
            }
        });


    }

    public class LoadDataReceiveBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Zeroes the figures even when they are masked and drops the profile. Static max,
            // ccprice, sumyk and the stored UserMoney are left as they are, so a later Show
            // renders them again.
            min_money.setText("0.00");
            sum_money.setText("0.00");
            max_money.setText("0.00");
            ccprices.setText("0.00");
            kequ_money.setText("0.00");
            sum_yinkui.setText("0.00");
            userid.setText("");
            // Without a profile, the verification row sends a logged-out user to login and money
            // in/out stop after the server check.
            information = null;
        }
    }

    public class LoadMoneyReceiveBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reloads money, positions and profile through the same path as onCreateView's
            // callers.
            initData();
        }
    }

    public class RefreshUserBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // initData only starts requests; the lines after it redraw right away from cached
            // values, and the responses redraw again later.
            initData();
            //加载个人信息
            if (StringUtil.isEmpty(SharedPreferencesManager.getTOKEN())) {
                popup_layout.setVisibility(View.GONE);
            } else {
                popup_layout.setVisibility(View.VISIBLE);
            }
            Show();
        }
    }


    /**
     * Guarded on the stored user id rather than the token. On success the profile is kept in
     * information, copied field by field into SharedPreferences, and message 528 hands off to
     * setCardpup through mHandler.
     */
    private void getAlreadyBinding() {
        if (StringUtil.isNotEmpty(SharedPreferencesManager.getUserId())) {
            RequestParams rp = new RequestParams();
            rp.addQueryStringParameter("userId", SharedPreferencesManager.getUserId());
            rp.addQueryStringParameter("token", SharedPreferencesManager.getTOKEN());
            xHttp.post(API.USER_DETAIL, rp, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    Log.e("用户基本信息", responseInfo.result);
                    information = JSON.parseObject(responseInfo.result, UserInformation.class);
                    // The name stored here is what loadUserMoney and setCardpup display.
                    SharedPreferencesManager.setNAME(information.getRealName());
                    SharedPreferencesManager.setBankNo(information.getBankNo());
                    SharedPreferencesManager.setCITY(information.getCity());
                    SharedPreferencesManager.setCreateTime(information.getCreateTime());
                    SharedPreferencesManager.setEMAIL(information.getEmail());
                    SharedPreferencesManager.setLoginInfo(information.getLoginInfo());
                    SharedPreferencesManager.setLoginIp(information.getLoginIp());
                    SharedPreferencesManager.setLoginTime(information.getLoginTime());
                    SharedPreferencesManager.setMOBLIE(information.getMobile());
                    SharedPreferencesManager.setSEX(information.getSex());
                    // 528 is the only message mHandler acts on.
                    mHandler.sendEmptyMessage(528);
                }

                @Override
                public void onFailure(HttpException e, String s) {
                }
            });
        }
    }

    /**
     * 签到
     */
    private void getSignInData(final String state) {
        // Does nothing without a stored user id. Posts to SIGN_IN without parameters; a "msg" of
        // "1" continues, anything else shows an off-hours toast for the direction. Then, in order:
        // token, profile present, client kind "0" blocked, pending binding, bank name, fund
        // password, and only then the screen opens. E.g. state "1" with all checks passing opens
        // FillingMoneyActivity carrying state and information.
        if (StringUtil.isNotEmpty(SharedPreferencesManager.getUserId())) {
            xHttp.post(API.SIGN_IN, null, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    Log.d("签到", responseInfo.result);
                    try {
                        JSONObject jsonObject = new JSONObject(responseInfo.result);
                        // getString throws JSONException when "msg" is absent; the catch below
                        // only prints it, so the tap has no visible effect.
                        if ("1".equals(jsonObject.getString("msg"))) {
                            Intent intent;
                            if (StringUtil.isEmpty(SharedPreferencesManager.getTOKEN())) {
                                intent = new Intent(getActivity(), LoginActivity.class);
                            } else {
                                // The checks below need the profile; while it has not loaded (or
                                // its request failed) the tap does nothing.
                                if (information == null) {
                                    return;
                                }
                                // Client kind "0" gets a toast instead of either screen; when
                                // OnClickUtils.isFastDoubleClick returns true even that toast is
                                // skipped.
                                if (StringUtil.isNotEmpty(information.getClientKind()) && "0".equals(information.getClientKind())) {
                                    if (OnClickUtils.isFastDoubleClick()) {
                                        return;
                                    } else {
                                        Toast toast = Toast.makeText(getActivity(), "暂不支持企业用户出入金，请登录网站操作", Toast.LENGTH_LONG);
                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                        toast.show();
                                        return;
                                    }
                                }

                                if ("1".equals(information.getPreBindCard())) {
                                    Toast toast = Toast.makeText(getActivity(), "您的绑卡请求正在审核中，请耐心等待。", Toast.LENGTH_LONG);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();
                                    return;
                                }
                                //如果没有绑卡，则要去绑卡
                                if (StringUtil.isEmpty(information.getBankName())) {
                                    showExitGameAlert(1);
                                    return;
                                }
                                //如果没有设置资金密码，则要去设置
                                if (!information.isPayPwd()) {
                                    showExitGameAlert(0);
                                    return;
                                }
                                // Only "1" goes to the money-out screen; any other state,
                                // including "0", opens the money-in screen.
                                if ("1".equals(state)) {
                                    intent = new Intent(getActivity(), FillingMoneyActivity.class);  //出金
                                    intent.putExtra("state", state);
                                    intent.putExtra("information", information);
                                } else {
                                    intent = new Intent(getActivity(), InMoneyInformationActivity.class);  //入金
                                    intent.putExtra("information", information);
                                }
                            }
                            startActivity(intent);
                        } else {
                            // A state other than "0" or "1" shows nothing here.
                            if ("0".equals(state)) {
                                if (mToast == null) {
                                    mToast = Toast.makeText(getActivity(), "非交易时间，不允许入金", Toast.LENGTH_SHORT);
                                    mToast.setGravity(Gravity.CENTER, 0, 0);
                                }
                                // setText is needed because the cached toast may still hold the
                                // other direction's message from an earlier tap.
                                mToast.setText("非交易时间，不允许入金");
                                mToast.show();
                            } else if ("1".equals(state)) {
                                if (mToast == null) {
                                    mToast = Toast.makeText(getActivity(), "非交易时间，不允许出金", Toast.LENGTH_SHORT);
                                    mToast.setGravity(Gravity.CENTER, 0, 0);
                                }
                                mToast.setText("非交易时间，不允许出金");
                                mToast.show();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(HttpException e, String s) {
                    // Only printed; the tap has no visible effect.
                    e.printStackTrace();
                }
            });
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds this fragment, so
     * setCardpup runs on that thread.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 528:
                    setCardpup();
                    break;
            }
        }
    };

    /**
     * Runs only from mHandler after getAlreadyBinding has set information. The name view shows
     * "未认证" when the bank account is empty, otherwise the stored name; a new bank popup is built
     * from the profile each time, its dismiss listener resetting state and the arrow, and Show
     * then redraws.
     */
    private void setCardpup() {
        if (StringUtil.isEmpty(information.getBankAccount())) {
            name.setText("未认证");
        } else {
            name.setText(SharedPreferencesManager.getNAME());
        }
        if (information != null) {
            mUserBankDetailPopupwindow=new UserBankDetailPopupwindow(getActivity(),information);
            mUserBankDetailPopupwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    state = 0;
                    xl.setBackgroundResource(R.drawable.white_down);
                }
            });
        }
        Show();
    }

    /**
     * onResume刷新用户ID与金额显示
     */
    @Override
    public void onResume() {
        // Redraws the user id and figures from cached values when a user id is stored; no request
        // is made here.
        super.onResume();
        if (StringUtil.isNotEmpty(SharedPreferencesManager.getUserId())) {
            userid.setText(SharedPreferencesManager.getUserId());
            Show();
        }
    }

    /**
     * 人人推广
     **/
    private void renRenTuiGuang() {
        // Runs only from Show and only once a profile is loaded. With EVERYONE_PROMOTE on, the
        // verification row shows, the event row and divider show only when
        // VersionConfig.getCurrentVersion() is 1, and the label depends on the agent level. With
        // it off, the label is fixed, event row and divider are hidden, and the verification row
        // shows only for a non-empty agent level other than "0"; e.g. level "2" shows it.
        if (APPConfig.EVERYONE_PROMOTE) {
            my_verfication.setVisibility(View.VISIBLE);
            line2.setVisibility(View.VISIBLE);
                mEventRelativeLayout.setVisibility(View.VISIBLE);
            if (VersionConfig.getCurrentVersion() == 1) {
                line2.setVisibility(View.VISIBLE);
                mEventRelativeLayout.setVisibility(View.VISIBLE);
            } else {
                line2.setVisibility(View.GONE);
                mEventRelativeLayout.setVisibility(View.GONE);
            }
            // An empty or "0" agent level gets the first label, any other level the second.
            if (StringUtil.isEmpty(information.getAgentLevel()) || information.getAgentLevel().equals("0")) {
                tuiguang.setText("好友邀请");
            } else {
                tuiguang.setText("推广邀请");
            }
        } else {
            tuiguang.setText("推广邀请");
            if (information != null) {
                if (StringUtil.isEmpty(information.getAgentLevel()) || information.getAgentLevel().equals("0")) {
                    my_verfication.setVisibility(View.GONE);
                } else {
                    my_verfication.setVisibility(View.VISIBLE);
                }
            } else {
                my_verfication.setVisibility(View.GONE);
            }
            line2.setVisibility(View.GONE);
            mEventRelativeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 显示隐藏
     */
    private void Show() {


        // Called from onResume, RefreshUserBroadCast and setCardpup; draws from cached values
        // only. Unmasked, max_money is max + ccprice, e.g. 160 + 25 shows 185.00; masked, every
        // figure becomes "****".
        if (isShow == 1) {
            Log.d("SharedPreferences", "显示" + isShow);
            yinchang_img.setBackgroundResource(R.drawable.open_money);
            max_money.setText(RiseNumberUtils.format("0.00").format(max + ccprice));
            // The sum is wrapped in try so a missing or unparsable stored amount shows 0.00 rather
            // than throwing.
            Double sum = 0.0;
            try {
                sum = Double.parseDouble(BaseApplication.getUserMoney().getFreeze()) + Double.parseDouble(BaseApplication.getUserMoney().getFree())
                        + Double.parseDouble(BaseApplication.getUserMoney().getWithdrawing()) + Double.parseDouble(BaseApplication.getUserMoney().getLocked());
            } catch (Exception e) {
                sum = 0.0;
            }
            sum_money.setText(RiseNumberUtils.format("0.00").format(sum));
            // min_money is only rewritten when free is non-empty, otherwise it keeps its earlier
            // text.
            if (StringUtil.isNotEmpty(BaseApplication.getUserMoney().getFree())) {
                min_money.setText(RiseNumberUtils.format("0.00").format(Double.parseDouble(BaseApplication.getUserMoney().getFree())));
            }
            sum_yinkui.setText(RiseNumberUtils.format("0.00").format(sumyk));

            // kequ_money shows the smaller of free and withdrawable and is only rewritten when
            // withdrawing is non-empty.
            if (StringUtil.isNotEmpty(BaseApplication.getUserMoney().getWithdrawing())) {
                double free = Double.parseDouble(BaseApplication.getUserMoney().getFree());
                double withdrawable = Double.parseDouble(BaseApplication.getUserMoney().getWithdrawable());//提现金额
                if (free < withdrawable) {
                    kequ_money.setText(RiseNumberUtils.format("0.00").format(free));
                } else {
                    kequ_money.setText(RiseNumberUtils.format("0.00").format(withdrawable));
                }
            }
            ccprices.setText(RiseNumberUtils.format("0.00").format(ccprice));
        } else {
            Log.d("SharedPreferences", "隐藏" + isShow);
            yinchang_img.setBackgroundResource(R.drawable.coles_money);
            max_money.setText("****");
            sum_money.setText("****");
            min_money.setText("****");
            kequ_money.setText("****");
            ccprices.setText("****");
            sum_yinkui.setText("****");
        }
        // The promotion rows depend on the profile, so they are only adjusted once it has loaded.
        if (information != null) {
            renRenTuiGuang();
        }
    }
}
