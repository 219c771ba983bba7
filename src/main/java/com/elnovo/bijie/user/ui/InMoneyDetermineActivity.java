/*
 * Deposit page for the E account. It fetches the account balance, shows it, and fills it in as the
 * default amount. A text watcher keeps the amount in a two-decimal format and enables the confirm
 * button only while the amount is above 0 and no more than the shown balance. Confirming opens
 * BankKeyDialog with the amount. A MONEY_RESULTS broadcast closes the page; the receiver is
 * registered in onCreate and released in onDestroy.
 */
package com.elnovo.bijie.user.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.elnovo.bijie.common.utils.ToastManager;
import com.elnovo.bijie.common.volley.fragment.LoadingFragment;

import org.json.JSONObject;

/**
 * 出入金---入金页面
 */
public class InMoneyDetermineActivity extends BaseActivity implements View.OnClickListener{
    private Button determineButton;
    private ImageView refresh_img,refresh_money;
    private TextView text_money,text_yuan,title;
    private EditText edit_money;
    private ImageView iv_left;
    private AnimationDrawable mLoadingAinm;
    /**
     * Receives APPConfig.MONEY_RESULTS; its arrival finishes this page.
     */
    private MoneyResultsBroadCast mMoneyResultsBroadCast;

    private LoadingFragment ld;//加载框
    private BankKeyDialog bankKeyDialog;//键盘ui
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_determine_inout_monet);
        // ADJUST_NOTHING stops the layout from resizing or panning when the soft keyboard appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        mMoneyResultsBroadCast=new MoneyResultsBroadCast();
        // Must stay paired with the unregisterReceiver call in onDestroy.
        registerReceiver(mMoneyResultsBroadCast, new IntentFilter(APPConfig.MONEY_RESULTS));
        initView();
        getData();
    }
    @Override
    protected void onResume() {
        super.onResume();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mMoneyResultsBroadCast!=null){
            unregisterReceiver(mMoneyResultsBroadCast);
        }
    }
    private void initView(){
        ld= LoadingFragment.getInitialize();

        determineButton= (Button) findViewById(R.id.determineButton);
        iv_left= (ImageView) findViewById(R.id.iv_left);
        text_money= (TextView) findViewById(R.id.money);
        text_yuan= (TextView) findViewById(R.id.text_yuan);
        title= (TextView) findViewById(R.id.title);
        edit_money= (EditText) findViewById(R.id.edit_money);
        refresh_money= (ImageView) findViewById(R.id.refresh_money);
        refresh_img= (ImageView) findViewById(R.id.refresh_img);

        determineButton.setOnClickListener(this);
        refresh_money.setOnClickListener(this);
        iv_left.setOnClickListener(this);

        // Disabled until a positive balance has loaded or a valid amount has been typed.
        determineButton.setClickable(false);
        //加载动画
        refresh_img.setBackgroundResource(R.drawable.money_loading);
        mLoadingAinm=(AnimationDrawable) refresh_img.getBackground();
        // Posted so the frame animation starts after the view is attached; starting an
        // AnimationDrawable directly in onCreate may not animate.
        refresh_img.post(new Runnable() {
            @Override
            public void run() {
                mLoadingAinm.start();
            }
        });
        /**
         * 输入金额检验
         */
        edit_money.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    // Read with a leading "0", so an empty field or a lone "." counts as 0 and the
                    // "." still gets its "0" below. A balance shown as "-" does not parse: it
                    // throws and reaches the catch below, which disables the button.
                    double s1=Double.parseDouble("0"+s.toString().trim());
                    // Uses the balance as displayed, so the check follows the latest value that
                    // getData wrote.
                    double s2=Double.parseDouble(text_money.getText().toString().trim());
                    // For example, with a balance of 100.00: an input of 50 enables the button,
                    // while 0 or 150 disables it.
                    if(s1>0&&s1<=s2){
                        determineButton.setClickable(true);
                        determineButton.setBackgroundResource(R.drawable.rounded_blue);
                    }else{
                        determineButton.setClickable(false);
                        determineButton.setBackgroundResource(R.drawable.rounded_on_click);
                    }
                    if (StringUtil.isNotEmpty(s.toString())){
                        if (s.toString().contains(".")){
                            // Keeps at most two decimals. For "12.345", indexOf(".") is 2 and 6 -
                            // 1 - 2 = 3 > 2, so the text becomes subSequence(0, 5) = "12.34", with
                            // the cursor moved to the end.
                            if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                                s = s.toString().subSequence(0, s.toString().indexOf(".") + 3);
                                edit_money.setText(s);
                                edit_money.setSelection(s.length());
                            }
                        }
                        // A lone "." becomes "0." with the cursor placed after the point.
                        if(s.toString().trim().substring(0).equals(".")){
                            s = "0" + s;
                            edit_money.setText(s);
                            edit_money.setSelection(2);
                        }
                        // Stops leading zeros on whole numbers: "05" or "00" is cut back to "0",
                        // while "0.5" is kept because its second character is ".".
                        if(s.toString().startsWith("0")&&s.toString().trim().length()>1){
                            if(!s.toString().substring(1, 2).equals(".")){
                                edit_money.setText(s.subSequence(0, 1));
                                edit_money.setSelection(1);
                            }
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    determineButton.setClickable(false);
                    determineButton.setBackgroundResource(R.drawable.rounded_on_click);
                }
            }
            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.refresh_money://刷新
                refresh_money.setVisibility(View.GONE);
                refresh_img.setVisibility(View.VISIBLE);
                getData();
                break;
            case R.id.determineButton:
                String money = null;
                // An empty field falls back to the hint text as the amount.
                if (StringUtil.isEmpty(edit_money.getText().toString().trim())) {
                    money = edit_money.getHint().toString().trim();
                } else {
                    money = edit_money.getText().toString().trim();
                }
                // A new dialog is created on each tap, carrying the chosen amount.
                bankKeyDialog = new BankKeyDialog(this, getSupportFragmentManager(), money, "e");
                bankKeyDialog.show();
                break;
        }
    }
    /**
     * E 账户余额
     */
    public void getData() {
        // The loader shown here is dismissed on every path (success, parse error or network
        // failure), and the spinner is swapped back for the refresh icon.
        ld.show(getSupportFragmentManager(), "加载中..");
        RequestParams params=new RequestParams();
        params.addQueryStringParameter("userId",SharedPreferencesManager.getUserId());
        params.addQueryStringParameter("token",SharedPreferencesManager.getTOKEN());
        xHttp.post(API.E_ACCOUNT_MONEY, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e("E 账户余额",responseInfo.result);
                try {
                    JSONObject mObject=new JSONObject(responseInfo.result);
                    // getString throws if the key is missing; the catch then restores the icons
                    // but leaves the old balance shown.
                    String EBankBalance=mObject.getString("EBankBalance");
                    if (StringUtil.isEmpty(EBankBalance)) {
                        text_money.setText("-");
                        text_yuan.setText("-");
                        determineButton.setClickable(false);
                        determineButton.setBackgroundResource(R.drawable.rounded_on_click);
                    } else {
                        text_money.setText(EBankBalance);
                        // The whole balance is filled in as the amount; this setText also runs the
                        // input watcher, which leaves the button disabled for a zero balance.
                        edit_money.setText(EBankBalance);
                        text_yuan.setText("元");
                        // For example, "250.5" enables the button. A zero balance adds nothing
                        // here, so the button stays disabled.
                        if (Double.parseDouble(EBankBalance) > 0) {
                            determineButton.setClickable(true);
                            determineButton.setBackgroundResource(R.drawable.rounded_blue);
                        }
                    }
                    ld.dismiss();
                    refresh_money.setVisibility(View.VISIBLE);
                    refresh_img.setVisibility(View.GONE);
                }catch (Exception e){
                    e.printStackTrace();
                    ld.dismiss();
                    refresh_money.setVisibility(View.VISIBLE);
                    refresh_img.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                ld.dismiss();
                refresh_money.setVisibility(View.VISIBLE);
                refresh_img.setVisibility(View.GONE);
                ToastManager.show(InMoneyDetermineActivity.this,"系统繁忙,稍后再试");
            }
        });
    }
    public class MoneyResultsBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    }
}
