/*
 * Lists the logged-in user's open orders and lets each row cancel its order. onCreateView
 * registers two receivers and starts the first load; loadData posts the user id and token, turns
 * the reply's data array into orderList, and setAdapter builds a fresh adapter over it. A
 * successful cancel sends broadcasts whose actions are in this fragment's own refresh filter, so
 * the list reloads by itself. orderList is shared by the load callback, the logout receiver and
 * setAdapter, and the receivers must be unregistered in onDestroy.
 */
package com.elnovo.bijie.trading.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.elnovo.bijie.R;
import com.elnovo.bijie.common.adapter.CommonAdapter;
import com.elnovo.bijie.common.adapter.ViewHolder;
import com.elnovo.bijie.common.config.API;
import com.elnovo.bijie.common.config.APPConfig;
import com.elnovo.bijie.common.config.SharedPreferencesManager;
import com.elnovo.bijie.common.tools.StringUtil;
import com.elnovo.bijie.common.utils.ToastManager;
import com.elnovo.bijie.common.utils.XHttp;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Description ：未成交（当前委托），可撤单
 */
public class FragmentNoDeal extends Fragment {
    private View view;
    private ListView list_no_deal;
    private LinearLayout linear_null;
    private XHttp xHttp;
    /**
     * Always replaced as a whole, by a load, a parse failure or a logout, and never changed in
     * place; it starts empty rather than null so its size is always readable.
     */
    private List<JSONObject> orderList = new ArrayList<JSONObject>();
    /**
     * Both receivers are kept in fields so onDestroy unregisters the same instances that were
     * registered.
     */
    private RefreshBroadCast mRefreshBroadCast;
    private ExitBroadCast mExitBroadCast;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_no_deal, container, false);
        xHttp = new XHttp(getActivity());
        list_no_deal = (ListView) view.findViewById(R.id.list_no_deal);
        linear_null = (LinearLayout) view.findViewById(R.id.linear_null);
        // 切到本页、下单、登录后都重新加载委托
        IntentFilter filter = new IntentFilter(APPConfig.NO_DEAL_REPLACE_PAGE);
        filter.addAction(APPConfig.XIADAN_REFRESH_DATA_buy);
        filter.addAction(APPConfig.XIADAN_REFRESH_DATA_SELL);
        filter.addAction(APPConfig.LOGIN_POSITION_DATA);
        filter.addAction(APPConfig.REFRESH_USER_CHICANG);
        mRefreshBroadCast = new RefreshBroadCast();
        // Registered on the activity rather than the fragment, so it keeps receiving until
        // onDestroy removes it.
        getActivity().registerReceiver(mRefreshBroadCast, filter);
        mExitBroadCast = new ExitBroadCast();
        getActivity().registerReceiver(mExitBroadCast, new IntentFilter(APPConfig.EXIT_LOGIN));
        // Only the first load happens here; every later load comes through RefreshBroadCast.
        loadData();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null checks cover the case where onCreateView never ran and nothing was registered.
        if (mRefreshBroadCast != null) {
            getActivity().unregisterReceiver(mRefreshBroadCast);
        }
        if (mExitBroadCast != null) {
            getActivity().unregisterReceiver(mExitBroadCast);
        }
    }

    /**
     * 加载未成交委托
     */
    public void loadData() {
        // With no saved user id nothing is sent and the list keeps whatever it showed before.
        if (StringUtil.isEmpty(SharedPreferencesManager.getUserId())) {
            return;
        }
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("userId", SharedPreferencesManager.getUserId());
        params.addQueryStringParameter("token", SharedPreferencesManager.getTOKEN());
        xHttp.post(API.NO_DEAL, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e("未成交", responseInfo.result);
                try {
                    // Expects a JSON object whose data field is an array of orders; a missing data
                    // field or a malformed body throws and the list becomes empty instead.
                    orderList = JSON.parseObject(responseInfo.result)
                            .getJSONArray("data").toJavaList(JSONObject.class);
                } catch (Exception e) {
                    e.printStackTrace();
                    orderList = new ArrayList<JSONObject>();
                }
                // A new adapter is built on every load, so the rows always match the latest
                // orderList.
                setAdapter();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // A failed request only logs; the list and the empty view keep their previous
                // state.
                Log.d("未成交", "错误");
            }
        });
    }

    private void setAdapter() {
        // The empty placeholder shows only when there are zero orders, and the list is hidden
        // behind nothing else.
        linear_null.setVisibility(orderList.size() == 0 ? View.VISIBLE : View.GONE);
        list_no_deal.setAdapter(new CommonAdapter<JSONObject>(getActivity(),
                R.layout.item_no_deal, orderList) {
            @Override
            public void convert(ViewHolder helper, final JSONObject item) {
                // Any side other than exactly BUY, including a missing one, is labelled and
                // coloured as a sell.
                boolean buy = "BUY".equals(item.getString("side"));
                helper.setText(R.id.name, item.getString("productName"));
                helper.setText(R.id.side, buy ? "买入" : "卖出");
                helper.setTextColor(R.id.side, buy ? "#ff5252" : "#008fdb");
                // time is read as milliseconds since the epoch; a missing value gives 0 from
                // getLongValue and still formats instead of failing.
                helper.setText(R.id.time, new SimpleDateFormat("MM-dd HH:mm:ss")
                        .format(new Date(item.getLongValue("time"))));
                helper.setText(R.id.price, item.getString("price"));
                // Shows filled over ordered quantity, e.g. executedQty 3 and origQty 10 give 3/10;
                // a missing field prints as the text null.
                helper.setText(R.id.number, item.getString("executedQty") + "/" + item.getString("origQty"));
                // Only the status PARTIALLY_FILLED gets the partly filled label; every other
                // status, including a missing one, shows as unfilled.
                helper.setText(R.id.status, "PARTIALLY_FILLED".equals(item.getString("status")) ? "部分成交" : "未成交");
                // The listener captures the row's own order object, so each cancel button acts on
                // its row.
                helper.getView(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancel(item);
                    }
                });
            }
        });
    }

    /**
     * 撤单：成功后冻结的资金或数量退回，通知买入、卖出页刷新
     */
    private void cancel(JSONObject order) {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("userId", SharedPreferencesManager.getUserId());
        params.addQueryStringParameter("token", SharedPreferencesManager.getTOKEN());
        // symbol and orderId come straight from the order object that filled the row.
        params.addQueryStringParameter("symbol", order.getString("symbol"));
        params.addQueryStringParameter("orderId", order.getString("orderId"));
        xHttp.post(API.CANCELL_AIONS, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // Any successful HTTP reply counts as a cancelled order; the body is not read.
                ToastManager.show(getActivity(), "撤单成功", Gravity.CENTER, 0, 10);
                getActivity().sendBroadcast(new Intent(APPConfig.LOGOUT_MONEY_DATA));
                // 两个广播让卖出、买入页重新读持仓，本页也随之重新加载
                getActivity().sendBroadcast(new Intent(APPConfig.XIADAN_REFRESH_DATA_buy));
                getActivity().sendBroadcast(new Intent(APPConfig.XIADAN_REFRESH_DATA_SELL));
            }

            @Override
            public void onFailure(HttpException e, String s) {
                try {
                    // Tries to read a msg field from the failure string as JSON; if parsing
                    // throws, the fixed fallback message is shown instead.
                    ToastManager.show(getActivity(), JSON.parseObject(s).getString("msg"), Gravity.CENTER, 0, 10);
                } catch (Exception e1) {
                    ToastManager.show(getActivity(), "撤单失败请稍后再试", Gravity.CENTER, 0, 10);
                }
            }
        });
    }

    /**
     * Reloads on every action in the filter built in onCreateView, including the buy and sell
     * refresh actions this fragment sends after a cancel.
     */
    public class RefreshBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadData();
        }
    }

    /**
     * 退出登录时清空列表
     */
    public class ExitBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // No request is made here; swapping in an empty list and rebinding also brings up the
            // empty placeholder.
            orderList = new ArrayList<JSONObject>();
            setAdapter();
        }
    }
}
