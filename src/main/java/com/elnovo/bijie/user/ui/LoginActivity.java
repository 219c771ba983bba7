/*
 * Handles sign-in. login() checks the ID or phone number and the password, posts the hashed
 * password, and on success chains three requests (login, user details, balance), saving results
 * into SharedPreferencesManager and BaseApplication before closing. One loading dialog stays up
 * across the whole chain and is dismissed at whichever step ends it. Text watchers enable the
 * login button based on input length, and an eye icon switches the password between masked and
 * plain text. When opened with type "重置密码", neither the back key nor the back arrow closes the
 * screen. The screen also closes itself when an APPConfig.LOGIN_SUCCESSFUL broadcast arrives.
 */
package com.elnovo.bijie.user.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.elnovo.bijie.common.BaseApplication;
import com.elnovo.bijie.common.config.API;
import com.elnovo.bijie.common.config.APPConfig;
import com.elnovo.bijie.common.config.SharedPreferencesManager;
import com.elnovo.bijie.common.tools.MD5Util;
import com.elnovo.bijie.common.tools.StringUtil;
import com.elnovo.bijie.common.utils.ToastManager;
import com.elnovo.bijie.common.volley.fragment.LoadingFragment;
import com.elnovo.bijie.user.model.LoginSuccess;
import com.elnovo.bijie.user.model.UserDetail;
import com.elnovo.bijie.user.model.UserMoney;
import com.elnovo.bijie.user.service.LoginService;

public class LoginActivity extends BaseActivity {
	private TextView find_pwd;// 忘记密码
	private TextView text_register;// 去注册
	private RelativeLayout head_left_click, head_right_click;// 头，返回退出键
	private Button login_but;// 登录按钮
	private EditText username, userpwd;// 用户名，密码
	private ImageView xianshi, qingkong;// 显示密码，清空用户名
	private LoadingFragment mLoadingFragment;// 加载界面
	private LoginBroadcasts mLoginBroadcast;// 登陆广播
	/**
	 * 0 means the password is masked and 1 means it is shown as plain text; the xianshi click
	 * toggles it.
	 */
	int passwordMode = 0;
	private String type;// 登陆界面和忘记密码连接处传递的值

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initView();
	}

	private void initView() {
		type = getIntent().getStringExtra("type");

		mLoginBroadcast = new LoginBroadcasts();
		// Registered here and unregistered in onDestroy, so it listens for the screen's whole
		// lifetime.
		registerReceiver(mLoginBroadcast, new IntentFilter(APPConfig.LOGIN_SUCCESSFUL));
		RelativeLayout left_click = (RelativeLayout) findViewById(R.id.head_left_click);
		left_click.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityManager.getAppManager().finishActivity();
			}
		});
		find_pwd = (TextView) findViewById(R.id.find_pwd);
		text_register = (TextView) findViewById(R.id.text_register);
		head_right_click = (RelativeLayout) findViewById(R.id.head_right_click);
		username = (EditText) findViewById(R.id.username);
		userpwd = (EditText) findViewById(R.id.userpwd);
		login_but = (Button) findViewById(R.id.login_but);
		xianshi = (ImageView) findViewById(R.id.xianshi);
		qingkong = (ImageView) findViewById(R.id.qingkong);
		// This is the same view as left_click above. This setOnClickListener replaces the
		// anonymous listener, so taps are handled by onClick, which also calls finishActivity.
		head_left_click = (RelativeLayout) findViewById(R.id.head_left_click);
		head_left_click.setOnClickListener(this);
		login_but.setOnClickListener(this);
		find_pwd.setOnClickListener(this);
		xianshi.setOnClickListener(this);
		qingkong.setOnClickListener(this);
		head_right_click.setOnClickListener(this);
		// The button stays disabled until the text watchers see a long enough username and
		// password.
		login_but.setClickable(false);

		find_pwd.setText(Html.fromHtml("<u>忘记密码？</u>"));
		text_register.setText(Html.fromHtml("<u>去注册</u>"));
		// Prefills the last username saved after a successful login. The clear icon is shown by
		// hand because this setText runs before the username watcher is attached, so the watcher
		// cannot show it.
		if (StringUtil.isNotEmpty(SharedPreferencesManager.getUserName())) {
			Log.d("User_STATUS", "notEmpty");
			username.setText(SharedPreferencesManager.getUserName());
			qingkong.setVisibility(View.VISIBLE);
		}
		userpwd.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = true;
				// 绑定输入法
				InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm.isActive()) {
					imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
				}
				// Done, Go and Send all call login() directly, ignoring the button's clickable
				// state, so login()'s own checks are what reject bad input here. The keyboard is
				// hidden first for any action.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					login();
				} else if (actionId == EditorInfo.IME_ACTION_GO) {
					login();
				} else if (actionId == EditorInfo.IME_ACTION_SEND) {
					login();
				} else {
					handled = false;
				}
				return handled;
			}
		});

		username.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
				int user_len = 0;
				int userpwd_len = 0;
				// Lengths are taken after trim, so leading and trailing spaces don't count toward
				// the limits.
				user_len = username.getText().toString().trim().length();
				userpwd_len = userpwd.getText().toString().trim().length();
				// The clear icon follows only the username. The qingkong click sets empty text,
				// which runs this watcher and hides the icon.
				if (user_len > 0) {
					qingkong.setVisibility(View.VISIBLE);
				} else {
					qingkong.setVisibility(View.GONE);
				}
				//显示登录按钮高亮
				if (user_len >= 8 && userpwd_len >= 6) {
					login_but.setClickable(true);
					login_but.setBackgroundResource(R.drawable.rounded_login_button);
				} else {
					login_but.setClickable(false);
					login_but.setBackgroundResource(R.drawable.rounded_login_button_huise);
				}
			}
		});
		//密码输入框
		userpwd.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
				int user_len = 0;
				int userpwd_len = 0;
				user_len = username.getText().toString().trim().length();
				userpwd_len = userpwd.getText().toString().trim().length();
				// Same rule as the username watcher, repeated because either field can be edited
				// last. For example, an 8-character username with a 5-character password keeps the
				// button grey, and typing a sixth password character enables it.
				if (user_len >= 8 && userpwd_len >= 6) {
					login_but.setClickable(true);
					login_but.setBackgroundResource(R.drawable.rounded_login_button);
				} else {
					login_but.setClickable(false);
					login_but.setBackgroundResource(R.drawable.rounded_login_button_huise);
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// "重置密码" is the value passed in by the reset-password flow. In that case the back arrow is
		// hidden and onBackPressed below also ignores the back key.
		if (StringUtil.isNotEmpty(type)&&type.equals("重置密码")){
			head_left_click.setVisibility(View.GONE);
		}else{
			head_left_click.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onBackPressed() {
		// The empty branch swallows the back press in the reset-password case.
		if (StringUtil.isNotEmpty(type)&&type.equals("重置密码")){

		}else{
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.head_left_click:
				ActivityManager.getAppManager().finishActivity();
				break;
			case R.id.head_right_click:// 注册
				startActivity(new Intent(LoginActivity.this, RegisteredOneActivity.class));
				break;
			case R.id.qingkong:
				username.setText("");
				break;
			case R.id.xianshi:// 密码设置明文，密文
				if (passwordMode == 0) {
					passwordMode = 1;
					xianshi.setImageResource(R.drawable.open_money);
					// Shows the typed characters as plain text; the else branch puts the password
					// mask back.
					userpwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				} else {
					passwordMode = 0;
					xianshi.setImageResource(R.drawable.coles_money);
					userpwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
				break;
			case R.id.login_but:// 登录
				login();
				break;
			case R.id.find_pwd:// 忘记密码
				StartActivity(ResetPassWordActivity.class);
				break;
			default:
				break;
		}
	}

	/**
	 * 登陆方法
	 */
	public void login() {
		// isMobileNO must return true before the password is even checked; otherwise a toast asks
		// for a correct ID or phone number.
		if (LoginService.isMobileNO(username.getText().toString()) == true) {
			// isPassWord returns a code. 0 or 1 lets login go ahead, 2 shows the 6–16 character
			// format message, 3 asks for a password, and any other code does nothing.
			int password = LoginService.isPassWord(userpwd.getText().toString());
			if (password == 0 || password == 1) {
				// This dialog is dismissed here only if login fails. After a successful login it
				// stays up until loadUserMoney ends the chain.
				mLoadingFragment = LoadingFragment.getInitialize();
				mLoadingFragment.setMsg("加载中...");
				mLoadingFragment.show(getSupportFragmentManager(), "加载中...");
				RequestParams rp = new RequestParams();
				rp.addQueryStringParameter("userId", username.getText().toString());
				// The password is sent as the MD5Util.md5 result, not as typed.
				rp.addQueryStringParameter("password", MD5Util.md5(userpwd.getText().toString()));
				rp.addQueryStringParameter("deviceId", BaseApplication.getDeviceId_2());
				rp.addQueryStringParameter("versionCode", versionName);
				xHttp.post(API.USER_LOGIN, rp, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// 响应中含有token，不记录内容
						Log.d("LOGIN_SUCCESS", "response received");
						LoginSuccess loginSuccess = JSON.parseObject(responseInfo.result, LoginSuccess.class);
						// A reply that parses to null or reports success false ends the chain
						// here. It shows the server's message, or a busy message when nothing
						// parsed.
						if (loginSuccess != null && loginSuccess.getSuccess()) {
							// These values are saved before loadUserInfo runs because that request
							// reads userId and token back from SharedPreferencesManager.
							SharedPreferencesManager.setDeviceId(BaseApplication.getDeviceId_2());
							SharedPreferencesManager.setUserId(loginSuccess.getUserId());
							SharedPreferencesManager.setTOKEN(loginSuccess.getToken());
							SharedPreferencesManager.setUserName(username.getText().toString());
							// 通知定位界面，登陆成功，修改定位依据
							sendBroadcast(new Intent(APPConfig.LOGIN_POSITION_DATA));
							// 保存用户资料和余额，再关闭加载框和登陆界面
							loadUserInfo();
						} else {
							mLoadingFragment.dismiss();
							ToastManager.show(LoginActivity.this, loginSuccess == null ? "服务器繁忙" : loginSuccess.getMsg());
						}
					}

					@Override
					public void onFailure(HttpException e, String s) {
						// On a network failure the dialog is dismissed, a generic busy message is
						// shown, and nothing is stored.
						mLoadingFragment.dismiss();
						e.printStackTrace();
						ToastManager.show(LoginActivity.this, "服务器繁忙");
					}
				});
			} else {
				if (password == 2) {
					ToastManager.show(LoginActivity.this, "密码必须由6-16位字母、数字、符号组成");
				} else {
					if (password == 3) {
						ToastManager.show(LoginActivity.this, "请输入密码");
					}
				}
			}
		} else {
			ToastManager.show(LoginActivity.this, "请输入正确的ID或者手机号码");
		}
	}


	/**
	 * 获取用户详细信息
	 */
	private void loadUserInfo() {
		// Reads userId and token from preferences, so it relies on login() having stored them
		// first.
		RequestParams rp = new RequestParams();
		rp.addQueryStringParameter("userId", SharedPreferencesManager.getUserId());
		rp.addQueryStringParameter("token", SharedPreferencesManager.getTOKEN());
		xHttp.post(API.USER_DETAIL, rp, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.d("LOGIN_SUCCESS", responseInfo.result);
				UserDetail user = JSON.parseObject(responseInfo.result, UserDetail.class);

				// Copies each detail field into preferences one by one. A new field in UserDetail
				// needs its own setter call here to be saved.
				SharedPreferencesManager.setBankNo(user.getBankNo());
				SharedPreferencesManager.setCetificateNo(user.getCetificateNo());
				SharedPreferencesManager.setCITY(user.getCity());
				SharedPreferencesManager.setCreateTime(user.getCreateTime());
				SharedPreferencesManager.setDESC(user.getDesc());
				SharedPreferencesManager.setEMAIL(user.getEmail());
				SharedPreferencesManager.setLoginInfo(user.getLoginInfo());
				SharedPreferencesManager.setLoginIp(user.getLoginIp());
				SharedPreferencesManager.setLoginTime(user.getLoginTime());
				SharedPreferencesManager.setMOBLIE(user.getMobile());
				SharedPreferencesManager.setSEX(user.getSex());
				// The balance is fetched whether this details request succeeds or fails, so a
				// failed details request does not block the end of login.
				loadUserMoney();
			}

			@Override
			public void onFailure(HttpException e, String s) {
				loadUserMoney();
			}
		});
	}

	/**
	 * 获取用户余额
	 */
	private void loadUserMoney()
	{
		RequestParams rp = new RequestParams();
		rp.addQueryStringParameter("userId", SharedPreferencesManager.getUserId());
		rp.addQueryStringParameter("token", SharedPreferencesManager.getTOKEN());
		xHttp.post(API.USER_MONEY, rp, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.d("LOGIN_SUCCESS", "----" + responseInfo.result);
				// Only here, at the end of a fully successful chain, is the dialog dismissed and
				// the screen finished. The balance is still parsed and stored after finish() is
				// requested, because finish() does not stop the rest of this callback.
				mLoadingFragment.dismiss();
				finish();
				UserMoney mUserMoney = JSON.parseObject(responseInfo.result, UserMoney.class);
				BaseApplication.setUserMoney(mUserMoney);

				Log.d("LOGIN_SUCCESS", "--关闭了--");
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				// On failure the screen is closed through ActivityManager, and the user ID and
				// token saved by login() stay stored.
				ToastManager.show(LoginActivity.this, "获取金额失败");
				ActivityManager.getAppManager().finishActivity(LoginActivity.this);
			}
		});
	}

	/**
	 * Builds and shows a dialog from dialog_google. Both buttons only dismiss it, and the text
	 * typed into its password field is never read.
	 */
	public void search() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater factory = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout layout = (LinearLayout) factory.inflate(R.layout.dialog_google, null);
		builder.setView(layout);
		AlertDialog dialog = builder.show();
		EditText text = (EditText) layout.findViewById(R.id.password);
		Button ok = (Button) layout.findViewById(R.id.btn_ok);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		Button btn_cancel = (Button) layout.findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	@Override
	protected void onDestroy() {
		Log.d("LOGIN_ACTIVITY_EXIT", "界面退出");
		super.onDestroy();
		// The null check lets onDestroy skip unregistering if no receiver was created.
		if (mLoginBroadcast != null) {
			unregisterReceiver(mLoginBroadcast);
		}
	}

	/**
	 * 登陆成功广播
	 */
	public class LoginBroadcasts extends BroadcastReceiver {

		public LoginBroadcasts() {
		}

		/**
		 * Any LOGIN_SUCCESSFUL broadcast closes this screen, including one sent after a login
		 * finished on a different screen.
		 */
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			finish();
		}
	}
}
