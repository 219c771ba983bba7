/*
 * Lists a fixed set of banks, each with an icon and a name, and returns the one the user picks to
 * the activity that started it. initIoc builds the list locally before the adapter is attached.
 * Tapping a row sends that bank's code and name back with result code 100 and finishes the
 * activity. The header's left button just closes the screen, and the right button opens
 * LimitActivity.
 */
package com.elnovo.bijie.user.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.elnovo.bijie.R;
import com.elnovo.bijie.common.BaseActivity;
import com.elnovo.bijie.common.adapter.CommonAdapter;
import com.elnovo.bijie.common.adapter.ViewHolder;
import com.elnovo.bijie.user.model.BankModel;

import java.util.ArrayList;
import java.util.List;

public class BindingBankActivity extends BaseActivity {

    private ListView        mBankList;
    /**
     * The list order matches the row positions, so the item click can index this list directly by
     * position.
     */
    private List<BankModel> mDataArray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_bank);
        initView();
        initData();
    }

    private void initView() {
        // 返回按钮监听
        RelativeLayout head_left_click = (RelativeLayout) findViewById(R
                .id.head_left_click);
        head_left_click.setOnClickListener(this);
        RelativeLayout head_right_click = (RelativeLayout) findViewById(R
                .id.head_right_click);
        head_right_click.setOnClickListener(this);
        //银行列表
        mBankList = (ListView) findViewById(R.id.bank_list);
    }

    private void initData() {
        // Must run before the adapter is built, because the adapter receives this list reference;
        // otherwise it would be null.
        initIoc();
        mBankList.setAdapter(new CommonAdapter<BankModel>(BindingBankActivity.this, R.layout.bindbank_item_layout, mDataArray) {
            @Override
            public void convert(ViewHolder helper, BankModel item) {
                helper.setImageResource(R.id.ioc, item.getBankIoc());
                helper.setText(R.id.name, item.getName());
            }
        });
        mBankList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.putExtra("bankCode",mDataArray.get(position).getBankCode());
                intent.putExtra("bankName",mDataArray.get(position).getName());
                // The result code is 100 rather than RESULT_OK, so the caller has to check for 100
                // before reading bankCode and bankName.
                setResult(100,intent);
                finish();
            }
        });
    }

    /**
     * Each entry holds a display name, an icon drawable and a numeric code. The code is what gets
     * returned as the bankCode extra, so adding a bank means adding a single line here.
     */
    private void initIoc() {
        mDataArray = new ArrayList<BankModel>();
        mDataArray.add(new BankModel("上海银行",R.drawable.sh, 325));
        mDataArray.add(new BankModel("工商银行",R.drawable.gs, 102));
        mDataArray.add(new BankModel("农业银行",R.drawable.ny, 103));
        mDataArray.add(new BankModel("中国银行",R.drawable.zg, 104));
        mDataArray.add(new BankModel("建设银行",R.drawable.js, 105));
        mDataArray.add(new BankModel("交通银行",R.drawable.jt, 301));
        mDataArray.add(new BankModel("兴业银行",R.drawable.xy, 309));
        mDataArray.add(new BankModel("光大银行",R.drawable.gd, 303));
        mDataArray.add(new BankModel("平安银行",R.drawable.pa, 307));
        mDataArray.add(new BankModel("浦发银行",R.drawable.pf, 310));
        mDataArray.add(new BankModel("中信银行",R.drawable.zx, 302));
        mDataArray.add(new BankModel("北京银行",R.drawable.bj, 313));
    }

    /**
     * Handles the header clicks that initView registers with this activity as the listener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 返回按钮
            case R.id.head_left_click:
                finish();
                break;
            case R.id.head_right_click:
                Intent intent = new Intent(this, LimitActivity.class);
                startActivity(intent);
                break;
        }
    }
}
