/*
 * Common base for the app's activities. onCreate turns off the title bar, records the installed
 * version name, hides the soft keyboard and registers the activity with ActivityManager's app
 * manager; onDestroy undoes that registration. The lifecycle callbacks record the current state in
 * activityState and report resume and pause to Umeng analytics. Every onCreate overwrites the
 * static context, so the static StartActivity helpers always launch from the most recently created
 * activity.
 */
package com.elnovo.bijie.common;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.umeng.analytics.MobclickAgent;
import com.elnovo.bijie.common.utils.XHttp;

public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener {

    private boolean mAllowFullScreen = true;
    private static final int ACTIVITY_RESUME = 0;
    private static final int ACTIVITY_STOP = 1;
    private static final int ACTIVITY_PAUSE = 2;
    private static final int ACTIVITY_DESTROY = 3;
    /**
     * Holds the last activity whose onCreate ran, and is null until the first one does.
     */
    private static Context mContext;
    /**
     * Holds one of the ACTIVITY_* codes (0 resume, 1 stop, 2 pause, 3 destroy), set by the
     * matching callback and readable from outside the activity.
     */
    public int activityState;

    /**
     * Shared by all instances and rewritten on each onCreate; it stays null if the package lookup
     * fails.
     */
    public static String versionName =null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        xHttp = new XHttp(this);
        if (mAllowFullScreen) {
            // Window features must be requested before any content is set, so subclasses have to
            // call setContentView only after super.onCreate.
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        //获取当前应用的版本号
        try {
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
             versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        ActivityManager.getAppManager().addActivity(this);
        //测试模式下
        MobclickAgent.setDebugMode(true);
    }

    /**
     * @Fields xHttp : 包含get,post请求
     */
    public XHttp xHttp;

    /**
     * 跳转到指定界面
     *
     * @param clazz
     */
    public static void StartActivity(Class clazz) {
        Intent intent = new Intent(mContext, clazz);
        mContext.startActivity(intent);
    }

    public static void StartActivity(Intent intent) {
        mContext.startActivity(intent);
    }

    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        // Every call resets the configuration to defaults, including a font scale of 1, so the
        // app's text size does not follow the system font setting.
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }

    @Override
    protected void onResume() {
        activityState = ACTIVITY_RESUME;
        MobclickAgent.onResume(this);
        super.onResume();
    }

    @Override
    protected void onStop() {
        activityState = ACTIVITY_STOP;
        super.onStop();
    }

    @Override
    protected void onPause() {
        activityState = ACTIVITY_PAUSE;
        MobclickAgent.onPause(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        activityState = ACTIVITY_DESTROY;
        // Pairs with addActivity in onCreate, so the manager drops the activity once it is
        // destroyed.
        ActivityManager.getAppManager().removeActivity(this);
        super.onDestroy();
    }

}
