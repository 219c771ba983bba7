/*
 * Shows the user's invitation list. Once the views are bound, init() sets up an adapter over an
 * empty list and sends one GET request carrying the fixed event ID, the token and the user ID.
 * Gson parses the JSON reply into MyInvitationModel items, which refill the list in place. The
 * request handle is kept so onDestroy can cancel it, and tapping the back view closes the screen.
 */
package com.elnovo.bijie.user.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.elnovo.bijie.R;
import com.elnovo.bijie.common.BaseActivity;
import com.elnovo.bijie.common.config.API;
import com.elnovo.bijie.common.config.APPConfig;
import com.elnovo.bijie.common.config.SharedPreferencesManager;
import com.elnovo.bijie.common.utils.MyHttpUtils;
import com.elnovo.bijie.common.utils.ToastManager;
import com.elnovo.bijie.user.adapter.MyInvitationAdapter;
import com.elnovo.bijie.user.model.MyInvitationModel;

import java.util.ArrayList;

/**
 * 我的邀请
 */

public class MyInvitationActivity extends BaseActivity {
    private View mBackView;
    private HttpUtils mHttpUtils;
    private HttpHandler<String> mHttpHandler;
    private ListView mListView;
    private ArrayList<MyInvitationModel> dataList;
    private MyInvitationAdapter mAdapter;
    private TextView mTitleTextView;

    /**
     * Sent as the eventId parameter on every request from this screen.
     */
    private final static String EVENT_ID = "1";
    private Gson gson;
    private final static String TITLE = "我的邀请";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_reward_invitation);
        // initView must run before initListener and init, since both use the views it finds.
        initView();
        initListener();
        init();
    }

    @Override
    protected void onDestroy() {
        // Cancels a request that is still in flight before the screen is torn down.
        if (mHttpHandler != null)
            mHttpHandler.cancel();
        super.onDestroy();
    }

    private void initView() {
        mBackView = findViewById(R.id.head_left_click);
        mTitleTextView = (TextView) findViewById(R.id.title);

        mListView = (ListView) findViewById(R.id.listview);
    }

    private void initListener() {
        mBackView.setOnClickListener(this);
    }

    private void init() {
        mTitleTextView.setText(TITLE);

        mHttpUtils = MyHttpUtils.getHttpUtils();
        gson = new Gson();
        dataList = new ArrayList<MyInvitationModel>();
        mAdapter = new MyInvitationAdapter(this, dataList);
        mListView.setAdapter(mAdapter);
        getInvitation();
    }

    @Override
    public void onClick(View v) {
        // Only mBackView gets this listener, so every click that reaches here is a back tap.
        finish();
    }

    private void getInvitation() {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("eventId", EVENT_ID);
        params.addQueryStringParameter("token", SharedPreferencesManager.getTOKEN());
        params.addQueryStringParameter("userId", SharedPreferencesManager.getUserId());
        // The full URL is SERVER_LOCATION followed by the MY_INVITAION path. The handle is kept so
        // onDestroy can cancel the request.
        mHttpHandler = mHttpUtils.send(HttpRequest.HttpMethod.GET, APPConfig.SERVER_LOCATION + API.MY_INVITAION, params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // A null body is ignored without a message and leaves the current list as it is.
                if (responseInfo.result != null) {
                    try {
                        // The TypeToken carries the generic ArrayList type, so Gson builds
                        // MyInvitationModel items. Malformed JSON throws and ends up in the catch
                        // below.
                        ArrayList<MyInvitationModel> list = gson.fromJson(responseInfo.result, new TypeToken<ArrayList<MyInvitationModel>>() {
                        }.getType());
                        // A JSON body of null parses to null and also leaves the list unchanged.
                        if (list != null) {
                            // Clears and refills the same list object that was handed to the
                            // adapter, then notifies the adapter, instead of assigning a new list.
                            dataList.clear();
                            dataList.addAll(list);
                            mAdapter.notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastManager.show(MyInvitationActivity.this, TITLE + "获取失败");
                    }

                }
            }

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                // A network failure shows the same failure message as a parse error.
                ToastManager.show(MyInvitationActivity.this, TITLE + "获取失败");
            }
        });
    }
}
