/*
 * Second step of setting or changing the payment password. It reads the SMS code and state passed
 * by the first step, checks that the two password fields match and are six characters long, then
 * posts the MD5 of the password with action reset to API.REASET_PAY_PASSWORD. On success it
 * finishes and broadcasts one of two actions chosen by state, so the first step closes as well.
 * The server's msg is shown in a centred long toast whether or not the request succeeded.
 */
package com.elnovo.bijie.user.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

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
 * 设置和修改资金密码
 */
public class BackPayPasswordTwoActivity extends BaseActivity {

    //设置资金密码/再验证资金密码
    private EditText pwd, pwds;

    private Button find_pwd_ok;

    private String verifyCode;//验证码

    private String state;//0:修改 1:设置

    private RelativeLayout head_left_click;//退出当前页面


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_back_password_two);
        initView();
    }

    //初始化控件
    private void initView() {
        verifyCode = getIntent().getStringExtra("verifyCode");
        state = getIntent().getStringExtra("state");

        pwd = (EditText) findViewById(R.id.pwd);
        pwds = (EditText) findViewById(R.id.pwds);
        find_pwd_ok = (Button) findViewById(R.id.find_pwd_ok);
        head_left_click = (RelativeLayout) findViewById(R.id.head_left_click);
        find_pwd_ok.setOnClickListener(this);
        head_left_click.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both fields are read on every click, including the back button, before the id is
        // checked.
        String pwd1 = pwd.getText().toString();
        String pwds2 = pwds.getText().toString();
        switch (v.getId()) {
            case R.id.head_left_click:
                finish();
                break;
            case R.id.find_pwd_ok:
                // Only the confirmation field's length is tested, but together with the equality
                // check below both entries end up exactly 6 characters: "12345" stops here, while
                // "123456" against "123457" reaches the mismatch toast.
                if(pwds.length()!=6){
                    ToastManager.show(this,"资金密码请输入6位数字");
                    break;
                }
                if (pwd1.equals(pwds2)) {
                    RequestParams param = new RequestParams();
                    param.addQueryStringParameter("userId", SharedPreferencesManager.getUserId());
                    param.addQueryStringParameter("token", SharedPreferencesManager.getTOKEN());
                    param.addQueryStringParameter("action","reset");
                    param.addQueryStringParameter("verifyCode",verifyCode);
                    // userId, token, action and code go as query parameters, and only the hashed
                    // password goes in the body; the typed text itself is never sent.
                    param.addBodyParameter("password", MD5Util.md5(pwds2));
                    resetPaymentPwd(param);
                } else {
                    ToastManager.show(this,"两次资金密码不一致");
                }
                break;
        }
    }

    //设置资金密码
    private void resetPaymentPwd(RequestParams rp) {

        xHttp.post(API.REASET_PAY_PASSWORD, rp, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.d("设置资金密码", responseInfo.result);
                try {
                    JSONObject data = new JSONObject(responseInfo.result);
                    // On success this screen finishes first and the broadcast then closes the
                    // first step; on failure neither screen closes, so the user can retry.
                    if (data.getBoolean("success")) {
                        //关闭当前界面
                        BackPayPasswordTwoActivity.this.finish();
                        //设置成功后还得关闭上一个界面
                        if("0".equals(state)){
                            // A state of "0" selects UPDATE_MONEY_PASSWORD, and any other value,
                            // null included, selects UPDATE_MONEY_PASSWORD_TWE; the first step
                            // listens for both.
                            BackPayPasswordTwoActivity.this.sendBroadcast(new Intent(APPConfig.UPDATE_MONEY_PASSWORD));
                        }else {
                            BackPayPasswordTwoActivity.this.sendBroadcast(new Intent(APPConfig.UPDATE_MONEY_PASSWORD_TWE));
                        }
                    }
                    // If msg is missing, JSONException skips this toast even though the finish and
                    // broadcast above have already happened.
                    Toast toast = Toast.makeText(BackPayPasswordTwoActivity.this, data.getString("msg"), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // A transport failure shows a fixed message and leaves both screens open.
            @Override
            public void onFailure(HttpException e, String s) {
                Log.d("设置资金密码", "设置资金密码失败");
                ToastManager.show(BackPayPasswordTwoActivity.this,"设置资金密码失败");
            }
        });
    }
}
