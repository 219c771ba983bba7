/*
 * Loads one sent red package and shows its summary and who claimed it. onCreate binds the views
 * and then calls loadDetail. That method posts the user ID, token and the red package id taken
 * from the starting intent's "redpackageId" extra. The callback fills the summary text and sets a
 * list adapter that holds one row per claimant. A reply with success false shows only the server's
 * msg. A network failure shows a generic busy toast. In both cases the views keep their layout
 * defaults.
 */
package com.elnovo.bijie.user.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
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

/**
 * 发出红包的详情：领取情况
 */
public class RedPackageDetailActivity extends BaseActivity {
    /**
     * Filled only after a successful reply.
     */
    private TextView summary;
    private ListView mListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_red_package_detail);
        findViewById(R.id.head_left_click).setOnClickListener(this);
        summary = (TextView) findViewById(R.id.summary);
        mListView = (ListView) findViewById(R.id.mListView);
        loadDetail();
    }

    private void loadDetail() {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("userId", SharedPreferencesManager.getUserId());
        params.addQueryStringParameter("token", SharedPreferencesManager.getTOKEN());
        // The starting screen must put the id under this extra; if it is missing, the request
        // sends no usable id.
        params.addQueryStringParameter("id", getIntent().getStringExtra("redpackageId"));
        xHttp.post(API.USER_SEND_REDPACKAGE_DETAIL, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                JSONObject detail = JSON.parseObject(responseInfo.result);
                // getBooleanValue treats a missing success field as false, so such a reply takes
                // the msg branch.
                if (!detail.getBooleanValue("success")) {
                    ToastManager.show(RedPackageDetailActivity.this, detail.getString("msg"));
                    return;
                }
                // For example, receivedNum 3, amount 10 and totalMoney 5.00 read "已领取3/10个，共5.00元"
                // after the description line. A missing field is concatenated as the text "null".
                summary.setText(detail.getString("description") + "\n已领取" + detail.getString("receivedNum")
                        + "/" + detail.getString("amount") + "个，共" + detail.getString("totalMoney") + "元");
                // 每一行是一位领取人
                mListView.setAdapter(new CommonAdapter<JSONObject>(RedPackageDetailActivity.this,
                        R.layout.item_list_red_envelope, JSON.parseArray(detail.getString("data"), JSONObject.class)) {
                    @Override
                    public void convert(ViewHolder helper, JSONObject item) {
                        // Each row maps receiverMobile, receiveTime and receiveMoney straight to
                        // text, with 元 appended to the money.
                        helper.setText(R.id.phone, item.getString("receiverMobile"));
                        helper.setText(R.id.date_status, item.getString("receiveTime"));
                        helper.setText(R.id.money, item.getString("receiveMoney") + "元");
                    }
                });
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                ToastManager.show(RedPackageDetailActivity.this, "系统繁忙,稍后再试");
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the header back view is registered, so any click here closes the screen.
        finish();
    }
}
