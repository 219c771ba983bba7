/*
 * First step of setting or changing the payment password. It shows the masked mobile number, asks
 * the server to send an SMS code, then posts the typed code for checking. Both calls go to
 * API.REASET_PAY_PASSWORD with userId and token and differ only in the action value, "send" or
 * "check". When the check succeeds, it opens BackPayPasswordTwoActivity with the code and the
 * incoming state. That screen later broadcasts UPDATE_MONEY_PASSWORD or UPDATE_MONEY_PASSWORD_TWE,
 * and either receiver registered in onCreate closes this one.
 */
package com.elnovo.bijie.user.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
import com.elnovo.bijie.common.utils.ToastManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置和修改资金密码
 */
public class BackPayPasswordOneActivity extends BaseActivity {
    private TextView phone;

    private Button send_code, find_pwd_ok;

    private EditText smscode;

    private TimeCount time;//发送验证码

    private RelativeLayout head_left_click;//退出当前页面

    /**
     * Nothing in this activity branches on state; it is only passed through unchanged to the
     * second step.
     */
    private String state;//是修改(0)还是设置(1)
    private UpdateMoneyPasswordTweBroadCast mUpdateMoneyPasswordTweBroadCast ;
    private UpdateMoneyPasswordBroadCast mUpdateMoneyPasswordBroadCast ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_back_password_one);
        initView();
        // Both receivers are registered here and unregistered in onDestroy, so they live exactly
        // as long as this activity; whichever broadcast the second step sends, this screen
        // finishes.
        mUpdateMoneyPasswordTweBroadCast = new UpdateMoneyPasswordTweBroadCast();
        this.registerReceiver(mUpdateMoneyPasswordTweBroadCast,new IntentFilter(APPConfig.UPDATE_MONEY_PASSWORD_TWE));
        mUpdateMoneyPasswordBroadCast = new UpdateMoneyPasswordBroadCast();
        this.registerReceiver(mUpdateMoneyPasswordBroadCast,new IntentFilter(APPConfig.UPDATE_MONEY_PASSWORD));

    }

    //初始化控件
    private void initView() {
        //是修改(0)还是设置(1)
        state = getIntent().getStringExtra("state");
        //60秒倒计时
        time = new TimeCount(60*1000, 1000);
        phone = (TextView) findViewById(R.id.phone);//手机号
        send_code = (Button) findViewById(R.id.send_code);//发送短信
        find_pwd_ok = (Button) findViewById(R.id.find_pwd_ok);//确定
        smscode = (EditText) findViewById(R.id.smscode);//验证码
        head_left_click = (RelativeLayout) findViewById(R.id.head_left_click);
        send_code.setOnClickListener(this);
        find_pwd_ok.setOnClickListener(this);
        head_left_click.setOnClickListener(this);
        String moile = SharedPreferencesManager.getMOBLIE();
        // Keeps the first three characters and everything from the eighth on, hiding characters
        // four to seven, so "12345678901" becomes "123****8901". The stored mobile must be
        // non-null and at least 7 characters long, or substring throws.
        String moileNumber = moile.substring(0, 3) + "****" + moile.substring(7, moile.length());
        phone.setText("手机号码： " + moileNumber);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_left_click:
                finish();
                break;
            case R.id.send_code://发送验证码
                snedCode();
                break;
            case R.id.find_pwd_ok://确定
                checkSMSCODE();
                break;
        }
    }

    //发送验证码
    private void snedCode() {
        RequestParams rp = new RequestParams();
        rp.addQueryStringParameter("userId", SharedPreferencesManager.getUserId());
        rp.addQueryStringParameter("token", SharedPreferencesManager.getTOKEN());
        rp.addQueryStringParameter("action", "send");
        // Sent with action send. The countdown starts only when the response's success is true, so
        // a refused or failed request leaves the button clickable for another try.
        xHttp.post(API.REASET_PAY_PASSWORD, rp, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.d("FIND_PASSWORD_LOG", responseInfo.result);
                try {
                    if (new JSONObject(responseInfo.result).getBoolean("success")) {
                        Log.d("FIND_PASSWORD_LOG", "response");
                        time.start();//开始计时
                        ToastManager.show(BackPayPasswordOneActivity.this,"验证码已成功发送");
                    } else {
                        // The server's msg is shown as it is; a body without msg, or any malformed
                        // JSON, throws JSONException, which is only printed and shows no toast.
                        ToastManager.show(BackPayPasswordOneActivity.this,""+new JSONObject(responseInfo.result).getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                ToastManager.show(BackPayPasswordOneActivity.this,"系统繁忙,请稍后再试");
            }
        });
    }

    //验证短信码
    private void checkSMSCODE() {
        RequestParams rp = new RequestParams();
        rp.addQueryStringParameter("userId", SharedPreferencesManager.getUserId());
        rp.addQueryStringParameter("token", SharedPreferencesManager.getTOKEN());
        rp.addQueryStringParameter("verifyCode", smscode.getText().toString().trim());
        rp.addQueryStringParameter("action", "check");
        xHttp.post(API.REASET_PAY_PASSWORD, rp, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    // The code is checked with action check; on a false success the user stays
                    // here and can correct the code or request a new one.
                    Log.d("验证短信码是否正确", responseInfo.result);
                    boolean success = new JSONObject(responseInfo.result).getBoolean("success");
                    if (success) {
                        //验证码正确后的操作
                        Intent intent = new Intent(BackPayPasswordOneActivity.this, BackPayPasswordTwoActivity.class);
                        // The verified code and state go to the second step, which sends the code
                        // again with action reset; this activity stays open underneath until that
                        // step's broadcast arrives.
                        intent.putExtra("verifyCode", smscode.getText().toString());
                        intent.putExtra("state", state);
                        BaseActivity.StartActivity(intent);
                    } else {
                        ToastManager.show(BackPayPasswordOneActivity.this,"验证输入错误");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                ToastManager.show(BackPayPasswordOneActivity.this,"系统繁忙,请稍后再试");
            }
        });
    }
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Cancelling the timer stops pending onTick and onFinish calls from touching send_code
        // after the activity is gone; both receivers were registered in onCreate, so each is
        // unregistered here once.
        time.cancel();
        if(mUpdateMoneyPasswordBroadCast!=null)
            unregisterReceiver(mUpdateMoneyPasswordBroadCast);
        if(mUpdateMoneyPasswordTweBroadCast!=null)
            unregisterReceiver(mUpdateMoneyPasswordTweBroadCast);
    }
    /*定义一个倒计时的内部类*/
    class TimeCount extends CountDownTimer {
        /**
         * Built in initView with 60000 ms total and 1000 ms ticks, which gives one button update
         * per second for about a minute before onFinish.
         */
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Each tick disables the button again and shows the whole seconds left; for example,
            // 42500 ms remaining shows 42.
            send_code.setClickable(false);
            send_code.setText("剩余" + millisUntilFinished / 1000 + "秒");
            send_code.setTextColor(Color.parseColor("#e2e2e2"));
            send_code.setBackgroundResource(R.drawable.rounded_corners_button_huise);
        }

        @Override
        public void onFinish() {
            // Restores the normal colours and background and makes the button clickable, so a new
            // code can be requested.
            send_code.setTextColor(getResources().getColor(R.color.white));
            send_code.setBackgroundResource(R.drawable.rounded_corners_button);
            Log.d("TIME_LOG", "重新发送");
            send_code.setText("重新获取验证码");
            send_code.setClickable(true);
        }
    }

    /*定义一个修改资金密码成功的广播*/
    public class UpdateMoneyPasswordTweBroadCast extends BroadcastReceiver{
        /**
         * Fires when the second step ran with a state other than "0"; it only closes this screen.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            BackPayPasswordOneActivity.this.finish();
        }
    }
    /**
     * Fires when the second step ran with state "0"; it has the same effect as the receiver above.
     */
    public class UpdateMoneyPasswordBroadCast extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            BackPayPasswordOneActivity.this.finish();
        }
    }
}
