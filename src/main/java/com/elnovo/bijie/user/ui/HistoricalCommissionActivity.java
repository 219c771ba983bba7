/*
 * Shows the user's order history in a pull-to-refresh list, fetched 20 rows per page. Two query
 * paths share paging state and the one totalList that the adapter displays. initData uses a fixed
 * window from three months ago to one day past now. LoadData uses the dates shown in the two text
 * views. Once either date text changes, tag switches every later refresh to LoadData. xiala
 * decides whether a reply replaces the list (pull down) or is appended to it (pull up). The first
 * load is triggered by a delayed handler message 200 ms after onCreate.
 */
package com.elnovo.bijie.user.ui;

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
import com.elnovo.bijie.common.BaseActivity;
import com.elnovo.bijie.common.config.API;
import com.elnovo.bijie.common.config.SharedPreferencesManager;
import com.elnovo.bijie.common.widget.pulltorefresh.library.PullToRefreshBase;
import com.elnovo.bijie.common.widget.pulltorefresh.library.PullToRefreshListView;
import com.elnovo.bijie.common.widget.pulltorefresh.library.TransparentListView;
import com.elnovo.bijie.common.widget.pulltorefresh.utils.MyLog;
import com.elnovo.bijie.trading.model.HistoryDealModel;
import com.elnovo.bijie.trading.model.HistoryDealRoot;
import com.elnovo.bijie.user.adapter.HistoricalCommissionAdapter;
import com.elnovo.bijie.user.service.DatePickDialogService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * 历史委托
 */
public class HistoricalCommissionActivity extends BaseActivity {
    private PullToRefreshListView mPullView;
    private ListView mListView;
    private RelativeLayout head_left_click;
    private HistoricalCommissionAdapter adapter;
    private HistoryDealRoot mHistoryDealRoot;
    /**
     * This is the 1-based page sent to the server. Pull down resets it to 1, pull up increments it
     * before the request, and a failed pull up rolls it back.
     */
    private int page = 1;
    /**
     * tag is 0 until a date text changes and then stays 1, so later pulls use the date-filtered
     * query.
     */
    private int tag = 0;//选择查询与普通查询
    /**
     * When xiala is 1, the next successful reply clears totalList before adding rows.
     */
    private int xiala = 0;//下滑为1，上滑为0
    /**
     * Both request callbacks change this list in place and then notify the adapter.
     */
    private ArrayList<HistoryDealModel> totalList = new ArrayList<>();
    private TextView startTimeTv;
    private TextView endTimeTv;
    private LinearLayout startTime;
    private LinearLayout endTime;
    private DatePickDialogService mDatePickDialogService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_historical_commission);
        init();
        // The watchers are attached after init has already set the default dates, so those setText
        // calls do not fire a filtered query.
        mHandler.sendEmptyMessageDelayed(0, 200);
        startTimeTv.addTextChangedListener(mTextWatcher);
        endTimeTv.addTextChangedListener(mTextWatcher);
    }

    /**
     * Every message, whatever its contents, just asks the pull view to start a refresh.
     */
    public Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            mPullView.startRefresh();
        }
    };

    private void init() {
        mPullView = (PullToRefreshListView) findViewById(R.id.mPullView);
        head_left_click = (RelativeLayout) findViewById(R.id.head_left_click);
        head_left_click.setOnClickListener(this);

        startTime = (LinearLayout) findViewById(R.id.startTime);
        endTime = (LinearLayout) findViewById(R.id.endTime);
        startTime.setOnClickListener(HistoricalCommissionActivity.this);
        endTime.setOnClickListener(HistoricalCommissionActivity.this);

        startTimeTv = (TextView) findViewById(R.id.startTimeTv);
        endTimeTv = (TextView) findViewById(R.id.endTimeTv);

        // Both date texts use yyyy-MM-dd, the pattern LoadData parses them with. The defaults run
        // from three months ago to today.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String currentTime = format.format(new Date(System.currentTimeMillis()));

        Calendar ca = Calendar.getInstance();//得到当前日历
        ca.setTime(new Date());//把当前时间赋给日历
        ca.add(Calendar.MONTH, -3);  //设置为前3月
        startTimeTv.setText(format.format((ca.getTime().getTime())));
        endTimeTv.setText(currentTime);

        // BOTH enables pull down, which reloads page 1, and pull up, which loads the next page.
        mPullView.setMode(PullToRefreshBase.Mode.BOTH);
        mPullView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<TransparentListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<TransparentListView> refreshView) {
                page = 1;
                xiala = 1;
                if (tag == 1) {
                    LoadData();
                } else {
                    initData();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<TransparentListView> refreshView) {
                // The page is advanced before the request; onFailure undoes this.
                page++;
                xiala = 0;
                if (tag == 1) {
                    LoadData();
                } else {
                    initData();
                }
            }
        });
        mListView = mPullView.getRefreshableView();
        adapter = new HistoricalCommissionAdapter(HistoricalCommissionActivity.this, R.layout.item_list_history_entrust, totalList);
        mListView.setAdapter(adapter);
    }


    /**
     * 获取列表
     */
    public void initData() {

        try {
            RequestParams params = new RequestParams();
            params.addQueryStringParameter("token", SharedPreferencesManager.getTOKEN());
            params.addQueryStringParameter("userId", SharedPreferencesManager.getUserId());

            Calendar ca = Calendar.getInstance();//得到当前日历
            ca.setTime(new Date());//把当前时间赋给日历
            ca.add(Calendar.MONTH, -3);  //设置为前3月

            params.addQueryStringParameter("start", "" + ca.getTime().getTime());
            // The end is now plus 86,400,000 ms, one day ahead, while the start is three months
            // back.
            params.addQueryStringParameter("end", "" + (System.currentTimeMillis() + 24 * 60 * 60 * 1000));
            params.addQueryStringParameter("page", page + "");
            params.addQueryStringParameter("rows", "20");

            xHttp.post(API.TRADING_HISTORY, params, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    MyLog.e("获取历史委托", responseInfo.result);
                    mHistoryDealRoot = JSON.parseObject(responseInfo.result, HistoryDealRoot.class);

                    if (1 == xiala) {
                        totalList.clear();
                    }

                    // A null or empty page adds nothing. Pulling past the last page therefore
                    // leaves the list unchanged but page still incremented.
                    if (mHistoryDealRoot != null && mHistoryDealRoot.getData() != null && mHistoryDealRoot.getData().size() > 0) {
                        totalList.addAll(mHistoryDealRoot.getData());
                    }

                    adapter.notifyDataSetChanged();
                    mPullView.onRefreshComplete();
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    mPullView.onRefreshComplete();
                    // Only a failed pull up gives its page back; a failed pull down already sits
                    // at page 1.
                    if (xiala == 0 && page > 1) {
                        page--;
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 带筛选的查询
     */
    public void LoadData() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        // A date that fails to parse stays null and is sent as an empty parameter.
        Date startTime = null;
        Date endTime = null;
        try {
            startTime = format.parse(startTimeTv.getText().toString());
            endTime = format.parse(endTimeTv.getText().toString());
        } catch (ParseException e) {
            e.printStackTrace();
        }

        RequestParams params = new RequestParams();
        params.addQueryStringParameter("token", SharedPreferencesManager.getTOKEN());
        params.addQueryStringParameter("userId", SharedPreferencesManager.getUserId());
        params.addQueryStringParameter("start", (startTime == null ? "" : "" + startTime.getTime()));
        // A parsed yyyy-MM-dd date is midnight at its start, so adding 86,400,000 ms makes the
        // range cover the whole end day.
        params.addQueryStringParameter("end", (endTime == null ? "" : "" + (endTime.getTime() + 24 * 60 * 60 * 1000)));
        params.addQueryStringParameter("page", page + "");
        params.addQueryStringParameter("rows", "20");

        xHttp.post(API.TRADING_HISTORY, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                MyLog.e("获取历史委托", responseInfo.result);
                mHistoryDealRoot = JSON.parseObject(responseInfo.result, HistoryDealRoot.class);

                if (1 == xiala) {
                    totalList.clear();
                }

                if (mHistoryDealRoot != null && mHistoryDealRoot.getData() != null && mHistoryDealRoot.getData().size() > 0) {
                    totalList.addAll(mHistoryDealRoot.getData());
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
            }
        });
    }

    @Override
    public void onClick(View v) {
        // These strings, in a different pattern from the list's dates, only seed the picker
        // dialogs below.
        SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");

        Calendar ca = Calendar.getInstance();//得到当前日历
        ca.setTime(new Date());//把当前时间赋给日历
        ca.add(Calendar.MONTH, -3);  //设置为前3月

        String start = format.format((ca.getTime().getTime()));
        String end = format.format(new Date(System.currentTimeMillis()));
        switch (v.getId()) {
            case R.id.head_left_click:
                finish();
                break;
            case R.id.startTime:
                // Each click builds a new picker bound to the text view it will update; that
                // update fires mTextWatcher.
                mDatePickDialogService = new DatePickDialogService(HistoricalCommissionActivity.this, "起始日期选择", start, startTimeTv);
                mDatePickDialogService.dateTimePicKDialog();
                break;
            case R.id.endTime:
                mDatePickDialogService = new DatePickDialogService(HistoricalCommissionActivity.this, "截止日期选择", end, endTimeTv);
                mDatePickDialogService.dateTimePicKDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Every text change of either date view resets to page 1, switches to filtered mode, empties
     * the list and queries again. Changing both dates therefore sends two LoadData requests.
     */
    TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // xiala is not reset here, but the list has just been cleared, so the reply starts a
            // fresh list either way.
            page = 1;
            tag = 1;
            totalList.clear();
            adapter.notifyDataSetChanged();
            LoadData();

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

}
