/*
 * Shows the logged-in user's subscription allotment records from API.EXPLAIN_THE_DISTRIBUTION in a
 * pull-to-refresh list, 20 rows per page, filtered by a start and end date. On create the two date
 * labels default to three months ago and today, and a delayed handler message starts a refresh 200
 * ms later. Pull-down and pull-up both call initData, which always asks for a fixed three-month
 * window, until the text watcher sets tag; from then on they call loadData, which uses the dates
 * in the labels. Both requests share page, xiala and totalList, and the adapter shows totalList: a
 * pull-down replaces its contents and a pull-up appends to them.
 */
package com.elnovo.bijie.user.ui;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.elnovo.bijie.R;
import com.elnovo.bijie.common.ActivityManager;
import com.elnovo.bijie.common.BaseActivity;
import com.elnovo.bijie.common.config.API;
import com.elnovo.bijie.common.config.SharedPreferencesManager;
import com.elnovo.bijie.common.utils.ToastManager;
import com.elnovo.bijie.common.widget.pulltorefresh.library.PullToRefreshBase;
import com.elnovo.bijie.common.widget.pulltorefresh.library.PullToRefreshListView;
import com.elnovo.bijie.common.widget.pulltorefresh.library.TransparentListView;
import com.elnovo.bijie.common.widget.pulltorefresh.utils.MyLog;
import com.elnovo.bijie.user.adapter.UserDistributionAdapter;
import com.elnovo.bijie.user.model.UserDistri;
import com.elnovo.bijie.user.model.UserDistriRoot;
import com.elnovo.bijie.user.service.DatePickDialogService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * 申购配号
 */
public class UserDistributionActivity extends BaseActivity {

    /**
     * Wraps the list and drives the pull gestures; mListView is its refreshable view and shows the
     * rows.
     */
    private PullToRefreshListView mPullView;
    private ListView mListView;
    private TextView startTimeTv;
    private TextView endTimeTv;
    private LinearLayout startTime;
    private LinearLayout endTime;
    private DatePickDialogService mDatePickDialogService;
    private UserDistributionAdapter adapter;
    /**
     * Last parsed server response; each successful request overwrites it.
     */
    private UserDistriRoot mUserDistriRoot;
    /**
     * Page number sent to the server, where 1 is the first page. Pull-up increments it before the
     * request, and a failed pull-up takes it back; pull-down and date edits reset it to 1.
     */
    private int page = 1;
    private Typeface typeFace;
    /**
     * 0 makes pulls call initData with its fixed window. The text watcher sets it to 1 so that
     * pulls call loadData with the label dates. Nothing shown here sets it back to 0.
     */
    private int tag=0;
    /**
     * 1 for a pull-down, so success clears totalList first. 0 for a pull-up, so results are
     * appended and a failure takes page back.
     */
    private int xiala=0;
    /**
     * The adapter holds this same list, so it is changed in place and never reassigned.
     */
    private ArrayList<UserDistri> totalList = new ArrayList<UserDistri>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_distri_layout);
        typeFace=Typeface.createFromAsset(getAssets(), "fonts/DIN1451.ttf");
        initView();
        // Schedules the first load: the handler calls mPullView.startRefresh() 200 ms from now.
        mHandler.sendEmptyMessageDelayed(0, 200);
        // The watchers are added only after initView has set the default dates, so those setText
        // calls neither run loadData nor set tag.
        startTimeTv.addTextChangedListener(mTextWatcher);
        endTimeTv.addTextChangedListener(mTextWatcher);
    }

    private void initView() {
        // loadData parses the label text with this same pattern, so the label text has to stay in
        // this form.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        String date = df.format(new Date(System.currentTimeMillis()));
        RelativeLayout left_click = (RelativeLayout) findViewById(R.id.head_left_click);
        left_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityManager.getAppManager().finishActivity();
            }
        });
        mPullView = (PullToRefreshListView) findViewById(R.id.mPullView);
        startTime = (LinearLayout) findViewById(R.id.startTime);
        endTime = (LinearLayout) findViewById(R.id.endTime);
        startTime.setOnClickListener(this);
        endTime.setOnClickListener(this);
        startTimeTv = (TextView) findViewById(R.id.startTimeTv);
        endTimeTv = (TextView) findViewById(R.id.endTimeTv);
        //开始时间
        Calendar ca = Calendar.getInstance();
        ca.setTime(new Date());
        // Calendar clamps the day when the target month is shorter; for example, the 31st of May
        // minus three months gives the last day of February.
        ca.add(Calendar.MONTH, -3);// 3个月前
        startTimeTv.setText(df.format(ca.getTime().getTime()));
//        默认搜索时间
        endTimeTv.setText(date);
        // BOTH turns on pull-down (reload from page 1) and pull-up (next page).
        mPullView.setMode(PullToRefreshBase.Mode.BOTH);
        mPullView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<TransparentListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<TransparentListView> refreshView) {
                // Starting over at page 1 with xiala=1 makes the success handler replace the list
                // rather than append to it.
                page = 1;
                xiala=1;
                if(tag==1){
                    loadData();
                }else{
                    initData();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<TransparentListView> refreshView) {
                // The page is raised before the request goes out, so the request asks for the next
                // page; onFailure lowers it again.
                page++;
                xiala=0;
                if(tag==1){
                    loadData();
                }else{
                    initData();
                }
            }
        });
        mListView = mPullView.getRefreshableView();
        // The adapter is built once over totalList, so notifyDataSetChanged is enough after each
        // change to the list.
        adapter = new UserDistributionAdapter(UserDistributionActivity.this, R.layout.user_distri_item_layout, totalList);
        mListView.setAdapter(adapter);
    }

    //    条件搜索
    private void loadData() {
        // The label dates are parsed to midnight of that day. If parsing fails, the date that
        // failed stays null and is sent as an empty string.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date start = null;
        Date end = null;
        try {
            start = sdf.parse(startTimeTv.getText().toString());
            end = sdf.parse(endTimeTv.getText().toString());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("token", SharedPreferencesManager.getTOKEN());
        params.addQueryStringParameter("userId", SharedPreferencesManager.getUserId());
        params.addQueryStringParameter("start", start == null ? "" : String.valueOf(start.getTime()));
        // Adds 86,400,000 ms, one day, to the end date's midnight, so records from anywhere on the
        // chosen end day fall inside the range.
        params.addQueryStringParameter("end", end == null ? "" : String.valueOf(end.getTime() + 1000 * 60 * 60 * 24));
        params.addQueryStringParameter("version", "0");
        params.addQueryStringParameter("page", String.valueOf(page));
        params.addQueryStringParameter("rows", "20");
        xHttp.post(API.EXPLAIN_THE_DISTRIBUTION, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                MyLog.e("申购配号",responseInfo.result);
                mUserDistriRoot = JSON.parseObject(responseInfo.result, UserDistriRoot.class);
                // Only a pull-down clears the list, so page 1 replaces the old rows; on a pull-up
                // the new page goes after them.
                if(1==xiala){
                    totalList.clear();
                }
                // An empty page leaves the list as it is, but the refresh indicator is still
                // closed below.
                if (mUserDistriRoot != null && mUserDistriRoot.getData().size() > 0) {
                    totalList.addAll(mUserDistriRoot.getData());
                }
                adapter.notifyDataSetChanged();
                mPullView.onRefreshComplete();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                mPullView.onRefreshComplete();
                // Only a pull-up that went past page 1 is taken back, so the next pull-up asks for
                // the same page again: page 3 fails, becomes 2, and the next pull-up requests 3.
                if (xiala == 0 && page > 1) {
                    page--;
                }
                ToastManager.show(UserDistributionActivity.this, "加载失败");
            }
        });
    }


    /**
     * Runs on every change to either date label. It switches later pulls to loadData, empties the
     * list at once, and loads page 1 with the new dates. It leaves xiala unchanged, but the list
     * has already been cleared.
     */
    TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            tag=1;
            page=1;
            totalList.clear();
            adapter.notifyDataSetChanged();
            loadData();
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    //    默认
    private void initData() {
        // Ignores the labels: each call works out the window again, from three months before now
        // until one day after now.
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("token", SharedPreferencesManager.getTOKEN());
        params.addQueryStringParameter("userId", SharedPreferencesManager.getUserId());
        Calendar ca = Calendar.getInstance();
        ca.setTime(new Date());
        ca.add(Calendar.MONTH, -3);// 3个月前
        params.addQueryStringParameter("start", String.valueOf(ca.getTime().getTime()));
        params.addQueryStringParameter("end", String.valueOf(System.currentTimeMillis() + 1000 * 60 * 60 * 24));
        params.addQueryStringParameter("version", "0");
        params.addQueryStringParameter("page", String.valueOf(page));
        params.addQueryStringParameter("rows", "20");
        xHttp.post(API.EXPLAIN_THE_DISTRIBUTION, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                MyLog.e("申购配号",responseInfo.result);
                mUserDistriRoot = JSON.parseObject(responseInfo.result, UserDistriRoot.class);
                if(1==xiala){
                    totalList.clear();
                }
                if (mUserDistriRoot != null && mUserDistriRoot.getData().size() > 0) {
                    totalList.addAll(mUserDistriRoot.getData());
                }
                adapter.notifyDataSetChanged();
                mPullView.onRefreshComplete();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                mPullView.onRefreshComplete();
                if (xiala == 0 && page > 1) {
                    page--;
                }
                ToastManager.show(UserDistributionActivity.this, "加载失败");
            }
        });
    }

    /**
     * Every message starts a refresh; the only message sent in this class is the delayed one from
     * onCreate.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            mPullView.startRefresh();
        }
    };

    /**
     * Both preset strings use the "yyyy年MM月dd日 HH:mm" pattern. The start picker gets three months
     * ago and the end picker gets now, each together with the label TextView it belongs to. A new
     * dialog service is made on each click.
     */
    @Override
    public void onClick(View v) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
        Calendar ca = Calendar.getInstance();
        ca.setTime(new Date());
        ca.add(Calendar.MONTH, -3);// 3个月前
        String startst=df.format(ca.getTime().getTime());
        String endst=df.format(new Date(System.currentTimeMillis()));
        switch (v.getId()) {
            case R.id.startTime:
                mDatePickDialogService = new DatePickDialogService(UserDistributionActivity.this, "起始日期选择",
                        startst,startTimeTv);
                mDatePickDialogService.dateTimePicKDialog();
                break;
            case R.id.endTime:
                mDatePickDialogService = new DatePickDialogService(UserDistributionActivity.this, "截止日期选择",
                        endst,endTimeTv);
                mDatePickDialogService.dateTimePicKDialog();
                break;
        }
    }
}
