/*
 * Runs the screen for depositing to or withdrawing from the user's bound bank card, chosen by the
 * intent's "state" extra, where "0" means deposit. initview reads the extras and sets the title,
 * hints and visibility for the mode. It shows the card's bank name, last four digits, logo and a
 * per-bank deposit cap, and attaches a watcher that enables the submit button only for a positive
 * amount within the cap, or within the withdrawable balance that UserMoney fetches. Submitting
 * hides the keyboard and opens BankKeyDialog. A receiver registered in onCreate and unregistered
 * in onDestroy closes the screen when a money-result broadcast arrives.
 */
package com.elnovo.bijie.user.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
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
import com.elnovo.bijie.common.tools.StringUtil;
import com.elnovo.bijie.user.model.UserInformation;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

//出入金
public class FillingMoneyActivity extends BaseActivity  {
	
	private TextView title,bank_name,bank_numer,test_left,text_agreement,mTipsTextView,text_register,text_xiane;
	private EditText edit_money;
	private ImageView bank_image;
	private LinearLayout head_left_click,linear_xiane;
	private RelativeLayout head_right_click;
	/**
	 * state is "0" for deposit; any other value, null included, takes the withdrawal branch. kequ
	 * holds the withdrawable balance with two decimals and stays null until UserMoney succeeds.
	 */
	private String state,kequ;
	private Button back;
	private UserInformation information;
	private MoneyResultsBroadCast mMoneyResultsBroadCast;
	private BankKeyDialog bankKeyDialog;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.error_money);
		// Keeps the layout from resizing when the soft keyboard opens over the amount field.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
		// The receiver is registered before the views are built and is paired with the unregister
		// in onDestroy.
		mMoneyResultsBroadCast = new MoneyResultsBroadCast();
		//注册广播
		registerReceiver(mMoneyResultsBroadCast, new IntentFilter(APPConfig.MONEY_RESULTS));
		initview();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mMoneyResultsBroadCast != null){
			unregisterReceiver(mMoneyResultsBroadCast);
		}
	}

	private void initview() {
		// The "information" extra must be present, since its bank name and account are read
		// unconditionally below.
		state = getIntent().getStringExtra("state");
		information = (UserInformation) getIntent()
				.getSerializableExtra("information");
		back = (Button) findViewById(R.id.back);
		title = (TextView) findViewById(R.id.title);
		//银行名称
		bank_name = (TextView) findViewById(R.id.bank_name);
		//银行卡号
		bank_numer = (TextView) findViewById(R.id.bank_numer);
		//提示文字
		test_left = (TextView) findViewById(R.id.test_left);
		//协议
		text_agreement = (TextView) findViewById(R.id.text_agreement);
		//输入金额
		edit_money = (EditText) findViewById(R.id.edit_money);
		bank_image = (ImageView) findViewById(R.id.bank_image);
		mTipsTextView = (TextView) findViewById(R.id.tv_tips);
		text_register = (TextView) findViewById(R.id.text_register);
		//限额提示
		text_xiane = (TextView) findViewById(R.id.text_xiane);
		head_left_click = (LinearLayout) findViewById(R.id.head_left_click);
		head_right_click = (RelativeLayout) findViewById(R.id.head_right_click);
		linear_xiane = (LinearLayout) findViewById(R.id.linear_xiane);
		head_left_click.setOnClickListener(this);
		head_right_click.setOnClickListener(this);
		text_agreement.setOnClickListener(this);
		back.setOnClickListener(this);
		// Submit starts disabled; only the amount watcher can enable it.
		back.setClickable(false);
		if ("0".equals(state)) {
			title.setText("快捷支付");
			text_register.setText("查看限额");
			edit_money.setHint("请输入入金金额");
			mTipsTextView.setVisibility(View.VISIBLE);
			linear_xiane.setVisibility(View.VISIBLE);
			test_left.setVisibility(View.VISIBLE);
		} else {
			title.setText("出金");
			text_register.setText("明细");
			mTipsTextView.setVisibility(View.INVISIBLE);
			linear_xiane.setVisibility(View.INVISIBLE);
			test_left.setVisibility(View.INVISIBLE);
			// The balance request is asynchronous, so kequ is null until its reply arrives.
			UserMoney();
		}
		bank_name.setText(information.getBankName());
		String bankAccount = information.getBankAccount();
		// Shows the last four characters, e.g. account "6222001234" gives " 尾号 1234".
		bank_numer.setText(" 尾号 " + bankAccount.substring(bankAccount.length() - 4, bankAccount.length()));
		// Besides the logo, each case writes the bank's deposit cap into mTipsTextView, and the
		// watcher parses that text as the limit. An unlisted bank keeps whatever text the layout
		// gives the view.
		switch (information.getBankName()) {
			case "工商银行":
				bank_image.setImageResource(R.drawable.gs);
				mTipsTextView.setText("50000");
				break;
			case "农业银行":
				bank_image.setImageResource(R.drawable.ny);
				mTipsTextView.setText("200000");
				break;
			case "中国银行":
				bank_image.setImageResource(R.drawable.zg);
				mTipsTextView.setText("50000");
				break;
			case "建设银行":
				bank_image.setImageResource(R.drawable.js);
				mTipsTextView.setText("200000");
				break;
			case "交通银行":
				bank_image.setImageResource(R.drawable.jt);
				mTipsTextView.setText("5000");
				break;
			case "兴业银行":
				bank_image.setImageResource(R.drawable.xy);
				mTipsTextView.setText("50000");
				break;
			case "光大银行":
				bank_image.setImageResource(R.drawable.gd);
				mTipsTextView.setText("200000");
				break;
			case "平安银行":
				bank_image.setImageResource(R.drawable.pa);
				mTipsTextView.setText("5000");
				break;
			case "邮政储蓄":
				bank_image.setImageResource(R.drawable.yz);
				mTipsTextView.setText("200000");
				break;
			case "浦发银行":
				bank_image.setImageResource(R.drawable.pf);
				mTipsTextView.setText("50000");
				break;
			case "中信银行":
				bank_image.setImageResource(R.drawable.zx);
				mTipsTextView.setText("5000");
				break;
			case "北京银行":
				bank_image.setImageResource(R.drawable.bj);
				mTipsTextView.setText("5000");
				break;
		}
		//金额输入
		edit_money.addTextChangedListener(new TextWatcher() {
			@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
			@Override public void onTextChanged(CharSequence s, int start, int before, int count) { }
			//输入金额后
			@Override
			public void afterTextChanged(Editable s) {
				try {
					// A first pass enables the button for any positive number; the limit check
					// below can then disable it again.
					double jine = 0.0, xiane = 0.0;
					if (StringUtil.isNotEmpty(s.toString().trim())
							&& Double.parseDouble(s.toString().trim()) > 0) {
						back.setClickable(true);
						back.setBackgroundResource(R.drawable.rounded_blue);
					} else {
						back.setClickable(false);
						back.setBackgroundResource(R.drawable.rounded_on_click);
					}
					jine = Double.parseDouble(edit_money.getText().toString().trim());
					xiane = Double.parseDouble(mTipsTextView.getText().toString().trim());

					// For a deposit at 工商银行 the cap is 50000: typing 60000 shows text_xiane and
					// disables submit, while 50000 enables it, because the comparison is strictly
					// greater-than.
					if (Double.parseDouble(s.toString().trim()) > 0) {
						if ("0".equals(state)) {
							if (jine > xiane) {
								text_xiane.setVisibility(View.VISIBLE);
								back.setClickable(false);
								back.setBackgroundResource(R.drawable.rounded_on_click);
							} else {
								text_xiane.setVisibility(View.GONE);
								back.setClickable(true);
								back.setBackgroundResource(R.drawable.rounded_blue);
							}
						} else {
							// Withdrawals are capped by kequ. If the balance has not arrived yet,
							// parsing null throws, and the catch below disables submit.
							if (jine > Double.parseDouble(kequ)) {
								text_xiane.setVisibility(View.VISIBLE);
								back.setClickable(false);
								back.setBackgroundResource(R.drawable.rounded_on_click);
							} else {
								text_xiane.setVisibility(View.GONE);
								back.setClickable(true);
								back.setBackgroundResource(R.drawable.rounded_blue);
							}
						}
					}

				} catch (Exception e) {
					// Empty or non-numeric text such as "." makes parseDouble throw, so any
					// unparsable amount leaves submit disabled.
					back.setClickable(false);
					back.setBackgroundResource(R.drawable.rounded_on_click);
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_left_click:
			finish();
			break;
		case R.id.head_right_click:
			// The right header opens the limit table for deposits and the transaction details for
			// withdrawals.
			if ("0".equals(state)) {
				Intent intent = new Intent(FillingMoneyActivity.this,
						LimitActivity.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent(FillingMoneyActivity.this,
						InAndOutDetailsActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.text_agreement:
			Intent intent = new Intent(FillingMoneyActivity.this,
					AgreementActivity.class);
			// AgreementActivity receives type "3" to choose which agreement to show.
			intent.putExtra("type", "3");
			startActivity(intent);
			break;
		// This branch can only be reached while the watcher has left submit clickable.
		case R.id.back:
				//邮政储蓄银行提示
				if("403".equals(information.getBankNo()) && "0".equals(state)){
					// A deposit to bank number "403" stops here with a centred toast and never
					// opens the dialog.
					Toast t = Toast.makeText(this, "暂不支持邮政储蓄银行快捷入金，请联系客服。", Toast.LENGTH_LONG);
					t.setGravity(Gravity.CENTER, 0, 0);
					t.show();
					return;
				}

				//1.得到当前界面的视图焦点
				View view = this.getWindow().peekDecorView();
				// peekDecorView can return null, in which case hiding the keyboard is skipped.
				if (view != null) {
					//2.拿到输入法管理器
					InputMethodManager inputmanger = (InputMethodManager)
						this.getSystemService(Context.INPUT_METHOD_SERVICE);
					//3.隐藏输入法键盘
					inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}
				// A new dialog is built on each click with the trimmed amount text and the mode,
				// so it always sees the current input.
				bankKeyDialog = new BankKeyDialog(this, getSupportFragmentManager(), edit_money.getText().toString().trim(), state);
				bankKeyDialog.show();
				break;

		default:
			break;
		}
	}
	// 获取资金
	public void UserMoney() {
		// Posts userId and token to the server. On success it reads "withdrawable" and formats it
		// as "0.00", e.g. 1234.5 becomes "1234.50". The result is stored in kequ and shown as the
		// hint. A JSONException is only logged.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("userId", SharedPreferencesManager.getUserId());
		params.addQueryStringParameter("token", SharedPreferencesManager
				.getTOKEN());
		xHttp.post(API.USER_MONEY, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.d("用户资金:", responseInfo.result);
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					double money = Double.parseDouble(json
							.getString("withdrawable"));
					DecimalFormat df = new DecimalFormat("0.00");
					kequ = df.format(money);
					edit_money.setHint("可取余额 " + df.format(money));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// A failed request is ignored, so kequ stays null and withdrawals stay disabled.
			@Override
			public void onFailure(HttpException error, String msg) {
			}
		});
	}

	/**
	 * @Description 出入金结果广播
	 */
	public class MoneyResultsBroadCast extends BroadcastReceiver {
		/**
		 * Any broadcast with the MONEY_RESULTS action closes this screen.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			//收到结果后自动关闭本页面
			finish();
		}
	}

}
