/*
 * Completes the second registration step: it takes the phone number and SMS code passed in the
 * launching Intent, checks the password and an optional referrer ID, then runs a chain of
 * asynchronous posts. With a referrer, the chain starts at sendAgentId, which verifies the ID
 * before calling sendRegister(agentId); without one, it starts at sendRegister(). A successful
 * registration calls login, which saves the token and user ID to SharedPreferencesManager, then
 * loadUserInfo and loadUserMoney, which read those values back. The LoadingFragment ld is shown
 * once at the start of the chain and left up through the steps in between.
 */
package com.elnovo.bijie.user.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.elnovo.bijie.common.BaseApplication;
import com.elnovo.bijie.common.config.API;
import com.elnovo.bijie.common.config.APPConfig;
import com.elnovo.bijie.common.config.SharedPreferencesManager;
import com.elnovo.bijie.common.tools.MD5Util;
import com.elnovo.bijie.common.tools.StringUtil;
import com.elnovo.bijie.common.utils.ToastManager;
import com.elnovo.bijie.common.utils.ToastShow;
import com.elnovo.bijie.common.volley.fragment.LoadingFragment;
import com.elnovo.bijie.user.model.LoginSuccess;
import com.elnovo.bijie.user.model.UserDetail;
import com.elnovo.bijie.user.model.UserMoney;
import com.elnovo.bijie.user.service.LoginService;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisteredTwoActivity extends BaseActivity {

    private EditText edittext_passwrod;
    private EditText edittext_tuijianren;
    private LoadingFragment ld;
    private ToastShow toastShow;

    private Button login_but;
    /**
     * Set from the launching Intent's "phone" extra and reused as userId by both the register and
     * login requests.
     */
    private String phone;
    /**
     * Set from the "smscode" extra and sent as verifyCode; a missing extra leaves this null.
     */
    private String smscode;
    private ImageView xianshi;
    private RelativeLayout head_left_click;
    private RelativeLayout head_right_click;
    private TextView text_register;

    /**
     * Password visibility flag: 0 means the field is masked, 1 means it shows plain text; onClick
     * flips it on each tap of xianshi.
     */
    int showPassword = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reqistered_two);
        ld = LoadingFragment.getInitialize();
        toastShow = new ToastShow(this);
        initView();
    }

    private void initView() {
        // The launching activity must supply both extras, because nothing on this screen lets the
        // user re-enter them.
        phone = getIntent().getStringExtra("phone");
        smscode = getIntent().getStringExtra("smscode");
        login_but = (Button) findViewById(R.id.login_but);
        xianshi = (ImageView) findViewById(R.id.xianshi);
        edittext_passwrod = (EditText) findViewById(R.id.edittext_passwrod);
        edittext_tuijianren = (EditText) findViewById(R.id.edittext_tuijianren);
        head_left_click = (RelativeLayout) findViewById(R.id.head_left_click);
        head_right_click = (RelativeLayout) findViewById(R.id.head_right_click);
        text_register = (TextView) findViewById(R.id.text_register);
        // The activity itself is the listener, so all four views are routed through onClick by
        // view id.
        login_but.setOnClickListener(this);
        head_left_click.setOnClickListener(this);
        head_right_click.setOnClickListener(this);
        xianshi.setOnClickListener(this);
        text_register.setText(Html.fromHtml("<u>立即登录</u>"));
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_left_click:
                finish();
                break;
            // Closes this screen and opens LoginActivity through the inherited StartActivity
            // helper.
            case R.id.head_right_click:
                finish();
                StartActivity(LoginActivity.class);
                break;
            case R.id.xianshi:
                // The icon and the transformation method change together so the icon always
                // matches the field's current state.
                if (showPassword == 0) {
                    showPassword = 1;
                    xianshi.setImageResource(R.drawable.open_money);
                    edittext_passwrod.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    showPassword = 0;
                    xianshi.setImageResource(R.drawable.coles_money);
                    edittext_passwrod.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                break;
            case R.id.login_but:
                checkPwd();
                break;
            default:
                break;
        }
    }


    private void checkPwd() {
        // LoginService.isPassWord returns 0 for an acceptable password; codes 1 to 3 map to the
        // toasts below, and only codes 0 to 4 are handled.
        int code = LoginService.isPassWord(edittext_passwrod.getText().toString().trim());
        String tuijianrenId = edittext_tuijianren.getText().toString().trim();
        // The referrer is optional, but when it is non-empty it must be exactly 8 characters.
        // Otherwise code 4 replaces whatever the password check returned: a valid password with
        // "1234567" gives 4, and a bad password with a 7-character ID also shows only the referrer
        // message.
        if (!StringUtil.isEmpty(tuijianrenId)) {
            if (tuijianrenId.length() != 8) {
                code = 4;
            }
        }
        // Only code 0 reaches the network, and a non-empty referrer is verified by the server
        // before registering.
        if (code == 0) {
            if (StringUtil.isNotEmpty(tuijianrenId)) {
                sendAgentId(tuijianrenId);
            } else {
                sendRegister();
            }
        } else if (code == 1) {
            ToastManager.show(this, "密码只能为字母数组组合");
        } else if (code == 2) {
            ToastManager.show(this, "密码长度不正确");
        } else if (code == 3) {
            ToastManager.show(this, "请输入密码");
        } else if (code == 4) {
            ToastManager.show(this, "推荐人ID长度为8位");
        }
    }


    /**
     * 注册登录
     */
    private void sendRegister(String agentId) {
        // Sends the same request as sendRegister() plus agentId. It does not show ld because
        // sendAgentId already showed it and left it up on success.
        RequestParams rp = new RequestParams();
        rp.addQueryStringParameter("userId", phone);
        // The password goes out as the MD5 of the trimmed text, the same value login sends later.
        rp.addQueryStringParameter("password", MD5Util.md5(edittext_passwrod.getText().toString().trim()));
        rp.addQueryStringParameter("verifyCode", smscode);
        rp.addQueryStringParameter("agentId", agentId);
        xHttp.post(API.USER_REGISTER, rp, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.d("REG_CHECK_LOG", responseInfo.result);
                try {
                    // The response must be JSON with a boolean "success". True continues to login
                    // with ld still showing; false, a missing key or malformed JSON dismisses ld
                    // and stops the chain.
                    if (new JSONObject(responseInfo.result).getBoolean("success")) {
                        ToastManager.show(RegisteredTwoActivity.this, "注册成功");
                        login();
                    } else {
                        ToastManager.show(RegisteredTwoActivity.this, "系统繁忙,稍后再试");
                        ld.dismiss();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ld.dismiss();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                ld.dismiss();
                ToastManager.show(RegisteredTwoActivity.this, "系统繁忙,稍后再试");
            }
        });
    }



    /**
     * 注册登录
     */
    private void sendRegister() {
        // The loader is shown here because this is where the chain starts when no referrer was
        // entered.
        ld.show(getSupportFragmentManager(), "加载中..");
        RequestParams rp = new RequestParams();
        rp.addQueryStringParameter("userId", phone);
        rp.addQueryStringParameter("password", MD5Util.md5(edittext_passwrod.getText().toString().trim()));
        rp.addQueryStringParameter("verifyCode", smscode);
        xHttp.post(API.USER_REGISTER, rp, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.d("REG_CHECK_LOG", responseInfo.result);
                try {
                    if (new JSONObject(responseInfo.result).getBoolean("success")) {
                        ToastManager.show(RegisteredTwoActivity.this, "注册成功");
                        login();
                    } else {
                        ToastManager.show(RegisteredTwoActivity.this, "系统繁忙,稍后再试");
                        ld.dismiss();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ld.dismiss();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                ld.dismiss();
                ToastManager.show(RegisteredTwoActivity.this, "系统繁忙,稍后再试");
            }
        });
    }


    /**
     * Recomputes the MD5 from the password field rather than keeping it, so it logs in with the
     * same text the registration used as long as the field is unchanged; versionName is an
     * inherited field.
     */
    public void login() {
        RequestParams rp = new RequestParams();
        rp.addQueryStringParameter("userId", phone);
        rp.addQueryStringParameter("password", MD5Util.md5(edittext_passwrod.getText().toString().trim()));
        rp.addQueryStringParameter("deviceId", BaseApplication.getDeviceId_2());
        rp.addQueryStringParameter("versionCode", versionName);
        xHttp.post(API.USER_LOGIN, rp, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LoginSuccess loginSuccess = JSON.parseObject(responseInfo.result, LoginSuccess.class);
                // A null parse result and a success of false both end the chain: ld is dismissed,
                // and the server's msg is toasted, or a generic message when nothing parsed.
                if (loginSuccess != null && loginSuccess.getSuccess()) {
                    // These values must be saved before loadUserInfo runs, because it and
                    // loadUserMoney read userId and token back from SharedPreferencesManager.
                    SharedPreferencesManager.setTOKEN(loginSuccess.getToken());
                    SharedPreferencesManager.setDeviceId(BaseApplication.getDeviceId_2());
                    SharedPreferencesManager.setUserId(loginSuccess.getUserId());
                    Log.d("LOGIN_SUCCESS", "USER_ID" + loginSuccess.getUserId());
                    SharedPreferencesManager.setUserName(phone);
                    loadUserInfo();
                } else {
                    ld.dismiss();
                    ToastManager.show(RegisteredTwoActivity.this,
                            loginSuccess != null ? loginSuccess.getMsg() : "服务器繁忙");
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                ld.dismiss();
                e.printStackTrace();
                ToastManager.show(RegisteredTwoActivity.this, "服务器繁忙");
            }
        });

    }

    /**
     * Copies the profile fields of the USER_DETAIL response into SharedPreferencesManager, then
     * always moves on to loadUserMoney.
     */
    private void loadUserInfo() {
        RequestParams rp = new RequestParams();
        rp.addQueryStringParameter("userId", SharedPreferencesManager.getUserId());
        rp.addQueryStringParameter("token", SharedPreferencesManager.getTOKEN());
        xHttp.post(API.USER_DETAIL, rp, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.d("LOGIN_SUCCESS", responseInfo.result);
                UserDetail user = JSON.parseObject(responseInfo.result, UserDetail.class);
                SharedPreferencesManager.setBankNo(user.getBankNo());
                SharedPreferencesManager.setCetificateNo(user.getCetificateNo());
                SharedPreferencesManager.setCITY(user.getCity());
                SharedPreferencesManager.setCreateTime(user.getCreateTime());
                SharedPreferencesManager.setDESC(user.getDesc());
                SharedPreferencesManager.setEMAIL(user.getEmail());
                SharedPreferencesManager.setLoginInfo(user.getLoginInfo());
                SharedPreferencesManager.setLoginIp(user.getLoginIp());
                SharedPreferencesManager.setLoginTime(user.getLoginTime());
                SharedPreferencesManager.setMOBLIE(user.getMobile());
                SharedPreferencesManager.setSEX(user.getSex());
                loadUserMoney();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // A failed profile request still continues the chain, so login completes without
                // the stored profile fields.
                loadUserMoney();
            }
        });
    }

    private void loadUserMoney() {
        RequestParams rp = new RequestParams();
        rp.addQueryStringParameter("userId", SharedPreferencesManager.getUserId());
        rp.addQueryStringParameter("token", SharedPreferencesManager.getTOKEN());
        xHttp.post(API.USER_MONEY, rp, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.d("LOGIN_SUCCESS", "----" + responseInfo.result);
                // Notifies listeners of LOGIN_POSITION_DATA and LOGIN_SUCCESSFUL, then closes the
                // screen and dismisses ld. finish() only schedules destruction, so the lines after
                // it still run and store the parsed UserMoney in BaseApplication.
                sendBroadcast(new Intent(APPConfig.LOGIN_POSITION_DATA));
                sendBroadcast(new Intent(APPConfig.LOGIN_SUCCESSFUL));
                finish();
                ld.dismiss();
                UserMoney mUserMoney = JSON.parseObject(responseInfo.result, UserMoney.class);
                BaseApplication.setUserMoney(mUserMoney);
                Log.d("LOGIN_SUCCESS", "--关闭了--");
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // On failure it toasts and closes this activity through ActivityManager instead of
                // calling finish().
                ToastManager.show(RegisteredTwoActivity.this, "获取金额失败");
                ActivityManager.getAppManager().finishActivity(RegisteredTwoActivity.this);
            }
        });
    }




    /**
     * 输入推荐人ID
     */
    private void sendAgentId(final String tid) {
        // The loader shown here stays up when the referrer checks pass, so sendRegister(tid)
        // continues under it.
        ld.show(getSupportFragmentManager(), "加载中..");
        RequestParams rp = new RequestParams();
        rp.addQueryStringParameter("agentId", tid);
        xHttp.post(API.GET_AGENTINFO, rp, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.d("sendAgentId", responseInfo.result);
                try {
                    // isExist, isBind and isAgent must all be true. The first false ends the chain
                    // with the invalid-referrer toast, and a missing key throws JSONException,
                    // which dismisses ld.
                    if (!new JSONObject(responseInfo.result).getBoolean("isExist")) {
                        toastShow.toastShow("无效的推荐人ID");
                        ld.dismiss();
                    } else if (!new JSONObject(responseInfo.result).getBoolean("isBind")) {
                        toastShow.toastShow("无效的推荐人ID");
                        ld.dismiss();
                    } else if (!new JSONObject(responseInfo.result).getBoolean("isAgent")) {
                        toastShow.toastShow("无效的推荐人ID");
                        ld.dismiss();
                    } else {
                        sendRegister(tid);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ld.dismiss();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                ld.dismiss();
                ToastManager.show(RegisteredTwoActivity.this, "系统繁忙,稍后再试");
            }
        });
    }

}
