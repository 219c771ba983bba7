/*
 * Shows the user's holdings per product with quantity, price, market value and profit. onCreate
 * binds the list and calls loadPosition. That method posts the user ID and token to
 * API.TRADING_POSITION and expects a plain JSON array of Position objects. The adapter's convert
 * computes every figure per row from the string fields, so nothing is cached between rows. A
 * network failure only shows a busy toast.
 */
package com.elnovo.bijie.user.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.elnovo.bijie.R;
import com.elnovo.bijie.common.BaseActivity;
import com.elnovo.bijie.common.adapter.CommonAdapter;
import com.elnovo.bijie.common.adapter.ViewHolder;
import com.elnovo.bijie.common.config.API;
import com.elnovo.bijie.common.config.SharedPreferencesManager;
import com.elnovo.bijie.common.utils.ToastManager;
import com.elnovo.bijie.common.view.RiseNumberUtils;
import com.elnovo.bijie.trading.model.Position;

/**
 * 持仓市值：用户各商品的持仓
 */
public class UserTradingPositionActivity extends BaseActivity {
    private ListView mListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_trading_position);
        findViewById(R.id.head_left_click).setOnClickListener(this);
        mListView = (ListView) findViewById(R.id.mListView);
        loadPosition();
    }

    private void loadPosition() {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("userId", SharedPreferencesManager.getUserId());
        params.addQueryStringParameter("token", SharedPreferencesManager.getTOKEN());
        xHttp.post(API.TRADING_POSITION, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // The reply is parsed straight as an array with no success wrapper.
                mListView.setAdapter(new CommonAdapter<Position>(UserTradingPositionActivity.this,
                        R.layout.item_user_position, JSON.parseArray(responseInfo.result, Position.class)) {
                    @Override
                    public void convert(ViewHolder helper, Position item) {
                        // 持仓 = 可用 + 锁定 + 冻结 + 提现中；市值 = 持仓 * 现价；盈亏 = 市值 - 成本
                        double qty = Double.parseDouble(item.getFree()) + Double.parseDouble(item.getLocked())
                                + Double.parseDouble(item.getFreeze()) + Double.parseDouble(item.getWithdrawing());
                        // A null price counts as 0, so that row shows a market value of 0.00 and a
                        // profit equal to minus the cost.
                        double price = item.getPrice() == null ? 0 : Double.parseDouble(item.getPrice());
                        helper.setText(R.id.name, item.getProductName());
                        // The quantity is rounded to a whole number for display only; 12.6 shows
                        // as 13, while value and profit still use the unrounded sum.
                        helper.setText(R.id.number, String.valueOf(Math.round(qty)));
                        helper.setText(R.id.price, RiseNumberUtils.format("0.00").format(price));
                        // With the 15 units above and a price of 1.5, the market value shows
                        // 22.50. With a cost of 20, the profit line below shows 2.50.
                        helper.setText(R.id.market_value, RiseNumberUtils.format("0.00").format(qty * price));
                        helper.setText(R.id.profit, RiseNumberUtils.format("0.00")
                                .format(qty * price - Double.parseDouble(item.getCost())));
                    }
                });
            }

            @Override
            public void onFailure(HttpException e, String s) {
                ToastManager.show(UserTradingPositionActivity.this, "系统繁忙,稍后再试");
            }
        });
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
