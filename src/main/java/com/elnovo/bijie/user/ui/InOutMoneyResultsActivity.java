/*
 * Shows the result screen after a deposit or withdrawal. It sets its title and messages from the
 * "type" and "money" extras of the Intent that launched it. Either header button closes the
 * screen, and the right one also broadcasts APPConfig.MONEY_RESULTS afterwards.
 */
package com.elnovo.bijie.user.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnovo.bijie.R;
import com.elnovo.bijie.common.BaseActivity;
import com.elnovo.bijie.common.config.APPConfig;

public class InOutMoneyResultsActivity extends BaseActivity {
	private RelativeLayout head_left_click,head_right_click;
	private TextView title,type,results;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_money_results);
		initview();
	}

	private void initview() {
		String types=getIntent().getStringExtra("type");
		String money=getIntent().getStringExtra("money");
		title=(TextView) findViewById(R.id.title);
		type=(TextView) findViewById(R.id.type);
		results=(TextView) findViewById(R.id.results);
		head_left_click = (RelativeLayout) findViewById(R.id.head_left_click);
		head_right_click = (RelativeLayout) findViewById(R.id.head_right_click);
		head_left_click.setOnClickListener(this);
		head_right_click.setOnClickListener(this);
		// Only "0", "1" and "e" are matched, and any other or missing type leaves the layout's
		// default texts. Type "1" ignores the money extra and shows a notice that the request is
		// waiting for processing.
		if("0".equals(types)){
			title.setText("快捷支付");
			type.setText("入金成功");
			results.setText(money+"元");
		}else if("1".equals(types)){
			title.setText("出金");
			type.setText("出金成功");
			results.setText("出金申请已提交，请等待银行处理！");
		}else if("e".equals(types)){
			title.setText("e账户入金");
			type.setText("入金成功");
			results.setText(money+"元");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.head_left_click:
				finish();
				break;
			case R.id.head_right_click:
				finish();
				// The broadcast is sent after finish() is requested, so listeners hear about it
				// once this screen has begun closing.
				sendBroadcast(new Intent(APPConfig.MONEY_RESULTS));
				break;
			default:
				break;
		}
	}
}
