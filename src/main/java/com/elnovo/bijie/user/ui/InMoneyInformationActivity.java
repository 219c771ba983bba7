/*
 * Shows the account holder's name and E-bank account number, taken from the UserInformation passed
 * as the "information" extra, and links onward. The header goes to the deposit and withdrawal
 * records, the main button to the E-account deposit page, and the underlined quick-pay text to
 * FillingMoneyActivity with the same model. Like the deposit page, it closes itself when a
 * MONEY_RESULTS broadcast arrives.
 */
package com.elnovo.bijie.user.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnovo.bijie.R;
import com.elnovo.bijie.common.BaseActivity;
import com.elnovo.bijie.common.config.APPConfig;
import com.elnovo.bijie.user.model.UserInformation;

/**
 * 出入金---入金页面
 */
public class InMoneyInformationActivity extends BaseActivity implements View.OnClickListener{
    private RelativeLayout head_right_click;
    private Button bindBankButton;
    private ImageView iv_left;
    private TextView bankAccount,quick_pay,name;
    private MoneyResultsBroadCast mMoneyResultsBroadCast;

    private UserInformation accountInformationModel;//我的信息页面数据实体类

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity__inout_information);
        mMoneyResultsBroadCast=new MoneyResultsBroadCast();
        registerReceiver(mMoneyResultsBroadCast, new IntentFilter(APPConfig.MONEY_RESULTS));
        initView();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mMoneyResultsBroadCast!=null){
            unregisterReceiver(mMoneyResultsBroadCast);
        }
    }
    private void initView() {
        // The caller must supply a UserInformation under "information"; the setText calls below
        // read from it without a null check.
        accountInformationModel = (UserInformation) getIntent().getSerializableExtra("information");

        iv_left= (ImageView) findViewById(R.id.iv_left);
        bankAccount= (TextView) findViewById(R.id.bankAccount);
        quick_pay= (TextView) findViewById(R.id.quick_pay);
        name= (TextView) findViewById(R.id.name);
        bindBankButton= (Button) findViewById(R.id.bindBankButton);
        head_right_click= (RelativeLayout) findViewById(R.id.head_right_click);

        iv_left.setOnClickListener(this);
        bindBankButton.setOnClickListener(this);
        quick_pay.setOnClickListener(this);
        head_right_click.setOnClickListener(this);
        // Replaces the paint flags with underline only, so the text reads as a link.
        quick_pay.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线

        name.setText(accountInformationModel.getRealName());
        bankAccount.setText(accountInformationModel.getEbankAccount());

    }
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.head_right_click://出入金明细
                startActivity(new Intent(this,InAndOutDetailsActivity.class));
                break;
            case R.id.bindBankButton:
                startActivity(new Intent(this,InMoneyDetermineActivity.class));
                break;
            case R.id.quick_pay://我的绑定银行卡入金
                Intent intent=new Intent(this, FillingMoneyActivity.class);
                // Forwards state "0" together with the same model that this page received.
                intent.putExtra("state","0");
                intent.putExtra("information",accountInformationModel);
                startActivity(intent);
                break;
        }
    }
    /**
     * Finishes this page whenever a MONEY_RESULTS broadcast arrives; registered in onCreate and
     * released in onDestroy.
     */
    public class MoneyResultsBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    }
}
