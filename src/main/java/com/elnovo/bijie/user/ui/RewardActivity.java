/*
 * Shows the signed-in user's quota list by sending one GET request with the event id, token and
 * user id. The JSON array it gets back is parsed with Gson and loaded into the ListView through
 * MyRewardAdapter. onCreate must run initView, then initListener, then init, because init fills
 * views that initView looked up and then starts the request. The request handle is kept so
 * onDestroy can cancel a reply that is still pending.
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
import com.elnovo.bijie.user.adapter.MyRewardAdapter;
import com.elnovo.bijie.user.model.MyRewardModel;

import java.util.ArrayList;

/**
 * 我的配额界面
 */
public class RewardActivity extends BaseActivity {

    private static final String TITLE = "我的配额";

    private static final String EVENT_ID = "1";  //事件id

    private View mBackView;
    private ListView mListView;
    private TextView mTitleTextView;

    private MyRewardAdapter mAdapter;
    private ArrayList<MyRewardModel> dataList;
    private HttpUtils mHttpUtils;
    private Gson gson;

    /**
     * The handle to the pending GET request, kept so onDestroy can cancel it.
     */
    private HttpHandler<String> mHttpHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_reward_invitation);

        initView();
        initListener();
        init();
    }

    @Override
    protected void onDestroy() {
        if (mHttpHandler != null) {
            // Cancelling keeps a late reply from updating the adapter of a destroyed activity.
            mHttpHandler.cancel();
        }
        super.onDestroy();
    }

    /**
     * 初始化视图
     */
    private void initView(){
        mBackView = findViewById(R.id.head_left_click);

        mTitleTextView = (TextView) findViewById(R.id.title);

        mListView = (ListView) findViewById(R.id.listview);
    }

    /**
     * 初始化监听器
     */
    private void initListener() {
        // The back header is the only view registered with this listener, so onClick closes the
        // screen without checking the id.
        mBackView.setOnClickListener(this);
    }

    /**
     * 业务初始化
     */
    private void init(){
        mTitleTextView.setText(TITLE);

        mHttpUtils = MyHttpUtils.getHttpUtils();
        gson = new Gson();
        dataList = new ArrayList<MyRewardModel>();
        // The adapter is built around dataList itself, so later updates refill that same list
        // instead of assigning a new one.
        mAdapter = new MyRewardAdapter(this, dataList);
        mListView.setAdapter(mAdapter);

        getMyReward();
    }

    @Override
    public void onClick(View v) {
        finish();
    }

    private void getMyReward() {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("eventId",EVENT_ID);
        params.addQueryStringParameter("token", SharedPreferencesManager.getTOKEN());
        params.addQueryStringParameter("userId", SharedPreferencesManager.getUserId());
        // The URL is the server base plus the endpoint path, and the returned handler is what
        // onDestroy cancels.
        mHttpHandler = mHttpUtils.send(HttpRequest.HttpMethod.GET, APPConfig.SERVER_LOCATION + API.MY_REWARD, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (responseInfo.result != null) {
                    try {
                        ArrayList<MyRewardModel> list = gson.fromJson(responseInfo.result, new TypeToken<ArrayList<MyRewardModel>>() {}.getType());
                        // A body of JSON null parses to null, so the list keeps its current rows.
                        // Malformed JSON throws, is caught and logged, and also leaves the rows
                        // unchanged.
                        if (list != null) {
                            // The list is cleared before new rows are added, so a repeated load
                            // replaces the rows instead of doubling them, and notifyDataSetChanged
                            // redraws the ListView.
                            dataList.clear();
                            dataList.addAll(list);
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // Only transport failures show this toast, while bad or empty bodies fail silently
                // above.
                ToastManager.show(RewardActivity.this, "我的配额获取失败");
            }
        });
    }
}
