/*
 * Shows a static about screen. onCreate inflates the layout, and initView fills four text views:
 * one with the installed package's version name read from PackageManager, and three from APPConfig
 * company constants. The header back view is the only clickable view, and onClick handles it.
 */
package com.elnovo.bijie.user.ui;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnovo.bijie.R;
import com.elnovo.bijie.common.ActivityManager;
import com.elnovo.bijie.common.BaseActivity;
import com.elnovo.bijie.common.config.APPConfig;

/**
 * 关于我们
 */
public class AboutActivity extends BaseActivity {

    private TextView text_phone,common_name,comm_time;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_layout);
        initView();
    }

    private void initView() {
        RelativeLayout head_left = (RelativeLayout) findViewById(R.id.head_left_click);
        text_phone = (TextView)findViewById(R.id.text_phone);
        common_name= (TextView)findViewById(R.id.common_name);
        comm_time = (TextView)findViewById(R.id.comm_time);
        // The activity itself is the listener, so this click arrives at the onClick override below
        // and is routed by view id.
        head_left.setOnClickListener(this);
        TextView banbenhao = (TextView) findViewById(R.id.banbenhao);
        try {
            PackageManager manager = getPackageManager();
            // Flags 0 requests only the basic package info; a versionName of "1.2" would be shown
            // as "V1.2".
            PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
            banbenhao.setText("V" + info.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            // If the lookup fails, the label keeps whatever text the layout gave it, and the rest
            // of initView still runs.
            e.printStackTrace();
        }


        text_phone.setText(APPConfig.COMPANY_PHONE);
        common_name.setText(APPConfig.COMPANY_NAME);
        comm_time.setText(APPConfig.COMPANY_TIME);
    }

    @Override
    public void onClick(View v) {
        // Only the header back view is wired to this listener, so any other id falls through with
        // no action.
        switch (v.getId()) {
            case R.id.head_left_click:
                //返回
                ActivityManager.getAppManager().finishActivity();
                break;
        }
    }
}
