/*
 * Runs the first step of a password reset: the user enters a phone number, checkPhone asks the
 * server whether it matches an account, and only on a "y" status does snedCode ask the server to
 * send a verification code. When the code is sent, the number is passed as the "phone" extra to
 * ResetPassWordOkActivity and this screen finishes. Both steps are asynchronous posts chained
 * through their success callbacks, and any other outcome leaves the user on this screen to try
 * again.
 */
package com.elnovo.bijie.user.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述： 重置密码第一步
 */
public class ResetPassWordActivity extends BaseActivity {

    private Button mSendCode;
    private EditText phone_number;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password_ok);
        initView();
    }

    private void initView() {
        // The back arrow closes the screen through ActivityManager's no-argument finishActivity()
        // rather than this.finish().
        RelativeLayout left_click = (RelativeLayout) findViewById(R.id.head_left_click);
        left_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityManager.getAppManager().finishActivity();
            }
        });
        mSendCode = (Button) findViewById(R.id.mSendCode);
        phone_number = (EditText) findViewById(R.id.phone_number);
        RelativeLayout right_click = (RelativeLayout) findViewById(R.id.head_right_click);
        // The right header button is hidden and the title and left icon are set in code, because
        // the layout does not fix them.
        right_click.setVisibility(View.GONE);
        TextView title=(TextView)findViewById(R.id.title);
        title.setText("重置密码");
        ((ImageView) findViewById(R.id.button_left)).setImageResource(R.drawable.back);
        // The activity itself is the listener, and onClick acts only on mSendCode.
        mSendCode.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mSendCode:
                checkPhone();
                break;
            default:
                break;
        }
    }

    /**
     * 1.校验手机号
     */
    private void checkPhone() {
        RequestParams rp = new RequestParams();
        // Sends the stored user ID as "name" and the trimmed phone text as "param" to
        // CHECK_PHONE_NUMBER.
        rp.addQueryStringParameter("name", SharedPreferencesManager.getUserId());
        rp.addQueryStringParameter("param", phone_number.getText().toString().trim());
        xHttp.post(API.CHECK_PHONE_NUMBER, rp, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.d("FIND_PASSWORD_LOG", responseInfo.result + "ddddddd");
                try {
                    // The status comparison ignores case, so "y" or "Y" proceeds to snedCode; any
                    // other value shows the user-not-found toast, and a missing key or bad JSON
                    // shows the busy message.
                    if (new JSONObject(responseInfo.result).getString("status").equalsIgnoreCase("y")) {
                        snedCode();
                    } else {
                        ToastManager.show(ResetPassWordActivity.this, "用户不存在");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastManager.show(ResetPassWordActivity.this, "系统繁忙,请稍后再试");
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                ToastManager.show(ResetPassWordActivity.this, "系统繁忙,请稍后再试");
            }
        });
    }

    /**
     * 2.发送验证码
     */
    private void snedCode() {
        RequestParams rp = new RequestParams();
        // The phone text is read again from the field and sent as both userId and sendTarget.
        rp.addQueryStringParameter("userId", phone_number.getText().toString().trim());
        rp.addQueryStringParameter("sendTarget", phone_number.getText().toString().trim());
        xHttp.post(API.FIND_PASSWORD_SEND_CODE, rp, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.d("FIND_PASSWORD_LOG", responseInfo.result);
                try {
                    // When success is true, it opens ResetPassWordOkActivity with the phone extra,
                    // toasts, and finishes this screen. When it is false, it shows the server's
                    // msg; the "" prefix turns that value into a string for the toast.
                    if (new JSONObject(responseInfo.result).getBoolean("success")) {
                        Log.d("FIND_PASSWORD_LOG", "response");
                        Intent intent = new Intent(ResetPassWordActivity.this, ResetPassWordOkActivity.class);
                        intent.putExtra("phone", phone_number.getText().toString().trim());
                        startActivity(intent);
                        ToastManager.show(ResetPassWordActivity.this, "验证码已成功发送");
                        finish();
                    } else {
                        ToastManager.show(ResetPassWordActivity.this, "" +
                                new JSONObject(responseInfo.result).getString("msg"));
                    }
                } catch (JSONException e) {
                    // A JSONException here is only logged, so the user sees no toast and stays on
                    // this screen.
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(HttpException e, String s) {
                ToastManager.show(ResetPassWordActivity.this, "系统繁忙,请稍后再试");
            }
        });

    }

}
