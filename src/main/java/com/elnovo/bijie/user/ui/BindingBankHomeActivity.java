/*
 * Collects a user's bank-card binding form, requests an SMS verification code and posts the
 * binding to the server. Taps on the form's views go through onClick. The bank picker and the
 * branch picker are started for a result, and onActivityResult stores the chosen bank and branch
 * in fields that sendBindBank later sends. sendCode starts a 60-second TimeCount that keeps the
 * send button disabled until it finishes. The branch picker is opened only after a bank is chosen,
 * because it is given BankCode. A successful bind shows a dialog whose OK button closes this
 * activity.
 */
package com.elnovo.bijie.user.ui;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.elnovo.bijie.R;
import com.elnovo.bijie.common.BaseActivity;
import com.elnovo.bijie.common.config.API;
import com.elnovo.bijie.common.config.SharedPreferencesManager;
import com.elnovo.bijie.common.tools.StringUtil;
import com.elnovo.bijie.common.utils.ToastManager;
import com.elnovo.bijie.common.utils.ToastShow;
import com.elnovo.bijie.common.volley.fragment.LoadingFragment;
import com.elnovo.bijie.user.service.LoginService;

import org.json.JSONException;
import org.json.JSONObject;

public class BindingBankHomeActivity extends BaseActivity {
	/**
	 * Stays 0 until a bank result arrives; it is sent as bankNo and handed to BranchActivity as
	 * the bankCode extra.
	 */
	private int BankCode;
	private String BankName;
	/**
	 * Null until a branch result arrives; sent as openBankNO.
	 */
	private String branchCode;
	private String branchName;
	
	private EditText userName;
	private EditText cardCode;
	private EditText bankCard;
	private EditText bankPhone;
	private EditText smsCode;
	private TextView bankName;
	private TextView text_agreement;
	private TextView bank_branch;
	private Button bindBankButton;
	private Button send_code;
	private RelativeLayout ortherBank;
	private RelativeLayout breanchName;
	/**
	 * Created in initView, so onDestroy relies on initView having run in onCreate.
	 */
	private TimeCount time;
	private LoadingFragment ld;

	ToastShow toastShow = new ToastShow(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_certification_bank);
		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops further onTick and onFinish callbacks, which would otherwise keep
		// updating send_code after the activity is gone.
		time.cancel();
	}

	private void initView() {
		findViewById(R.id.head_left_click).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		userName = (EditText) findViewById(R.id.userName);
		cardCode = (EditText) findViewById(R.id.cardCode);
		bankPhone = (EditText) findViewById(R.id.bankPhone);
		smsCode = (EditText) findViewById(R.id.smsCode);
		
		bankCard = (EditText) findViewById(R.id.bankCard);
		bankName = (TextView) findViewById(R.id.bankName);
		text_agreement = (TextView) findViewById(R.id.text_agreement);
		bank_branch = (TextView) findViewById(R.id.bank_branch);
		send_code = (Button) findViewById(R.id.send_code);
		bindBankButton = (Button) findViewById(R.id.bindBankButton);
		ortherBank = (RelativeLayout) findViewById(R.id.ortherBank);
		breanchName = (RelativeLayout) findViewById(R.id.breanchName);
		// Clicks on these five views are all handled by the switch in onClick.
		send_code.setOnClickListener(this);
		bindBankButton.setOnClickListener(this);
		ortherBank.setOnClickListener(this);
		text_agreement.setOnClickListener(this);
		breanchName.setOnClickListener(this);
		// 60000 ms in total with a tick about every 1000 ms, so the button counts down from about
		// 60 seconds before it is re-enabled.
		time = new TimeCount(60000, 1000);
		
		ld = LoadingFragment.getInitialize();
		
	}

	@TargetApi(16)
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bindBankButton:  //绑定银行
			sendBindBank();
			break;
		case R.id.send_code:  //获取验证码
			sendCode();
			break;
		case R.id.ortherBank:  //银行分类
			// Request code 100; this three-argument startActivityForResult overload with an
			// options Bundle needs API 16, hence @TargetApi(16) on onClick.
			startActivityForResult(new Intent(this, BindingBankActivity.class), 100, null);
			break;
		case R.id.breanchName:
			// The placeholder text or an empty label means no bank result has arrived yet, so
			// BankCode would still be 0.
			if(bankName.getText().toString().equals("请选择银行卡") || StringUtil.isEmpty(bankName.getText().toString().trim())){
				toastShow.toastShow("请先选择银行分类");
			}else{
				Intent intent = new Intent(this, BranchActivity.class);	
				intent.putExtra("bankCode", BankCode);
				startActivityForResult(intent, 101, null);
			}
			break;
		case R.id.text_agreement:
			Intent intent = new Intent(this, AgreementActivity.class);	
			intent.putExtra("type", "2");
			startActivity(intent);
			break;
		}
	}

	/**
	 * 绑定银行
	 */
	private void sendBindBank() {
		// checkBind shows a toast and returns false at the first empty field, so no loading dialog
		// or request is started.
		if(checkBind()){
			ld.show(getSupportFragmentManager(), "加载中..");
			RequestParams rp = new RequestParams();
			// The token, card number, phone and ID number go in the body; the other fields go in
			// the query string. firmFundAcc also carries the user id.
			rp.addQueryStringParameter("userId", SharedPreferencesManager.getUserId());
			rp.addBodyParameter("token", SharedPreferencesManager.getTOKEN());
			rp.addQueryStringParameter("verifyCode", smsCode.getText().toString());
			rp.addQueryStringParameter("firmFundAcc", SharedPreferencesManager.getUserId());
			rp.addQueryStringParameter("clientName", userName.getText().toString());
			rp.addQueryStringParameter("bankNo", String.valueOf(BankCode));
			rp.addQueryStringParameter("openBankNO", branchCode);
			rp.addBodyParameter("bankAccount", bankCard.getText().toString());
			rp.addBodyParameter("mobiNo", bankPhone.getText().toString());
			rp.addBodyParameter("certID", cardCode.getText().toString());
			rp.addQueryStringParameter("bankName", bankName.getText().toString());
			rp.addQueryStringParameter("openBankName", bank_branch.getText().toString());
			xHttp.post(API.SEND_BIND_BANK, rp, new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					Log.e("sendBindBank", responseInfo.result);
					try {
						JSONObject obj = new JSONObject(responseInfo.result);
						// A missing "success" key makes getBoolean throw, which the catch below
						// turns into a dismissed loader and a generic error toast.
						if (obj.getBoolean("success")) {
							showExit(obj.getString("msg"));   //弹出消息
						} else {
							ToastManager.show(BindingBankHomeActivity.this, obj.getString("msg"));
						}
						// The loading dialog is dismissed on both server outcomes, and in the
						// catch and onFailure paths as well.
						ld.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
						ld.dismiss();
						ToastManager.show(BindingBankHomeActivity.this, "系统异常,稍后再试");
					}
				}

				@Override
				public void onFailure(HttpException e, String s) {
					ld.dismiss();
					ToastManager.show(BindingBankHomeActivity.this, "系统异常,稍后再试");
				}
			});
		}
	}

	private void showExit(String msg) {
		final android.app.AlertDialog dlg = new android.app.AlertDialog.Builder(this).create();
		// The dialog is shown before its window content is replaced, so AlertDialog's own layout,
		// which is set up when the dialog is first shown, does not overwrite the custom layout.
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.dialog_bankcard_successful);
		//消息内容显示
		TextView tishi = (TextView) window.findViewById(R.id.tishi);
		tishi.setText(msg);
		
		Button ok = (Button) window.findViewById(R.id.btn_ok);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dlg.cancel();
				// Besides closing the dialog, OK also ends the binding screen.
				finish();
			}
		});
	}
	
	

	/******************
	 * 内部类，定义时长
	 ****************************/
	class TimeCount extends CountDownTimer {
		/**
		 * Counts down millisInFuture in steps of countDownInterval and drives the enabled state,
		 * text and colours of send_code.
		 */
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// Restores the clickable colours and enables send_code again so a new code can be
			// requested.
			send_code.setTextColor(Color.parseColor("#ffffff"));
			send_code.setBackgroundColor(Color.parseColor("#2c9bf2"));
			Log.d("TIME_LOG", "重新发送");
			send_code.setText("重新获取验证码");
			send_code.setClickable(true);

		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Integer division turns milliseconds into whole seconds, e.g. 45300 ms shows "45
			// 秒后可重新发送".
			Log.d("TIME_LOG", "(" + millisUntilFinished / 1000 + ") 秒后可重新发送");
			send_code.setClickable(false);
			send_code.setText(millisUntilFinished / 1000 + " 秒后可重新发送");
			send_code.setTextColor(Color.parseColor("#444444"));
			send_code.setBackgroundColor(Color.parseColor("#d2d2d2"));
		}
	}
	
	/**
	 * 回调接受值
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only resultCode is checked, not requestCode: 100 carries a bank and 101 a branch.
		// Backing out of a picker gives RESULT_CANCELED with null data, which matches neither
		// branch, so data is not read.
		if(resultCode == 100){
			Log.d("onActivityResult", data.getStringExtra("bankName")+"--"+data.getIntExtra("bankCode", 0));
			BankName = data.getStringExtra("bankName");
			// Falls back to 0 if the picker sent no bankCode extra.
			BankCode = data.getIntExtra("bankCode", 0);
			bankName.setText(BankName);
		}else if(resultCode == 101){
			Log.d("onActivityResult", data.getStringExtra("branchCode")+"--"+data.getStringExtra("branchName"));
			branchCode = data.getStringExtra("branchCode");
			branchName = data.getStringExtra("branchName");
			bank_branch.setText(branchName);
		}
	}
	
	/**
	 * 获取验证码
	 */
	private void sendCode() {
		// Checks run in order: phone, bank label, card number, then phone format, and only the
		// first failure is shown.
		if (StringUtil.isEmpty(bankPhone.getText().toString().trim())) {
			toastShow.toastShow("请输入预留的手机号码");
		} else if (StringUtil.isEmpty(bankName.getText().toString().trim())) {
			toastShow.toastShow("请选择开户银行");
		} else if (StringUtil.isEmpty(bankCard.getText().toString().trim())) {
			toastShow.toastShow("请选择输入银行卡号");
		} else  if (LoginService.isMobileNO(bankPhone.getText().toString().trim())) {
			// The timer starts before the request is sent, so the button stays locked for the full
			// minute even if sending fails.
			time.start();// 开始计时
			RequestParams rp = new RequestParams();
			rp.addQueryStringParameter("userId", SharedPreferencesManager.getUserId());
			rp.addBodyParameter("token", SharedPreferencesManager.getTOKEN());
			rp.addBodyParameter("sendTarget", bankPhone.getText().toString());
			xHttp.post(API.BANK_NAME_SEND_CODE, rp , new RequestCallBack<String>() {
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							Log.d("sendCode", responseInfo.result);
							try {
								JSONObject obj = new JSONObject(responseInfo.result);
								if (obj.getBoolean("success")) {
									toastShow.toastShow("验证码已成功发送");
								} else {
									toastShow.toastShow("验证码获取失败");
								}
							} catch (JSONException e) {
								e.printStackTrace();
								toastShow.toastShow("验证码获取失败");
							}
						}

						@Override
						public void onFailure(HttpException e, String s) {
							toastShow.toastShow("验证码获取失败");
						}
					});
		} else {
			toastShow.toastShow("请输入正确的手机号码");
		}
	}
	
	/**
	 * Checks name, ID number, card number and SMS code in that order and shows the toast for the
	 * first empty one. It returns true only when StringUtil.isEmpty is false for all four; the
	 * phone, bank and branch are not checked here.
	 */
	protected boolean checkBind(){
		boolean flag = false;
		if (StringUtil.isEmpty(userName.getText().toString())){
			toastShow.toastShow("真实姓名不能为空");
		}else if (StringUtil.isEmpty(cardCode.getText().toString())) {
			toastShow.toastShow("身份证号码不能为空");
		}else if(StringUtil.isEmpty(bankCard.getText().toString())){
			toastShow.toastShow("银行卡号不能为空");
		}else if(StringUtil.isEmpty(smsCode.getText().toString())){
			toastShow.toastShow("验证码不能为空");
		}else{
			flag = true;
		}
		return flag;
	}

}
