/*
 * Runs the first step of phone registration. The user enters an 11-character mobile number, the
 * server is asked whether that number is still free, and a text or voice code is then requested.
 * The code the user types is checked by the server before the phone number and code are passed to
 * RegisteredTwoActivity. One 60-second TimeCount is shared by the text and voice paths and locks
 * both resend controls while it runs. A receiver registered in onCreate and unregistered in
 * onDestroy closes the screen when a login-success broadcast arrives.
 */
package com.elnovo.bijie.user.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import com.elnovo.bijie.common.config.VersionConfig;
import com.elnovo.bijie.common.utils.ToastManager;
import com.elnovo.bijie.user.service.LoginService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every clickable view is wired to this activity in initView, so all taps go through the single
 * onClick switch, which picks its branch by view id.
 */
public class RegisteredOneActivity extends BaseActivity {
    private TextView text_fenxianshu, text_rushi, text_yuyin, text_zhucexieyi, text_register;
    private EditText userid, smscode;
    private Button send_code, login_but;
    private RelativeLayout head_left_click, head_right_click;
    private LinearLayout linear_yuyin, linear_xieyi, linear_zhucexieyi;
    /**
     * Built in onCreate after initView, so it exists before any tap can start it; onDestroy relies
     * on it being non-null.
     */
    private TimeCount time;
    /**
     * Kept in a field so onDestroy can unregister the same instance that onCreate registered.
     */
    private LoginBroadcast mLoginBroadcast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reqistered_one);
        mLoginBroadcast = new LoginBroadcast();
        // Registered before the views are set up, so a login that finishes on another screen
        // closes this one at any point in its life.
        registerReceiver(mLoginBroadcast, new IntentFilter(APPConfig.LOGIN_SUCCESSFUL));
        initView();
        // 60 second resend countdown, ticking every second
        time = new TimeCount(60000, 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops pending ticks, which would otherwise keep writing to the buttons of a destroyed
        // activity.
        time.cancel();
        if (mLoginBroadcast != null) {
            unregisterReceiver(mLoginBroadcast);
        }
    }

    private void initView() {
        text_fenxianshu = (TextView) findViewById(R.id.text_fenxianshu);
        text_rushi = (TextView) findViewById(R.id.text_rushi);
        text_yuyin = (TextView) findViewById(R.id.text_yuyin);
        text_zhucexieyi = (TextView) findViewById(R.id.text_zhucexieyi);
        userid = (EditText) findViewById(R.id.userid);
        smscode = (EditText) findViewById(R.id.smscode);
        send_code = (Button) findViewById(R.id.send_code);
        login_but = (Button) findViewById(R.id.login_but);
        head_left_click = (RelativeLayout) findViewById(R.id.head_left_click);
        head_right_click = (RelativeLayout) findViewById(R.id.head_right_click);
        linear_yuyin = (LinearLayout) findViewById(R.id.linear_yuyin);
        linear_xieyi = (LinearLayout) findViewById(R.id.linear_xieyi);
        linear_zhucexieyi = (LinearLayout) findViewById(R.id.linear_zhucexieyi);
        text_register = (TextView) findViewById(R.id.text_register);
        send_code.setOnClickListener(this);
        login_but.setOnClickListener(this);
        head_left_click.setOnClickListener(this);
        head_right_click.setOnClickListener(this);
        text_fenxianshu.setOnClickListener(this);
        text_rushi.setOnClickListener(this);
        linear_yuyin.setOnClickListener(this);
        text_yuyin.setOnClickListener(this);
        text_zhucexieyi.setOnClickListener(this);
        // Must come after setOnClickListener, because attaching a listener makes a view clickable
        // again; the text watchers below are what re-enable it.
        login_but.setClickable(false);
        text_yuyin.setText(Html.fromHtml("<u>点击立即获取语音验证码</u>"));
        text_zhucexieyi.setText(Html.fromHtml("<u>注册协议</u>"));
        text_fenxianshu.setText(Html.fromHtml("<u>风险提示书</u>"));
        text_rushi.setText(Html.fromHtml("<u>入市协议</u>"));
        text_register.setText(Html.fromHtml("<u>立即登录</u>"));

        // Version 3 shows only the registration-agreement link, while every other version shows
        // the risk-notice and market-entry agreement links.
        if (VersionConfig.getCurrentVersion() == 3) {
            linear_zhucexieyi.setVisibility(View.VISIBLE);
            linear_xieyi.setVisibility(View.GONE);
        } else {
            linear_zhucexieyi.setVisibility(View.GONE);
            linear_xieyi.setVisibility(View.VISIBLE);
        }
        // Both watchers apply the same rule to the trimmed lengths. An 11-character number with a
        // 6-character code makes the button clickable and gives it the active background. A
        // 5-character code, or a number padded with spaces, greys it out again.
        userid.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                int pnameLength = userid.getText().toString().trim().length();
                int smscodeLength = smscode.getText().toString().trim().length();
                if ((pnameLength == 11 && smscodeLength == 6)){
                    login_but.setClickable(true);
                    login_but.setBackgroundResource(R.drawable.rounded_login_button);
                }else{
                    login_but.setClickable(false);
                    login_but.setBackgroundResource(R.drawable.rounded_login_button_huise);
                }
            }
        });

        // Mirrors the phone watcher, so editing either field re-evaluates the button.
        smscode.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                int pnameLength = userid.getText().toString().trim().length();
                int smscodeLength = smscode.getText().toString().trim().length();
                if ((pnameLength == 11 && smscodeLength == 6)){
                    login_but.setClickable(true);
                    login_but.setBackgroundResource(R.drawable.rounded_login_button);
                }else{
                    login_but.setClickable(false);
                    login_but.setBackgroundResource(R.drawable.rounded_login_button_huise);
                }
            }
        });

    }

    /**
     * Only closes this screen and does not read the intent's contents.
     */
    public class LoginBroadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_left_click:
                finish();
                break;
            // Closes registration and opens the login screen in its place.
            case R.id.head_right_click:
                finish();
                Intent intent = new Intent(RegisteredOneActivity.this, LoginActivity.class);
                startActivity(intent);
                break;
            case R.id.send_code://点击获取验证码

                // The number is checked for existence first, and a code is sent only if the server
                // reports that it is unused.
                checkPhonNumber();
                break;
            case R.id.login_but:
                checkSMSCODE();
                break;
            // The countdown starts at once, before the server answers, and the request carries
            // type "1" to select a voice code. The dialog opens in parallel with the request.
            case R.id.text_yuyin:
                time.start();
                sendSMSCode("1");
                showExitGameAlert();
                break;
            // Each agreement link opens the same screen, and only the "type" extra ("4", "0" or
            // "1") decides which agreement it shows.
            case R.id.text_zhucexieyi:
                Intent intent_zhucexieyi = new Intent(RegisteredOneActivity.this, AgreementActivity.class);
                intent_zhucexieyi.putExtra("type", "4");
                startActivity(intent_zhucexieyi);
                break;
            case R.id.text_fenxianshu:
                Intent intent_fenxianshu = new Intent(RegisteredOneActivity.this, AgreementActivity.class);
                intent_fenxianshu.putExtra("type", "0");
                startActivity(intent_fenxianshu);
                break;
            case R.id.text_rushi:
                Intent intent_rushi = new Intent(RegisteredOneActivity.this, AgreementActivity.class);
                intent_rushi.putExtra("type", "1");
                startActivity(intent_rushi);
                break;
            default:
                break;
        }
    }

    /**
     * Validates the number locally with LoginService.isMobileNO, then posts it as "param". A
     * status of "y" in any letter case means the number is free. onFailure is empty, so a network
     * error produces no message.
     */
    private void checkPhonNumber() {
        if (LoginService.isMobileNO(userid.getText().toString())) {
            RequestParams rp = new RequestParams();
            rp.addQueryStringParameter("param", userid.getText().toString());
            xHttp.post(API.CHECK_PHONE_EXIT, rp, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    try {
                        JSONObject jsonObject = new JSONObject(responseInfo.result);
                        String status = jsonObject.getString("status");
                        if (status.equalsIgnoreCase("y")) {
                            sendSMSCode();
                            // The voice-code link becomes visible as soon as the text request is
                            // posted, before its result is known.
                            linear_yuyin.setVisibility(View.VISIBLE);
                        } else {
                            ToastManager.show(RegisteredOneActivity.this, "手机号码已注册");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(HttpException e, String s) {

                }
            });
        } else {
            ToastManager.show(RegisteredOneActivity.this, "请输入正确的手机号码");
        }
    }

    /**
     * The number is checked again because it is read fresh from the field. The same value is sent
     * as both userId and sendTarget.
     */
    private void sendSMSCode() {
        if (LoginService.isMobileNO(userid.getText().toString())) {
            RequestParams rp = new RequestParams();
            rp.addQueryStringParameter("userId", userid.getText().toString());
            rp.addQueryStringParameter("sendTarget", userid.getText().toString());
            xHttp.post(API.SEND_CODE, rp, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    Log.e("获取验证码", responseInfo.result);
                    try {
                        JSONObject jsonObject = new JSONObject(responseInfo.result);
                        if (jsonObject.getBoolean("success")) {
                            // The countdown starts only after the server confirms the send. A
                            // failed or unparseable reply leaves the resend button usable.
                            time.start();
                            ToastManager.show(RegisteredOneActivity.this, "验证码已发送");
                        } else {
                            ToastManager.show(RegisteredOneActivity.this, "短信获取失败,请稍后重试");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailure(HttpException e, String s) {

                }
            });
        } else {
            ToastManager.show(RegisteredOneActivity.this, "请输入正确的手机号码");
        }
    }

    /**
     * Same request as the text-code overload plus a "type" parameter. It does not start the timer,
     * because the voice branch in onClick has already done so.
     */
    private void sendSMSCode(String type) {
        if (LoginService.isMobileNO(userid.getText().toString())) {
            RequestParams rp = new RequestParams();
            rp.addQueryStringParameter("userId", userid.getText().toString());
            rp.addQueryStringParameter("sendTarget", userid.getText().toString());
            rp.addQueryStringParameter("type", type);
            xHttp.post(API.SEND_CODE, rp, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    try {
                        JSONObject jsonObject = new JSONObject(responseInfo.result);
                        if (jsonObject.getBoolean("success")) {
                            ToastManager.show(RegisteredOneActivity.this, "验证码已发送");
                        } else {
                            ToastManager.show(RegisteredOneActivity.this, "语音验证获取失败,请稍后重试");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(HttpException e, String s) {

                }
            });
        } else {
            ToastManager.show(RegisteredOneActivity.this, "请输入正确的手机号码");
        }
    }

    /**
     * No local validation is done here; the call is reached only through the login button, which
     * the watchers enable only at lengths 11 and 6. "isUpdate" is sent as "0".
     */
    private void checkSMSCODE() {
        RequestParams rp = new RequestParams();
        rp.addQueryStringParameter("userId", userid.getText().toString());
        rp.addQueryStringParameter("verifyCode", smscode.getText().toString());
        rp.addQueryStringParameter("isUpdate", "0");
        xHttp.post(API.CHECK_CODE, rp, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e("验证短信码是否正确", responseInfo.result);
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    if (jsonObject.getBoolean("success")) {
                        // Phone and code are re-read from the fields when the reply arrives, so an
                        // edit made while the request is pending is what gets forwarded.
                        Intent intent = new Intent(RegisteredOneActivity.this, RegisteredTwoActivity.class);
                        intent.putExtra("phone", userid.getText().toString());
                        intent.putExtra("smscode", smscode.getText().toString());
                        StartActivity(intent);
                    } else {
                        ToastManager.show(RegisteredOneActivity.this, "验证输入错误");

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                ToastManager.show(RegisteredOneActivity.this, "验证错误");
            }
        });
    }


    /**
     * Drives both resend controls from one countdown. Ticks lock them and show the remaining
     * seconds, and finishing restores their original labels and clickability.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            send_code.setTextColor(getResources().getColor(R.color.button_bg_login));
            send_code.setBackgroundResource(R.drawable.border_style_finl);
            Log.d("TIME_LOG", "重新发送");
            send_code.setText("重新获取验证码");
            send_code.setClickable(true);
            text_yuyin.setText(Html.fromHtml("<u>点击立即获取语音验证码</u>"));
            text_yuyin.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Clickable state is reasserted on every tick, so any change made between ticks lasts
            // at most one second.
            send_code.setClickable(false);
            // Integer division drops the fraction; for example, 59,400 ms remaining shows 59
            // seconds, and 999 ms shows 0.
            send_code.setText("剩余" + millisUntilFinished / 1000 + "秒");
            send_code.setTextColor(getResources().getColor(R.color.button_touming));
            send_code.setBackgroundResource(R.drawable.border_style_hui);
            text_yuyin.setText(Html.fromHtml("<u>" + millisUntilFinished / 1000 + "s后重新获取语音验证码" + "</u>"));
            text_yuyin.setClickable(false);


        }
    }

    /**
     * The dialog is shown before its window content is replaced, since AlertDialog installs its
     * own layout when it is first shown and would overwrite an earlier setContentView. The cancel
     * button in that layout only dismisses the dialog.
     */
    private void showExitGameAlert() {
        final AlertDialog dlg = new AlertDialog.Builder(RegisteredOneActivity.this).create();
        dlg.show();
        Window window = dlg.getWindow();
        window.setContentView(R.layout.dialog_yuyin);
        TextView cancel = (TextView) window.findViewById(R.id.btn_cancel);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.cancel();
            }
        });
    }
}
