/*
 * Lets the user finish a password reset for the phone number passed in the intent. A 60-second
 * countdown locks the send-code button, and pressing the button again requests a new SMS code and
 * restarts the countdown. The submit button goes through the shared onClick into updatePwd, which
 * checks the new password, asks for it twice, and posts the MD5 hash of it with the SMS code. The
 * countdown, the button and the phone number are fields shared by these paths, so initView must
 * run before the timer first ticks.
 */
package com.elnovo.bijie.user.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.elnovo.bijie.R;
import com.elnovo.bijie.common.ActivityManager;
import com.elnovo.bijie.common.BaseActivity;
import com.elnovo.bijie.common.config.API;
import com.elnovo.bijie.common.tools.MD5Util;
import com.elnovo.bijie.common.utils.ToastManager;
import com.elnovo.bijie.common.volley.fragment.LoadingFragment;
import com.elnovo.bijie.user.service.LoginService;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPassWordOkActivity extends BaseActivity {
	private Button find_pwd_ok,send_code;

	private String phone;
	private EditText pwd ;
	private EditText pwds ;
	private EditText mSmscode;
    private TimeCount time;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_password);
       //UI布局的初始化
		initView();
        //倒计时60秒，每秒更新一次
		time = new TimeCount(60000, 1000);
        //开始倒计时
		time.start();

		send_code.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//发送验证码
				snedCode();

				// Calling start again restarts the countdown from a full 60 seconds, so onTick
				// disables the button until onFinish turns it back on.
				time.start();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling the timer stops onTick and onFinish from touching send_code after the
		// activity is gone.
		time.cancel();
	}

	private void initView() {
		RelativeLayout left_click = (RelativeLayout) findViewById(R.id.head_left_click);
		left_click.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityManager.getAppManager().finishActivity();
			}
		});
		send_code= (Button) findViewById(R.id.send_code);

		// The phone number is used as both the user id and the SMS target in each request below.
		phone=getIntent().getStringExtra("phone");

		pwd= (EditText) findViewById(R.id.pwd);
		pwds= (EditText) findViewById(R.id.pwds);
		mSmscode= (EditText) findViewById(R.id.code);
		find_pwd_ok= (Button) findViewById(R.id.find_pwd_ok);
		((RelativeLayout) findViewById(R.id.head_right_click)).setVisibility(View.GONE);
		((TextView) findViewById(R.id.title)).setText("重置密码");
		((ImageView) findViewById(R.id.button_left)).setImageResource(R.drawable.back);
		// Only the submit button goes to this activity's onClick, while send_code keeps its own
		// listener set in onCreate.
		find_pwd_ok.setOnClickListener(this);
	}

	/**
	 * 网络请求发送手机验证码
	 */
	private void snedCode()
    {
		RequestParams rp = new RequestParams();

		// Both parameters take the same phone value, so the code goes to the account's own number.
		rp.addQueryStringParameter("userId", phone);

		rp.addQueryStringParameter("sendTarget", phone);

		xHttp.post(API.FIND_PASSWORD_SEND_CODE, rp, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.d("FIND_PASSWORD_LOG", responseInfo.result);

				JSONObject jo = null;
				try {
					jo = new JSONObject(responseInfo.result);
					if (jo.getBoolean("success")) {
						Log.d("FIND_PASSWORD_LOG", "response");
						ToastManager.show(ResetPassWordOkActivity.this, "验证码已成功发送");
					}
					else
					{
						ToastManager.show(ResetPassWordOkActivity.this, "获取验证码失败,请稍后再试");
					}
				} catch (JSONException e) {
					// Unparseable bodies are only logged and no toast is shown.
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(HttpException e, String s) {
				ToastManager.show(ResetPassWordOkActivity.this, "系统繁忙,请稍后再试");
			}
		});
	}


	@Override
	public void onClick(View view) {
		switch (view.getId()){
			case R.id.find_pwd_ok:
				updatePwd();
				break;
		}
	}

	/**
	 * 修改密码
	 */
	private void updatePwd()
    {
		// Only the first field goes through isPassWord. The confirmation field is only compared
		// with it when the result is 0, and results other than 0 to 3 show nothing.
		int code = LoginService.isPassWord(pwd.getText().toString().trim());
		if (code == 0)
		{
			final String pwd_ = pwd.getText().toString().trim();
			String pwds_ = pwds.getText().toString().trim();

			if (pwd_.equals( pwds_) )
			{
				// 自定义约束的加载框
				final LoadingFragment ld = new LoadingFragment();
				ld.show(getSupportFragmentManager(),"等待中..");
				//网络请求修改密码
				RequestParams rp = new RequestParams();

				rp.addQueryStringParameter("userId", phone);

				rp.addQueryStringParameter("verifyCode", mSmscode.getText().toString().trim());
				// Only the MD5 hash of the trimmed password is sent, never the text as typed.
				rp.addQueryStringParameter("pwd", MD5Util.md5(pwd_));

				xHttp.post(API.FIND_PASSWORD_UPDATE_PWD, rp, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// The loading dialog is dismissed first on both callbacks, so a bad body
						// or network error never leaves it on screen.
						ld.dismiss();
						Log.d("UPDATE_PWD_LOG", responseInfo.result);
						JSONObject jo;
						try {
							jo = new JSONObject(responseInfo.result);
							if (jo.getBoolean("success")) {
								ToastManager.show(ResetPassWordOkActivity.this, "修改成功");
								// On success the screen closes. Otherwise the server's msg field
								// is shown as the toast.
								finish();
							} else {
								ToastManager.show(ResetPassWordOkActivity.this, new JSONObject(responseInfo.result).getString("msg"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(HttpException e, String s) {
						ld.dismiss();
						ToastManager.show(ResetPassWordOkActivity.this, "系统繁忙,请稍后再试");
					}
				});
			}
			else
			{
				ToastManager.show(this,"两次密码不一致");
			}

		}else if (code == 1){
			ToastManager.show(this,"密码必须为6~16位，数字、字母、符号组合");
		}else if(code == 2){
			ToastManager.show(this,"密码必须由6-16位字母、数字、符号组成");
		}else if (code == 3){
			ToastManager.show(this,"请输入密码");
		}
	}


	/**
	 * 计时器
	 * <p/>
	 * 核心方法是onTick和onFinish
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			send_code.setClickable(false);
			// Integer division truncates, so 45500 ms left shows as 45 seconds.
			send_code.setText("剩余" + millisUntilFinished / 1000 + "秒");
			send_code.setTextColor(Color.parseColor("#e2e2e2"));
            /*设置倒计时进度时的按钮样式*/
			send_code.setBackgroundResource(R.drawable.rounded_corners_button_huise);
		}

		@Override
		public void onFinish() {
			/*重置按钮的属性样式*/
			send_code.setTextColor(getResources().getColor(R.color.white));
			send_code.setBackgroundResource(R.drawable.rounded_corners_button);
			Log.d("TIME_LOG", "重新发送");
			send_code.setText("重新获取验证码");
			// Making the button clickable again only here keeps a new code from being requested
			// while the countdown runs.
			send_code.setClickable(true);
		}
	}
}
