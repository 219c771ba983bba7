/*
 * Shows a settings screen with the app version, cache size, company phone and payment-password
 * status, and routes taps to the password, about, feedback, dial and logout actions. On every
 * resume it asks the server for user detail to set type ("1" means a payment password exists, "0"
 * means none). Only after that does it make the payment-password row clickable, so
 * PaymentPasswordActivity always receives a resolved type. Two system-wide receivers, registered
 * in onCreate and unregistered in onDestroy, simply finish the screen. Logout posts to the server
 * and, on success, clears the stored login, broadcasts two actions and resets three FragmentUser
 * statics.
 */
package com.elnovo.bijie.user.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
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
import com.elnovo.bijie.common.config.API;
import com.elnovo.bijie.common.config.APPConfig;
import com.elnovo.bijie.common.config.SharedPreferencesManager;
import com.elnovo.bijie.common.tools.DataCleanManager;
import com.elnovo.bijie.common.tools.StringUtil;
import com.elnovo.bijie.common.utils.ToastManager;
import com.elnovo.bijie.user.model.UserInformation;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends BaseActivity {

    /**
     * Both receivers are registered with Context.registerReceiver rather than
     * LocalBroadcastManager, so they hear global broadcasts; each one only finishes this activity.
     */
    private UpdateMoneyPasswordBroadCast mUpdateMoneyPasswordBroadCast;
    private UpdatePasswordSetBroadCast mUpdatePasswordSetBroadCast;

    private Button exit_but;
    private RelativeLayout about_but;
    private RelativeLayout update_pwd;
    private RelativeLayout payment_password;
    private RelativeLayout tell_phone;
    private RelativeLayout rela_clear;
    //意见反馈
    private RelativeLayout yjfk;

    //显示数据
    private TextView mData;
    //是否设置支付密码
    private TextView setpwd;

    //版本号
    private TextView version_code;
    //公司电话
    private TextView text_phone;

    //设置还是修改
    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set);
        mUpdateMoneyPasswordBroadCast = new UpdateMoneyPasswordBroadCast();
        registerReceiver(mUpdateMoneyPasswordBroadCast, new IntentFilter(APPConfig.UPDATE_MONEY_PASSWORD));
        mUpdatePasswordSetBroadCast = new UpdatePasswordSetBroadCast();
        registerReceiver(mUpdatePasswordSetBroadCast, new IntentFilter(APPConfig.UPDATE_WEDPASS_SET));
        initView();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the status refreshes after returning from the payment password
        // screen.
        checkSetPatPwd();
    }

    private void initView() {
        exit_but = (Button) findViewById(R.id.exit_but);
        mData = (TextView) findViewById(R.id.mData);
        setpwd = (TextView) findViewById(R.id.setpwd);
        version_code = (TextView) findViewById(R.id.version_code);
        text_phone = (TextView) findViewById(R.id.text_phone);
        /**密码管理 */
        update_pwd = (RelativeLayout) findViewById(R.id.pwd_manager);
        tell_phone = (RelativeLayout) findViewById(R.id.tell_phone);
        rela_clear = (RelativeLayout) findViewById(R.id.rela_clear);
        about_but = (RelativeLayout) findViewById(R.id.about_but);
        //支付密码管理
        payment_password = (RelativeLayout) findViewById(R.id.payment_password);
        yjfk = (RelativeLayout) findViewById(R.id.yjfk);
        ImageView left_button_icon = (ImageView) findViewById(R.id.button_left);
        left_button_icon.setImageResource(R.drawable.back);
        RelativeLayout left_click = (RelativeLayout) findViewById(R.id.head_left_click);
        left_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityManager.getAppManager().finishActivity();
            }
        });
        update_pwd.setOnClickListener(this);
        rela_clear.setOnClickListener(this);
        tell_phone.setOnClickListener(this);
        about_but.setOnClickListener(this);
        exit_but.setOnClickListener(this);
        payment_password.setOnClickListener(this);
        //默认不能点击，初始化支付密码的状态之后才可以进
        payment_password.setClickable(false);
        yjfk.setOnClickListener(this);
        // The logout button is hidden when no token is stored.
        if (StringUtil.isEmpty(SharedPreferencesManager.getTOKEN()))
            exit_but.setVisibility(Button.GONE);
        else
            exit_but.setVisibility(Button.VISIBLE);
        text_phone.setText(APPConfig.COMPANY_PHONE);
    }

    private void initData() {
        try {
            PackageManager pm = getPackageManager();
            // The version comes from this package's own info, e.g. "1.0" is shown as "1.0版本".
            // Failures are only printed, and because both lookups share one try, a failed version
            // lookup also skips the cache size.
            PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
            version_code.setText(pi.versionName + "版本");
            mData.setText(DataCleanManager.getTotalCacheSize(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pwd_manager://修改登录密码
                StartActivity(UpdatePassWordActivity.class);
                break;
            case R.id.payment_password:
                Intent intent = new Intent(this, PaymentPasswordActivity.class);
                // type is "1" or "0" as set by checkSetPatPwd; the row cannot be tapped before
                // then.
                intent.putExtra("type", type);
                startActivity(intent);
                break;
            case R.id.rela_clear://清除缓存
                try {
                    // The cache size is re-read after clearing so the label shows what remains.
                    // Any exception shows the failure toast instead.
                    DataCleanManager.clearAllCache(this);
                    mData.setText(DataCleanManager.getTotalCacheSize(this));
                    ToastManager.show(this, "清除成功");
                } catch (Exception e) {
                    ToastManager.show(this, "清除失败");
                }
                break;
            case R.id.tell_phone://电话
                // ACTION_DIAL opens the dialer with the number filled in; it does not place the
                // call.
                Intent phone = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
                        + APPConfig.COMPANY_PHONE));
                startActivity(phone);
                break;
            case R.id.about_but:
                StartActivity(AboutActivity.class);
                break;
            case R.id.yjfk:
                startActivity(new Intent(this, FeedbackActivity.class));
                break;
            case R.id.exit_but:
                loginout();
                break;
        }
    }

    private void loginout() {
        RequestParams rp = new RequestParams();
        rp.addQueryStringParameter("userId", SharedPreferencesManager.getUserId());
        rp.addQueryStringParameter("token", SharedPreferencesManager.getTOKEN());
        xHttp.post(API.LOGIN_OUT, rp, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    // On success the stored login is cleared first. Then LOGOUT_LOAD_DATA and
                    // EXIT_LOGIN are broadcast system-wide, the screen finishes, and
                    // FragmentUser's max, ccprice and sumyk are reset to 0. Any response without
                    // success true shows the log-in-first toast, and malformed JSON is only
                    // printed.
                    if (new JSONObject(responseInfo.result).getBoolean("success")){
                        SharedPreferencesManager.exitLogin();
                        ToastManager.show(SettingActivity.this, "退出成功");
                        sendBroadcast(new Intent(APPConfig.LOGOUT_LOAD_DATA));
                        sendBroadcast(new Intent(APPConfig.EXIT_LOGIN));
                        finish();
                        FragmentUser.max = 0;
                        FragmentUser.ccprice = 0;
                        FragmentUser.sumyk = 0;
                    }else {
                        ToastManager.show(SettingActivity.this, "请先登录");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Log.d("LOGIN_OUT_LOG", "退出失败");
                // An HTTP failure leaves the stored login untouched.
                ToastManager.show(SettingActivity.this, "系统繁忙，稍后再试");
            }
        });

    }

    @Override
    protected void onDestroy() {
        // The null checks cover a destroy before onCreate finished registering the receivers.
        super.onDestroy();
        if (mUpdateMoneyPasswordBroadCast != null) {
            unregisterReceiver(mUpdateMoneyPasswordBroadCast);
        }
        if (mUpdatePasswordSetBroadCast != null) {
            unregisterReceiver(mUpdatePasswordSetBroadCast);
        }
    }

    private void checkSetPatPwd() {
        // Skipped when no user id is stored, which leaves the row unclickable and the status label
        // unchanged.
        if (StringUtil.isNotEmpty(SharedPreferencesManager.getUserId())) {
            RequestParams rp = new RequestParams();
            rp.addQueryStringParameter("userId", SharedPreferencesManager.getUserId());
            rp.addQueryStringParameter("token", SharedPreferencesManager.getTOKEN());
            xHttp.post(API.USER_DETAIL, rp, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    Log.d("基本信息",responseInfo.result);
                    // fastjson maps the response onto UserInformation, and isPayPwd alone decides
                    // both the label and type.
                    UserInformation information= JSON.parseObject(responseInfo.result,UserInformation.class);
                    if (information.isPayPwd()) {
                        type = "1";
                        setpwd.setText("已设置");
                    } else {
                        type = "0";
                        setpwd.setText("未设置");
                    }
                    // From this point PaymentPasswordActivity can be opened with type already set.
                    // An HTTP failure leaves the row unclickable.
                    payment_password.setClickable(true);
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                }
            });
        }
    }

    public class UpdatePasswordSetBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Closes the screen when UPDATE_WEDPASS_SET is broadcast.
            finish();
        }
    }

    public class UpdateMoneyPasswordBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Closes the screen when UPDATE_MONEY_PASSWORD is broadcast.
            finish();
        }
    }
}
