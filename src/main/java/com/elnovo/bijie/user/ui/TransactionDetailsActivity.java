/*
 * Lists the user's trade history in a pull-to-refresh list, 20 rows per page, fetched by POST to
 * API.USER_TRANES. Two fetch paths share the same page, list and flag state: initData always asks
 * for the last three months ending one day after now, while loadData uses the dates shown in the
 * two TextViews. The tag flag picks between them: it starts at 0 and becomes 1 once either date
 * text changes, and from then on every pull uses loadData. The date rows open picker dialogs whose
 * results land in those TextViews, which fires the watcher and reloads from page 1.
 */
package com.elnovo.bijie.user.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.elnovo.bijie.common.widget.pulltorefresh.library.PullToRefreshBase.Mode;
import com.elnovo.bijie.common.widget.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.elnovo.bijie.common.widget.pulltorefresh.library.PullToRefreshListView;
import com.elnovo.bijie.common.widget.pulltorefresh.library.TransparentListView;
import com.elnovo.bijie.common.widget.pulltorefresh.utils.MyLog;
import com.elnovo.bijie.user.adapter.TransactionDetailsAdapter;
import com.elnovo.bijie.user.model.Trades;
import com.elnovo.bijie.user.model.TradesRoot;
import com.elnovo.bijie.user.service.DatePickDialogService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * 历史成交
 */
public class TransactionDetailsActivity extends BaseActivity  {
    private PullToRefreshListView mPullView;
    private ListView mListView;

    /**
     * One-based page number sent to the server. Pull-down resets it to 1, and pull-up increments
     * it before the request is sent.
     */
    private int page = 1;
    /**
     * 0 until a date text first changes, then 1 for the rest of the activity's life. Pulls use it
     * to choose loadData over initData.
     */
    private int tag = 0;

    /**
     * 1 while the pending request came from a pull-down, so its response replaces totalList. 0 for
     * a pull-up, so its response is appended.
     */
    private int xiala = 0;

    private LinearLayout startTime, endTime;
    private TextView startTimeTv, endTimeTv;

    private DatePickDialogService mDatePickDialogService;

    private TradesRoot mTradesRoot;
    /**
     * The adapter holds this list, and the callbacks change it in place and then call
     * notifyDataSetChanged. Reassigning the field would disconnect it from the adapter.
     */
    private ArrayList<Trades> totalList = new ArrayList<Trades>();
    private TransactionDetailsAdapter adapter;

    public Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            mPullView.startRefresh();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction_details);
        initView();
        // The first fetch is not started here; mHandler asks the pull view to refresh 200 ms after
        // creation.
        mHandler.sendEmptyMessageDelayed(0, 200);
        // The watchers are attached only after initView has set the default dates, so that initial
        // setText does not fire loadData; only later changes do.
        startTimeTv.addTextChangedListener(mTextWatcher);
        endTimeTv.addTextChangedListener(mTextWatcher);
    }

    private void initView() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String currentTime = sdf.format(new Date(System.currentTimeMillis()));

        RelativeLayout left_click = (RelativeLayout) findViewById(R.id.head_left_click);
        left_click.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ActivityManager.getAppManager().finishActivity();
            }
        });

        mPullView = (PullToRefreshListView) findViewById(R.id.mPullView);
        startTime = (LinearLayout) findViewById(R.id.startTime);
        endTime = (LinearLayout) findViewById(R.id.endTime);
        // Both date rows go to this activity's onClick, which opens the matching picker.
        startTime.setOnClickListener(this);
        endTime.setOnClickListener(this);
        startTimeTv = (TextView) findViewById(R.id.startTimeTv);
        endTimeTv = (TextView) findViewById(R.id.endTimeTv);
        //设置默认起始3个月
        Calendar ca = Calendar.getInstance();
        ca.setTime(new Date());
        // Calendar clamps the day when the target month is shorter. For example, the 31st minus
        // three months lands on the 30th of a 30-day month.
        ca.add(Calendar.MONTH, -3);
        // Uses the yyyy-MM-dd pattern that loadData parses with. Changing either pattern on its
        // own makes the parse fail and sends an empty start and end.
        startTimeTv.setText(sdf.format(ca.getTime().getTime()));
        endTimeTv.setText(currentTime);

        mPullView.setMode(Mode.BOTH);
        mPullView.setOnRefreshListener(new OnRefreshListener<TransparentListView>() {

            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<TransparentListView> refreshView) {
                // Pull-down always restarts at page 1 and marks the response to replace the list.
                page = 1;
                xiala = 1;
                if (tag == 1) {
                    loadData();
                } else {
                    initData();
                }
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<TransparentListView> refreshView) {
                // The page is advanced before the request. onFailure rolls it back, so a failed
                // pull-up can be retried on the same page.
                page++;
                xiala = 0;
                if (tag == 1) {
                    loadData();
                } else {
                    initData();
                }
            }
        });

        mListView = mPullView.getRefreshableView();
        adapter = new TransactionDetailsAdapter(this, R.layout.item_list_transaction_details, totalList);
        mListView.setAdapter(adapter);
    }

    private void initData() {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("token", SharedPreferencesManager.getTOKEN());
        params.addQueryStringParameter("userId", SharedPreferencesManager.getUserId());
        //设置默认起始时间
        Calendar ca = Calendar.getInstance();
        ca.setTime(new Date());
        ca.add(Calendar.MONTH, -3);
        params.addQueryStringParameter("start", String.valueOf(ca.getTime().getTime()));
        // end is now plus 86,400,000 ms (one day), so trades made later today still fall inside
        // the range.
        params.addQueryStringParameter("end", String.valueOf(System.currentTimeMillis() + 1000 * 60 * 60 * 24));
        params.addQueryStringParameter("page", String.valueOf(page));
        params.addQueryStringParameter("rows", "20");
        xHttp.post(API.USER_TRANES, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                MyLog.e("历史成交", responseInfo.result);
                mTradesRoot = JSON.parseObject(responseInfo.result, TradesRoot.class);
                // On a pull-down, the old rows are cleared only when the response arrives, so they
                // stay visible during the request.
                if (1 == xiala) {
                    totalList.clear();
                }
                // A null parse result, or an empty page, adds nothing, but the refresh indicator
                // is still stopped below.
                if (null != mTradesRoot && mTradesRoot.getData().size() > 0) {
                    totalList.addAll(mTradesRoot.getData());
                }
                adapter.notifyDataSetChanged();
                mPullView.onRefreshComplete();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                mPullView.onRefreshComplete();
                // Undoes the pull-up's page++. If page 3 fails, page goes back to 2, so the next
                // pull-up asks for 3 again. A pull-down failure leaves page at 1.
                if (xiala == 0 && page > 1) {
                    page--;
                }
                ToastManager.show(TransactionDetailsActivity.this, "系统繁忙,稍后再试");
            }
        });
    }

    TextWatcher mTextWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        // Any change to either date text resets to page 1 and sets tag to 1, so later pulls keep
        // the chosen range. It also empties the list and fetches at once; xiala keeps its last
        // value, which is harmless here because the list is already empty.
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            page = 1;
            tag = 1;
            totalList.clear();
            adapter.notifyDataSetChanged();
            loadData();
        }

        public void afterTextChanged(Editable s) {
        }
    };

    private void loadData() {
        // Empties the previous response's own list. totalList already holds those items through
        // addAll, so the rows on screen are unaffected.
        if (null != mTradesRoot) {
            mTradesRoot.getData().clear();
        }
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date fromDate = null;
        Date toDate = null;
        try {
            fromDate = formatter.parse(startTimeTv.getText().toString());
            toDate = formatter.parse(endTimeTv.getText().toString());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("token", SharedPreferencesManager.getTOKEN());
        params.addQueryStringParameter("userId", SharedPreferencesManager.getUserId());
        params.addQueryStringParameter("start", fromDate == null ? "" : String.valueOf(fromDate.getTime()));
        // The end date parses to midnight at the start of the chosen day. Adding one day includes
        // that whole day, so choosing the same start and end day covers 24 hours.
        params.addQueryStringParameter("end", toDate == null ? "" : String.valueOf(toDate.getTime() + 1000 * 60 * 60 * 24));
        params.addQueryStringParameter("page", String.valueOf(page));
        params.addQueryStringParameter("rows", "20");
        xHttp.post(API.USER_TRANES, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                MyLog.e("历史成交", responseInfo.result);
                mTradesRoot = JSON.parseObject(responseInfo.result, TradesRoot.class);
                if (1 == xiala) {
                    totalList.clear();
                }
                if (null != mTradesRoot && mTradesRoot.getData().size() > 0) {
                    totalList.addAll(mTradesRoot.getData());
                }
                adapter.notifyDataSetChanged();
                mPullView.onRefreshComplete();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                mPullView.onRefreshComplete();
                if (xiala == 0 && page > 1) {
                    page--;
                }
                ToastManager.show(TransactionDetailsActivity.this, "系统繁忙,稍后再试");
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Each picker is seeded with text in a date-and-time pattern, while the TextView it fills
        // must still hold yyyy-MM-dd text for loadData to parse. The start picker gets a time
        // three months back, and the end picker gets now.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
        Calendar ca = Calendar.getInstance();
        ca.setTime(new Date());
        ca.add(Calendar.MONTH, -3);
        String startTime = sdf.format(ca.getTime().getTime());
        String endTime = sdf.format(new Date(System.currentTimeMillis()));
        switch (v.getId()) {
            case R.id.startTime:
                mDatePickDialogService = new DatePickDialogService(this, "起始日期选择", startTime, startTimeTv);
                mDatePickDialogService.dateTimePicKDialog();
                break;
            case R.id.endTime:
                mDatePickDialogService = new DatePickDialogService(this, "截止日期选择", endTime, endTimeTv);
                mDatePickDialogService.dateTimePicKDialog();
                break;

            default:
                break;
        }
    }
}
