/*
 * Shows the user's deposit or withdrawal records as a paged list loaded from the server, with a
 * dropdown popup to switch between the two kinds. The static direction field is shared state:
 * InOutMoneyPopupwindow writes it, and this activity reads it for the title and the request. A
 * first load, or a popup choice, sends a delayed message to mHandler, which asks the pull view to
 * refresh. Pull-down resets page to 1 and marks the result as a replacement; pull-up advances page
 * and marks it as an append. moneyDetail then posts the request and fills the adapter accordingly.
 */
package com.elnovo.bijie.user.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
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
import com.elnovo.bijie.user.adapter.InOutDetailsAdapter;
import com.elnovo.bijie.user.model.MoneyDetailsRoot;

import java.util.ArrayList;

/**
 * 出入金明细
 */
public class InAndOutDetailsActivity extends BaseActivity{
    private ImageView image_jiantou;
    private LinearLayout linear_top;
    private TextView title;
    private InOutMoneyPopupwindow mInOutMoneyPopupwindow;
    /**
     * Popup open state used by the header toggle: 0 means closed with the down arrow, 1 means open
     * with the up arrow; the dismiss listener and the close branch both reset it to 0.
     */
    private int status=0;
    /**出入金标示  0为入金，1为出金，默认入金*/public static String direction="0";

    private PullToRefreshListView mPullView;
    private ListView listview;
    private RelativeLayout head_left_click;
    private InOutDetailsAdapter adapter;
    private MoneyDetailsRoot mMoneyDetailsRoot=new MoneyDetailsRoot();//出入金明细列表数据实体类
    private int page=1;//下拉1，上拉+1

    /**
     * Read in onSuccess: true clears the adapter before the new rows go in, false keeps the rows
     * already shown.
     */
    private boolean xiala=true;//默认下拉

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_in_an_dout);
        initView();
        // The first load goes through mHandler after 200 ms instead of calling moneyDetail
        // directly, so it runs as a pull refresh with its indicator.
        mHandler.sendEmptyMessageDelayed(0,200);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Re-read on every resume because direction is static and may have been changed by the
        // popup or by another instance of this page.
        if ("0".equals(direction)){
            title.setText("入金记录");
        }else {
            title.setText("出金记录");
        }
    }
    private void initView() {
        head_left_click = (RelativeLayout) findViewById(R.id.head_left_click);
        linear_top= (LinearLayout) findViewById(R.id.linear_top);
        image_jiantou= (ImageView) findViewById(R.id.image_jiantou);
        title= (TextView) findViewById(R.id.title);

        head_left_click.setOnClickListener(this);
        linear_top.setOnClickListener(this);

        // The popup receives mClick, so a choice made in it reloads this list and retitles the
        // page.
        mInOutMoneyPopupwindow=new InOutMoneyPopupwindow(InAndOutDetailsActivity.this,mClick);//出入金下拉弹框
        mInOutMoneyPopupwindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);

        mPullView = (PullToRefreshListView)findViewById(R.id.mPullView);
        // BOTH enables pull-down (reload from page 1) and pull-up (next page).
        mPullView.setMode(PullToRefreshBase.Mode.BOTH);
        mPullView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<TransparentListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<TransparentListView> refreshView) {
                page = 1;
                xiala = true;
                moneyDetail();
            }
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<TransparentListView> refreshView) {
                page++;
                xiala = false;
                moneyDetail();
            }
        });
        listview=mPullView.getRefreshableView();
        // The adapter is built on the same list object that mMoneyDetailsRoot holds, so it needs a
        // non-null list before the first response arrives.
        mMoneyDetailsRoot.setData(new ArrayList<>());
        adapter=new InOutDetailsAdapter(this,R.layout.item_list_money_details,mMoneyDetailsRoot.getData());
        listview.setAdapter(adapter);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.head_left_click:
                finish();
                break;
            case R.id.linear_top://出入金弹框
                // Toggles the popup. On open, the dismiss listener is registered again; it
                // restores full opacity and the down arrow however the popup closes (outside tap,
                // a row choice or the else branch).
                if(status==0){
                    mInOutMoneyPopupwindow.showAsDropDown(linear_top);
                    mInOutMoneyPopupwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            setBackgroundAlpha(InAndOutDetailsActivity.this,1f);//恢复透明度为不透明
                            image_jiantou.setImageResource(R.drawable.icon2_);
                            status=0;
                        }
                    });
                    // Dims the window while the popup is showing; setBackgroundAlpha(…, 1f) in
                    // onDismiss undoes it.
                    setBackgroundAlpha(this,0.5f);//设置透明度
                    image_jiantou.setImageResource(R.drawable.icon1_);
                    status=1;
                }else{
                    mInOutMoneyPopupwindow.dismiss();
                    image_jiantou.setImageResource(R.drawable.icon2_);
                    status=0;
                }
                break;
            default:
                break;
        }
    }
    /**
     * 出入金下拉弹框回调
     */
    InOutMoneyPopupwindow.Click mClick=new InOutMoneyPopupwindow.Click() {
        @Override
        public void onClick() {
            // Runs after the popup has already stored the new direction, so the reload after 200
            // ms and the title both use the chosen kind.
            mHandler.sendEmptyMessageDelayed(0,200);//加载数据
            if ("0".equals(direction)){
                title.setText("入金记录");
            }else {
                title.setText("出金记录");
            }
        }
    };
    /**
     * Any message, whatever its what value, starts the pull view's refresh; both the first load
     * and popup choices arrive here.
     */
    public Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            mPullView.startRefresh();
        }
    };

    /***
     * 设置透明度（背景颜色）
     * @param alpha
     */
    public static void setBackgroundAlpha(Activity activity, float alpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = alpha;
        if (alpha == 1f) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        activity.getWindow().setAttributes(lp);
    }

    /**
     * 出入金列表
     */
    public void moneyDetail() {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("userId", SharedPreferencesManager.getUserId());
        params.addQueryStringParameter("token", SharedPreferencesManager.getTOKEN());
        params.addQueryStringParameter("page", String.valueOf(page));
        params.addQueryStringParameter("rows", "20");
        params.addQueryStringParameter("direction", direction);
        xHttp.post(API.IN_OUT_MONEY_DETAILS, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                MyLog.e("出入金明细",responseInfo.result);
                MoneyDetailsRoot tempModel = JSON.parseObject(responseInfo.result, MoneyDetailsRoot.class);
                // On pull-down the old rows are dropped, so page 1 replaces the list; on pull-up
                // the next page is added below the existing rows.
                if (xiala) {
                    adapter.clear();
                }
                // An empty body parses to null and adds no rows.
                adapter.setDataList(tempModel == null ? null : tempModel.getData());
                adapter.notifyDataSetChanged();
                // Ends the refresh indicator; onFailure does the same, so a failed request does
                // not leave the list stuck refreshing.
                mPullView.onRefreshComplete();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                mPullView.onRefreshComplete();
            }
        });
    }

}
