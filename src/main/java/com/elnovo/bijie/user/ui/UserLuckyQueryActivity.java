/*
 * Lists the user's purchase records of type "3" from API.BUY_RECORD, filtered by a start and end
 * date label. The text watchers are added before initView sets the default dates, so each of those
 * two setText calls runs loadData, and onCreate then also calls initData, which uses a fixed
 * three-month window. Every successful response is parsed into userRaiseRoot and a new adapter is
 * set over its data list, so the response that arrives last decides what is shown. Each request
 * asks for page "0" with 20 rows; no other page is ever requested.
 */
package com.elnovo.bijie.user.ui;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.BaseAdapter;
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
import com.elnovo.bijie.common.adapter.CommonAdapter;
import com.elnovo.bijie.common.adapter.ViewHolder;
import com.elnovo.bijie.common.config.API;
import com.elnovo.bijie.common.config.SharedPreferencesManager;
import com.elnovo.bijie.common.view.RiseNumberUtils;
import com.elnovo.bijie.user.model.UserRaise;
import com.elnovo.bijie.user.model.UserRaiseRoot;
import com.elnovo.bijie.user.service.DatePickDialogService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

//中签查询
public class UserLuckyQueryActivity extends BaseActivity {

    private ListView mListview;
    private TextView endTimeTv;
    private LinearLayout endTime;
    private DatePickDialogService mDatePickDialogService;
    private TextView startTimeTv;
    private LinearLayout startTime;
    /**
     * Loaded once in onCreate and applied to the price, time and quantity fields of each row in
     * setAdapter.
     */
    private Typeface typeFace;
    /**
     * Last parsed response; its data list is the one the current adapter shows, and loadData
     * clears it.
     */
    private UserRaiseRoot userRaiseRoot;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_lucky_query);
        typeFace=Typeface.createFromAsset(getAssets(), "fonts/DIN1451.ttf");

        initView();
        initData();
    }

    private void initView() {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        String date = df.format(new Date(System.currentTimeMillis()));
        RelativeLayout left_click = (RelativeLayout) findViewById(R.id.head_left_click);
        left_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityManager.getAppManager().finishActivity();
            }
        });
        mListview = (ListView) findViewById(R.id.mListview);
        RelativeLayout head_right_click= (RelativeLayout) findViewById(R.id.head_right_click);
        head_right_click.setVisibility(View.GONE);
        TextView title=(TextView)findViewById(R.id.title);
        title.setText("中签查询");
        startTime = (LinearLayout) findViewById(R.id.startTime);
        endTime = (LinearLayout) findViewById(R.id.endTime);
        startTime.setOnClickListener(this);
        endTime.setOnClickListener(this);
        startTimeTv = (TextView) findViewById(R.id.startTimeTv);
        endTimeTv = (TextView) findViewById(R.id.endTimeTv);
        // Added before the defaults below are set, so each of the two setText calls fires
        // loadData. The first one runs while only the start label has been set.
        startTimeTv.addTextChangedListener(mTextWatcher);
        endTimeTv.addTextChangedListener(mTextWatcher);
        Calendar ca = Calendar.getInstance();
        ca.setTime(new Date());
        ca.add(Calendar.MONTH, -3);// 3个月前
        startTimeTv.setText(df.format(ca.getTime().getTime()));
        //默认搜索时间
        endTimeTv.setText(date);
    }

    //    搜索条件  搜索
    private void loadData() {
        // The current adapter was built on this same list, so clearing it empties the rows it
        // backs before the new request is sent, and the list is told at once.
        if (userRaiseRoot != null) {
            userRaiseRoot.getData().clear();
            ((BaseAdapter) mListview.getAdapter()).notifyDataSetChanged();
        }
        // Both labels are parsed to midnight. If parsing fails, the date that failed stays null
        // and goes out as an empty string.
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
        // The end date's midnight plus 86,400,000 ms, so the whole end day is included.
        params.addQueryStringParameter("end", end == null ? "" : String.valueOf(end.getTime() + 1000 * 60 * 60 * 24));
        // Type, page and rows are the same fixed values initData sends; only start and end differ
        // between the two requests.
        params.addQueryStringParameter("type", "3");
        params.addQueryStringParameter("page", "0");
        params.addQueryStringParameter("rows", "20");
        xHttp.post(API.BUY_RECORD, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e("loadData_userDir", responseInfo.result);
                userRaiseRoot = JSON.parseObject(responseInfo.result, UserRaiseRoot.class);
                // Sets a new adapter for each response, rather than refreshing the old one.
                setAdapter();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
            }
        });
    }

    /**
     * Runs loadData on every change to either label, including the default dates set in initView.
     */
    TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            loadData();
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Ignores the labels: the window runs from three months before now until one day after now,
     * worked out again on each call.
     */
    private void initData() {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("token", SharedPreferencesManager.getTOKEN());
        params.addQueryStringParameter("userId", SharedPreferencesManager.getUserId());
        //开始时间
        Calendar ca = Calendar.getInstance();
        ca.setTime(new Date());
        ca.add(Calendar.MONTH, -3);// 3个月前
        params.addQueryStringParameter("start", String.valueOf(ca.getTime().getTime()));
        params.addQueryStringParameter("end", String.valueOf(System.currentTimeMillis() + 1000 * 60 * 60 * 24));
        params.addQueryStringParameter("type", "3");
        params.addQueryStringParameter("page", "0");
        params.addQueryStringParameter("rows", "20");
        xHttp.post(API.BUY_RECORD, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e("loadData_userDir", responseInfo.result);
                userRaiseRoot = JSON.parseObject(responseInfo.result, UserRaiseRoot.class);
                setAdapter();
            }
            @Override
            public void onFailure(HttpException error, String msg) {
            }
        });
    }


    /**
     * Each call sets a new CommonAdapter over userRaiseRoot.getData(), which is why the clear() in
     * loadData empties the rows on screen.
     */
    private void setAdapter() {
        mListview.setAdapter(new CommonAdapter<UserRaise>(this, R.layout.item_list_myraise, userRaiseRoot.getData()) {
            @Override
            public void convert(ViewHolder helper, UserRaise item) {
                TextView wtj = helper.getView(R.id.wtj);
                TextView time= helper.getView(R.id.time);
                TextView number= helper.getView(R.id.number);
                wtj.setTypeface(typeFace);
                time.setTypeface(typeFace);
                number.setTypeface(typeFace);
                  helper.setText(R.id.name, item.getProjectName());
                // The price arrives as a string; it is parsed to a double and formatted with the
                // "0.00" pattern.
                helper.setText(R.id.wtj, RiseNumberUtils.format("0.00").format(Double.parseDouble(item.getFtDistributePrice())));
                // purchaseDate holds epoch milliseconds as a string. It is shown as month-day and
                // time in the device's default time zone, without the year.
                Date date = new Date((Long.valueOf(item.getPurchaseDate()).longValue()));
                SimpleDateFormat formatter = new SimpleDateFormat("MM-dd HH:mm:ss");
                String dateString = formatter.format(date);
                helper.setText(R.id.time, dateString);
                helper.setText(R.id.number, String.valueOf(item.getPurchaseNum()));
                String type = item.getType();
                TextView tv = helper.getView(R.id.pro_img);
                // Each of the four known type codes gets its own background shape and label; for
                // any other code this method leaves the badge as it is.
                switch (type) {
                    case "1":
                        tv.setBackgroundResource(R.drawable.raise_shape_one);
                        tv.setText("抢购");
                        break;
                    case "2":
                        tv.setBackgroundResource(R.drawable.raise_shape_two);
                        tv.setText("后台");
                        break;
                    case "3":
                        tv.setBackgroundResource(R.drawable.raise_shape_three);
                        tv.setText("中签");
                        break;
                    case "4":
                        tv.setBackgroundResource(R.drawable.raise_shape_for);
                        tv.setText("配售");
                        break;
                }
            }
        });
    }

    /**
     * The start picker is preset to three months ago and the end picker to now, both in
     * "yyyy年MM月dd日 HH:mm". Each is given the label TextView it belongs to, and a new dialog
     * service is made on each click.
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
                mDatePickDialogService = new DatePickDialogService(this, "起始日期选择", startst, startTimeTv);
                mDatePickDialogService.dateTimePicKDialog();
                break;
            case R.id.endTime:
                mDatePickDialogService = new DatePickDialogService(this, "截止日期选择", endst, endTimeTv);
                mDatePickDialogService.dateTimePicKDialog();
                break;
        }
    }
}
