/*
 * Lets the user either set a funds password for the first time or change an existing one, chosen
 * by the "type" intent extra, where "0" means set. initView relabels the two input rows for that
 * mode, and the confirm button checks the entries, then posts userId and token in the query and
 * MD5Util-hashed passwords in the body to the set or update endpoint. A receiver for
 * APPConfig.UPDATE_MONEY_PASSWORD registered in onCreate closes the page whenever that broadcast
 * arrives, and onDestroy unregisters it.
 */
package com.elnovo.bijie.user.ui;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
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
import com.elnovo.bijie.common.tools.MD5Util;
import com.elnovo.bijie.common.utils.ToastManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 资金密码设置页面
 */
public class PaymentPasswordActivity extends BaseActivity {
    private RelativeLayout head_left_click;
    // 密码
    private EditText pwd;
    // 旧密码
    private EditText old_pwd;
    // 新密码
    private EditText new_pwd;
    // 忘记密码
    private TextView forget_pwd;
    private Button update_ok;
    // 修改广播接收者
    private UpdateMoneyPasswordBroadCast mUpdateMoneyPasswordBroadCast;
    //判断设置（0）或修改
    private String type;
    /**
     * Title and the two row labels are rewritten by initView to match the mode.
     */
    private TextView title;
    private TextView text_pwd1;
    private TextView text_pwd2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_password);
        initView();
        // 注册修改密码广播
        mUpdateMoneyPasswordBroadCast = new UpdateMoneyPasswordBroadCast();
        IntentFilter filterModifyPassword = new IntentFilter();
        filterModifyPassword.addAction(APPConfig.UPDATE_MONEY_PASSWORD);
        // Registered here and unregistered in onDestroy; the two calls must stay paired, or the
        // receiver outlives the activity and Android reports it as leaked.
        registerReceiver(mUpdateMoneyPasswordBroadCast, filterModifyPassword);
    }

    @TargetApi(Build.VERSION_CODES.CUPCAKE)
    private void initView() {
        // A missing extra gives null, which fails "0".equals and so opens modify mode.
        type = getIntent().getStringExtra("type");
        title = (TextView) findViewById(R.id.title);
        text_pwd1 = (TextView) findViewById(R.id.text_pwd1);
        text_pwd2= (TextView) findViewById(R.id.text_pwd2);

        forget_pwd = (TextView) findViewById(R.id.forget_pwd);
        update_ok = (Button) findViewById(R.id.update_ok);
        head_left_click = (RelativeLayout) findViewById(R.id.head_left_click);
        old_pwd = (EditText) findViewById(R.id.old_pwd);
        pwd = (EditText) findViewById(R.id.pwd);
        new_pwd = (EditText) findViewById(R.id.new_pwd);
        head_left_click.setOnClickListener(this);
        update_ok.setOnClickListener(this);
        forget_pwd.setOnClickListener(this);

        // In set mode old_pwd takes the login password and the forgot link is hidden; in modify
        // mode it takes the current funds password and the link is shown.
        if ("0".equals(type)) {
            title.setText("设置资金密码");
            text_pwd1.setText("登录密码");
            text_pwd2.setText("资金密码");

            old_pwd.setHint("请输入登录密码");
            forget_pwd.setVisibility(View.GONE);
        } else {
            title.setText("修改资金密码");
            text_pwd1.setText("资金密码");
            text_pwd2.setText("新资金密码");

            old_pwd.setHint("请输入资金密码");
            forget_pwd.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Read on every click, though only the update_ok branch uses it.
        String pwds = pwd.getText().toString();
        switch (v.getId()) {
            case R.id.head_left_click:
                finish();
                break;
            case R.id.update_ok:
                // pwd must be exactly six characters and equal new_pwd; e.g. "123456" in both
                // passes, "12345" stops here with a toast, and a mismatch shows a toast and sends
                // nothing.
                if (pwds.length() != 6) {
                    ToastManager.show(PaymentPasswordActivity.this, "资金密码请输入6位数字");
                    return;
                } else if (!pwds.equals(new_pwd.getText().toString())) {
                    ToastManager.show(PaymentPasswordActivity.this, "两次资金密码不一致");
                }else {
                    if ("0".equals(type)) {
                        //设置资金密码
                        RequestParams rp = new RequestParams();
                        rp.addQueryStringParameter("userId", SharedPreferencesManager.getUserId());
                        rp.addQueryStringParameter("token", SharedPreferencesManager.getTOKEN());
                        // Set mode sends the login password as loginPwd and the new funds password
                        // as paypassword, each trimmed and then passed through MD5Util.md5.
                        rp.addBodyParameter("loginPwd", MD5Util.md5(old_pwd.getText().toString().trim()));
                        Log.d("设置资金密码", SharedPreferencesManager.getUserId());
                        rp.addBodyParameter("paypassword", MD5Util.md5(new_pwd.getText().toString().trim()));
                        SetPaymentPwd(rp);
                    } else {
                        //修改资金密码
                        RequestParams rps = new RequestParams();
                        rps.addQueryStringParameter("userId", SharedPreferencesManager.getUserId());
                        rps.addQueryStringParameter("token", SharedPreferencesManager.getTOKEN());
                        // Modify mode hashes the old and new funds passwords as typed, without
                        // trimming.
                        rps.addBodyParameter("oldPayPwd", MD5Util.md5(old_pwd.getText().toString()));
                        rps.addBodyParameter("newPayPwd", MD5Util.md5(new_pwd.getText().toString()));
                        UpdatePaymentPwd(rps);
                    }
				}
                break;
            case R.id.forget_pwd:
                //忘记资金密码
                Intent intent = new Intent(PaymentPasswordActivity.this, BackPayPasswordOneActivity.class);
                // Opens the forgot-password flow with state "0".
                intent.putExtra("state","0");
                startActivity(intent);
                break;
        }
    }

    //设置资金密码
    private void SetPaymentPwd(RequestParams rp ) {

        xHttp.post(API.SETPAYPWD, rp, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.d("设置资金密码", responseInfo.result);
                JSONObject data;
                try {
                    data = new JSONObject(responseInfo.result);
                    // The page closes only when success is true, but the server's msg is shown
                    // either way; a missing key throws JSONException, which is only printed, so no
                    // toast appears.
                    if (data.getBoolean("success")) {
                        finish();
                    }
                    ToastManager.show(PaymentPasswordActivity.this, data.getString("msg"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                Log.d("设置资金密码", "设置资金密码失败");
                // Network failure keeps the page open with the entered values and shows a fixed
                // message.
                ToastManager.show(PaymentPasswordActivity.this, "设置资金密码失败");
            }
        });
    }

    //修改资金密码
    private void UpdatePaymentPwd(RequestParams rp) {
        xHttp.post(API.UPDATEPAYPWD, rp, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.d("修改资金密码", responseInfo.result);
                JSONObject data;
                try {
                    data = new JSONObject(responseInfo.result);
                    // Same contract as SetPaymentPwd: close on success, always show msg.
                    if (data.getBoolean("success")) {
                        finish();
                    }
                    ToastManager.show(PaymentPasswordActivity.this, data.getString("msg"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                Log.d("修改资金密码", "修改资金密码失败");
                // Network failure keeps the page open and shows a fixed message.
                ToastManager.show(PaymentPasswordActivity.this, "修改资金密码失败");
            }
        });
    }


    // 资金密码更新广播，收到后关闭页面
    public class UpdateMoneyPasswordBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any broadcast matching the registered filter closes the page, whatever its extras.
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 销毁广播接收
        if (mUpdateMoneyPasswordBroadCast != null) {
            // Undoes the registration made in onCreate, which always sets this field.
            unregisterReceiver(mUpdateMoneyPasswordBroadCast);
        }
    }
}
