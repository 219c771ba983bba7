/*
 * Shows a fixed list of per-bank single-deposit limits with the header back button as the only
 * control. The rows come from the LIMITS array, which an ArrayAdapter puts into the platform
 * one-line list item, so they render exactly as written.
 */
package com.elnovo.bijie.user.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elnovo.bijie.R;
import com.elnovo.bijie.common.BaseActivity;

/**
 * 查看限额：快捷支付各银行的单笔入金限额(与FillingMoneyActivity里的限额一致)
 */
public class LimitActivity extends BaseActivity {

    /**
     * Each entry is one finished display line, so the bank name, spacing and amount cannot be
     * styled separately. Changing a limit means editing the text here, and the other screen that
     * lists the same limits must change along with it.
     */
    private static final String[] LIMITS = {
            "工商银行    单笔限额 50000元",
            "农业银行    单笔限额 200000元",
            "中国银行    单笔限额 50000元",
            "建设银行    单笔限额 200000元",
            "交通银行    单笔限额 5000元",
            "兴业银行    单笔限额 50000元",
            "光大银行    单笔限额 200000元",
            "平安银行    单笔限额 5000元",
            "邮政储蓄    单笔限额 200000元",
            "浦发银行    单笔限额 50000元",
            "中信银行    单笔限额 5000元",
            "北京银行    单笔限额 5000元"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_limit);
        // The activity itself is the listener, and onClick below handles only this view.
        findViewById(R.id.head_left_click).setOnClickListener(this);
        ((TextView) findViewById(R.id.title)).setText("银行限额");
        ((ListView) findViewById(R.id.limit_list)).setAdapter(
                new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, LIMITS));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.head_left_click) {
            finish();
        }
    }
}
