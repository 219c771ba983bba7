/*
 * Lists the user's subscription records from a single request. onCreate binds the list and calls
 * loadData, which posts the token, the user ID and a fixed first page of 20 rows to
 * API.USER_RAISE. On success the whole reply is parsed into UserRaiseRoot, and its data list is
 * handed to UserRaiseRecordAdapter with the item_list_myraise row layout. No success flag is
 * checked here. A network failure only shows a "load failed" toast and leaves the list empty.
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
import com.elnovo.bijie.common.config.API;
import com.elnovo.bijie.common.config.SharedPreferencesManager;
import com.elnovo.bijie.common.utils.ToastManager;
import com.elnovo.bijie.user.adapter.UserRaiseRecordAdapter;
import com.elnovo.bijie.user.model.UserRaiseRoot;

/**
 * 认购记录
 */
public class UserRaiseRecordActivity extends BaseActivity {
    private ListView mListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_raise_record);
        findViewById(R.id.head_left_click).setOnClickListener(this);
        mListView = (ListView) findViewById(R.id.mListView);
        loadData();
    }

    private void loadData() {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("token", SharedPreferencesManager.getTOKEN());
        params.addQueryStringParameter("userId", SharedPreferencesManager.getUserId());
        // Only page 1 is ever requested, so at most 20 records appear. Nothing loads further
        // pages.
        params.addQueryStringParameter("page", "1");
        params.addQueryStringParameter("rows", "20");
        xHttp.post(API.USER_RAISE, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // The reply must be an object with a data array; fastjson maps each element to
                // UserRaise through its setters.
                UserRaiseRoot root = JSON.parseObject(responseInfo.result, UserRaiseRoot.class);
                mListView.setAdapter(new UserRaiseRecordAdapter(UserRaiseRecordActivity.this,
                        R.layout.item_list_myraise, root.getData()));
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                ToastManager.show(UserRaiseRecordActivity.this, "加载失败");
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The header back view is the only view registered for clicks.
        finish();
    }
}
