/*
 * Shows one crowdfunding project received through the Intent as a RaiseModel. onCreate binds the
 * views. Each onResume then either renders at once for a logged-out user, or first fetches the
 * user's maximum purchase quota and renders from that request's callback. setData maps the project
 * status code to the status label, the count and time captions, the price and the buy button's
 * state, then loads the project description page into the web view. The buy button sends
 * logged-out users to LoginActivity, fetches the quota again while it is still empty, and
 * otherwise opens a BuyPopupwindow with that quota, dimming the window until the popup is
 * dismissed.
 */
package com.elnovo.bijie.raise.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.elnovo.bijie.R;
import com.elnovo.bijie.common.BaseActivity;
import com.elnovo.bijie.common.config.API;
import com.elnovo.bijie.common.config.APPConfig;
import com.elnovo.bijie.common.config.SharedPreferencesManager;
import com.elnovo.bijie.common.tools.StringUtil;
import com.elnovo.bijie.common.utils.ImageLoaderUtils;
import com.elnovo.bijie.common.view.CustomWebView;
import com.elnovo.bijie.common.volley.fragment.LoadingFragment;
import com.elnovo.bijie.raise.model.RaiseModel;
import com.elnovo.bijie.user.ui.LoginActivity;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 项目众筹页面
 */
public class RaiseDetailsActivity extends BaseActivity {

    /**
     * Set once in onCreate and read by setData, the buy handler and MaxBuyNumber; every status,
     * count, time and price shown on the page comes from it.
     */
    private RaiseModel raiseModel;

    private TextView projectName, ftDistributePrice, projectCode, distributeNum, time, start, text_number;

    private ImageView picPath;

    private Button buy_button;

    private RelativeLayout head_left_click;

    private TextView text_state;

    private CustomWebView mWebView;

    //加载
    private LoadingFragment lf;

    /**
     * Loaded in onCreate before initView runs, because initView applies it to the time, code,
     * price and count views.
     */
    private Typeface typeFace;
    /**
     * Quota from the max-buy response, kept as text; it stays null until a response with a "max"
     * field arrives and is passed unchanged to BuyPopupwindow.
     */
    private String max;

    /**
     * Replaced by a new instance on each buy click that gets past the login and quota checks.
     */
    private BuyPopupwindow mBuyPopupwindow;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //设置布局文件
        setContentView(R.layout.postcard_activity_raise_details);

        //设置字体
        typeFace = Typeface.createFromAsset(getAssets(), "fonts/DIN1451.ttf");

        // Keeps the layout from resizing or panning when a soft keyboard appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

        //获取传递过来的数据
        raiseModel = (RaiseModel) getIntent().getSerializableExtra("RaiseModel");

        //初始化View
        initView();
    }

    /**
     * Runs again when returning from LoginActivity, so the page reflects the new login state.
     * Logged-out users render at once. Logged-in users render after the max response, because
     * status "30" decides the button from max. If that request fails, the page renders without it.
     */
    protected void onResume() {
        super.onResume();

        // An empty stored user id counts as logged out, and in that case no quota request is sent.
        if (StringUtil.isEmpty(SharedPreferencesManager.getUserId())) {
            setData();
        } else {
            MaxBuyNumber();
        }
    }

    /**
     * Fills the views from raiseModel and the current max. It runs on every resume and after every
     * quota response, so each run overwrites what the last one set, and the loading dialog is
     * shown and dismissed within this one call.
     */
    private void setData() {
        //显示加载界面
        lf = LoadingFragment.getInitialize();
        lf.show(getSupportFragmentManager(), "加载中。。。");

        //根据项目状态设置状态标签、数量、时间和购买按钮
        String state = raiseModel.getProjectStatus();

        // Each time field holds epoch milliseconds as a string; Long.valueOf turns it into a Long,
        // which format accepts as a millisecond count in the device's default time zone.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

        // Status codes are compared as strings; a code with no case here leaves the label, count,
        // time and button as the layout or an earlier run left them.
        switch (state) {

            // Pre-heat: no time is set and start keeps its layout text. The button reads as not
            // started and is clickable only for logged-out users, whose click opens the login
            // screen.
            case "20":

                text_state.setText("预热中");
                text_state.setTextColor(Color.parseColor("#ff5252"));
                text_state.setBackgroundResource(R.drawable.button_red_envelope);
                text_number.setText("发售数量：");
                distributeNum.setText(raiseModel.getDistributeNum());
                start.setTextColor(Color.parseColor("#999999"));
                buy_button.setText("暂未开始");

                if (StringUtil.isEmpty(SharedPreferencesManager.getUserId())) {
                    buy_button.setClickable(true);
                    buy_button.setTextColor(Color.parseColor("#ffffff"));
                    buy_button.setBackgroundResource(R.drawable.rounded_corners_button);
                } else {
                    buy_button.setTextColor(Color.parseColor("#e2e2e2"));
                    buy_button.setBackgroundResource(R.drawable.rounded_corners_button_huise);
                    buy_button.setClickable(false);
                }

                break;
            // Placing phase: the count and the price come from the placing fields rather than the
            // distribute fields.
            case "30":

                text_state.setText("配售中");
                text_state.setTextColor(Color.parseColor("#008fdb"));
                text_state.setBackgroundResource(R.drawable.shape_blue);
                buy_button.setBackgroundResource(R.drawable.rounded_corners_button);
                start.setText("结束配售");
                start.setTextColor(Color.parseColor("#999999"));
                time.setText(formatter.format(Long.valueOf(raiseModel.getFtPlacingEndTime())));
                text_number.setText("配售数量：");
                distributeNum.setText(raiseModel.getFtPlacingNum());

                if (StringUtil.isEmpty(SharedPreferencesManager.getUserId())) {
                    buy_button.setClickable(true);
                    buy_button.setText("立即认购");
                    buy_button.setTextColor(Color.parseColor("#ffffff"));
                    buy_button.setBackgroundResource(R.drawable.rounded_corners_button);
                } else {
                    // Enabled only when max parses to a positive number; for example "3" enables
                    // the button, while "0", null or an empty string shows the no-quota state.
                    if (StringUtil.isNotEmpty(max) && Integer.parseInt(max) > 0) {
                        buy_button.setClickable(true);
                        buy_button.setText("立即认购");
                        buy_button.setTextColor(Color.parseColor("#ffffff"));
                        buy_button.setBackgroundResource(R.drawable.rounded_corners_button);
                    } else {
                        buy_button.setClickable(false);
                        buy_button.setText("无配售额度");
                        buy_button.setTextColor(Color.parseColor("#e2e2e2"));
                        buy_button.setBackgroundResource(R.drawable.rounded_corners_button_huise);
                    }
                }

                break;


            // Awaiting subscription: the button is disabled whatever the login state, and the time
            // shown is the start date.
            case "31":

                text_state.setText("待申购");
                text_state.setTextColor(Color.parseColor("#ff5252"));
                text_state.setBackgroundResource(R.drawable.button_red_envelope);
                buy_button.setText("立即申购");
                buy_button.setClickable(false);
                buy_button.setTextColor(Color.parseColor("#e2e2e2"));
                buy_button.setBackgroundResource(R.drawable.rounded_corners_button_huise);
                text_number.setText("申购数量：");
                distributeNum.setText(raiseModel.getFtCrowndfundNum());
                start.setText("开始申购");
                start.setTextColor(Color.parseColor("#999999"));
                time.setText(formatter.format(Long.valueOf(raiseModel.getFtStartDate())));
                break;
            // Subscribing: the only status where a logged-in user's button is clickable without
            // any quota check; the time shown is the end date.
            case "40":

                text_state.setText("申购中");
                text_state.setTextColor(Color.parseColor("#008fdb"));
                text_state.setBackgroundResource(R.drawable.shape_blue);
                text_number.setText("申购数量：");
                distributeNum.setText(raiseModel.getFtCrowndfundNum());
                start.setText("结束申购");
                start.setTextColor(Color.parseColor("#999999"));
                time.setText(formatter.format(Long.valueOf(raiseModel.getFtEndDate())));
                buy_button.setText("立即申购");
                if (StringUtil.isEmpty(SharedPreferencesManager.getUserId())) {
                    buy_button.setClickable(true);
                    buy_button.setTextColor(Color.parseColor("#ffffff"));
                    buy_button.setBackgroundResource(R.drawable.rounded_corners_button);
                } else {
                    buy_button.setClickable(true);
                    buy_button.setBackgroundResource(R.drawable.rounded_corners_button);
                }

                break;
            // Both codes show the same awaiting-lottery state, with the button disabled.
            case "41":
            case "42":
                text_state.setText("待摇号");
                text_state.setTextColor(Color.parseColor("#999999"));
                text_state.setBackgroundResource(R.drawable.border_style);
                start.setText("结束申购");
                start.setTextColor(Color.parseColor("#999999"));
                text_number.setText("申购数量：");
                distributeNum.setText(raiseModel.getFtCrowndfundNum());
                buy_button.setText("立即申购");
                buy_button.setClickable(false);
                buy_button.setTextColor(Color.parseColor("#e2e2e2"));
                buy_button.setBackgroundResource(R.drawable.rounded_corners_button_huise);
                time.setText(formatter.format(Long.valueOf(raiseModel.getFtEndDate())));

                break;
            // Sale ended: this branch sets the label's background colour directly instead of a
            // drawable, and does not set the label's text colour.
            case "70":
            case "71":
                text_state.setText("发售结束");
                text_state.setBackgroundColor(Color.parseColor("#999999"));
                start.setText("发售结束");
                start.setTextColor(Color.parseColor("#999999"));
                text_number.setText("发售数量：");
                distributeNum.setText(raiseModel.getDistributeNum());
                buy_button.setText("立即申购");
                buy_button.setClickable(false);
                buy_button.setTextColor(Color.parseColor("#e2e2e2"));
                buy_button.setBackgroundResource(R.drawable.rounded_corners_button_huise);
                time.setText(formatter.format(Long.valueOf(raiseModel.getFtEndDate())));

                break;
            // Both codes show success with the distribute count and the end date, and the button
            // disabled.
            case "50":
            case "45":
                text_state.setText("已成功");
                text_state.setTextColor(Color.parseColor("#ff5252"));
                text_state.setBackgroundResource(R.drawable.button_red_envelope);
                start.setText("结束申购");
                start.setTextColor(Color.parseColor("#999999"));
                text_number.setText("发售数量：");
                distributeNum.setText(raiseModel.getDistributeNum());
                buy_button.setText("立即申购");
                buy_button.setClickable(false);
                buy_button.setTextColor(Color.parseColor("#e2e2e2"));
                buy_button.setBackgroundResource(R.drawable.rounded_corners_button_huise);
                time.setText(formatter.format(Long.valueOf(raiseModel.getFtEndDate())));
                break;
        }

        projectCode.setText(raiseModel.getProductCode());

        DecimalFormat df = new DecimalFormat("0.00");

        // The price follows the same split as the count: the placing price in status 30, the
        // distribute price otherwise. The "0.00" pattern always gives two decimals, so "12.5"
        // shows as 12.50 and "3" as 3.00.
        if ("30".equals(state)) {
            ftDistributePrice.setText(df.format(Double.parseDouble(raiseModel.getFtPlacingPrice())));
        } else {
            ftDistributePrice.setText(df.format(Double.parseDouble(raiseModel.getFtDistributePrice())));
        }
        projectName.setText(raiseModel.getProjectName());
        ImageLoaderUtils.loadingImage(this, picPath, raiseModel.getPicPath());

        // The description page loads only when a project id exists; the id is appended as the
        // projectId query parameter.
        if (StringUtil.isNotEmpty(raiseModel.getProjectId())) {
            //拼接网络地址，调用服务器获取项目详情的接口
            mWebView.loadUrl(APPConfig.SERVER_LOCATION + API.PROJECT_DESC + "?projectId=" + raiseModel.getProjectId());
        }

        // The dialog closes in the same call that opened it, so it covers only the view updates
        // above; the web page keeps loading after this.
        if (lf != null)
            lf.dismiss();
    }

    /**
     * Binds views and click handlers once from onCreate; setData needs these fields set, and
     * onResume only runs after onCreate.
     */
    private void initView() {

        mWebView = (CustomWebView) findViewById(R.id.mWebView);

        projectName = (TextView) findViewById(R.id.projectName);
        ftDistributePrice = (TextView) findViewById(R.id.ftDistributePrice);
        projectCode = (TextView) findViewById(R.id.projectCode);
        picPath = (ImageView) findViewById(R.id.picPath);
        distributeNum = (TextView) findViewById(R.id.distributeNum);
        buy_button = (Button) findViewById(R.id.buy_button);
        text_state = (TextView) findViewById(R.id.text_state);
        time = (TextView) findViewById(R.id.time);
        start = (TextView) findViewById(R.id.start);
        text_number = (TextView) findViewById(R.id.text_number);

        time.setTypeface(typeFace);//设置特殊字体的时间样式
        projectCode.setTypeface(typeFace);

        ftDistributePrice.setTypeface(typeFace);
        distributeNum.setTypeface(typeFace);

        head_left_click = (RelativeLayout) findViewById(R.id.head_left_click);
        head_left_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Closes this screen and returns to the activity below it.
                finish();
            }
        });

        buy_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Checks run in order. With no user id, login opens, and the onResume on return
                // fetches the quota. An empty max only triggers a new fetch, so the user must
                // press again once it arrives. Otherwise the popup opens.
                if (StringUtil.isEmpty(SharedPreferencesManager.getUserId())) {
                    //跳转到登录界面，然后回到该界面
                    Intent intent = new Intent(RaiseDetailsActivity.this, LoginActivity.class);
                    startActivity(intent);
                } else if (StringUtil.isEmpty(max)) {
                    //额度没有取到时先重新获取额度，弹窗需要它
                    MaxBuyNumber();
                } else {
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    //实例化购买弹窗
                    mBuyPopupwindow = new BuyPopupwindow(RaiseDetailsActivity.this, fragmentManager, raiseModel, max);
                    //显示窗口
                    mBuyPopupwindow.showAtLocation(buy_button, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); //设置layout在PopupWindow中显示的位置
                    /**设置背景颜色变暗*/
                    mBuyPopupwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            // Passing 1f also clears the dim flag, fully undoing the dimming
                            // applied when the popup opened.
                            setBackgroundAlpha(RaiseDetailsActivity.this, 1f);
                        }
                    });

                    // Dimming is applied after the dismiss listener is attached, so any way of
                    // closing the popup restores full opacity.
                    setBackgroundAlpha(RaiseDetailsActivity.this, 0.5f);
                }
            }
        });


    }

    /**
     * 设置背景透明度，1f时取消变暗
     */
    public static void setBackgroundAlpha(Activity activity, float bgAlpha) {
        // Changes the alpha of the whole activity window, not only its background; for example
        // 0.5f makes the window half transparent.
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        // Only exactly 1f clears FLAG_DIM_BEHIND; any other value, even 0.99f, keeps the flag set.
        if (bgAlpha == 1f) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        // The changed attributes take effect only once they are passed back to the window.
        activity.getWindow().setAttributes(lp);
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * 获取最大的购买量的接口
     */
    public void MaxBuyNumber() {
        // Sends the user id, token and project id as query parameters on a POST. Each of the three
        // outcomes, a parsed body, a body that fails to parse or a network failure, ends in
        // setData.
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("userId", SharedPreferencesManager.getUserId());
        params.addQueryStringParameter("token", SharedPreferencesManager.getTOKEN());
        params.addQueryStringParameter("projectId", raiseModel.getProjectId());
        xHttp.post(API.MAX_BUY_NUMBER, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.d("获取最大购买量", responseInfo.result);
                try {
                    JSONObject req = new JSONObject(responseInfo.result);
                    // max must be stored before setData runs, since setData reads it. A body
                    // without "max" throws JSONException; the page is then filled without a quota.
                    max = req.getString("max");
                    setData();
                } catch (JSONException e) {
                    e.printStackTrace();
                    setData();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // On a network failure max keeps its previous value, so a quota from an earlier
                // response still applies.
                setData();
            }
        });
    }
}
