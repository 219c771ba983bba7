/*
 * Lets a logged-in user change their password, then logs them out and opens the login screen.
 * onCreate closes the screen and opens LoginActivity when no token is stored. Otherwise the
 * confirm button runs updatePwd, which checks the new password locally and posts MD5 hashes of the
 * old and new passwords to API.RESET_USER_PWD. On server success it calls loginout, starts
 * LoginActivity and broadcasts APPConfig.UPDATE_WEDPASS_SET, and loginout clears the stored
 * credentials and finishes this activity only once the server confirms the logout.
 */
package com.elnovo.bijie.user.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.elnovo.bijie.common.config.APPConfig;
import com.elnovo.bijie.common.config.SharedPreferencesManager;
import com.elnovo.bijie.common.tools.MD5Util;
import com.elnovo.bijie.common.tools.StringUtil;
import com.elnovo.bijie.common.utils.ToastManager;
import com.elnovo.bijie.user.service.LoginService;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdatePassWordActivity extends BaseActivity {

	private EditText old,pwd,new_pwd;
	private Button update;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_pwd);
		// An empty stored token means there is no session, so this screen is finished and the
		// login screen opened.
		if(StringUtil.isEmpty(SharedPreferencesManager.getTOKEN())){
			ToastManager.show(this, "请先登录");
			ActivityManager.getAppManager().finishActivity();
			StartActivity(LoginActivity.class);
		}
		initView();
	}
	private void initView() {
		RelativeLayout left_click=(RelativeLayout) findViewById(R.id.head_left_click);
		left_click.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ActivityManager.getAppManager().finishActivity();
			}
		});
		old=(EditText) findViewById(R.id.old_pwd);
		pwd=(EditText) findViewById(R.id.pwd);
		new_pwd=(EditText) findViewById(R.id.new_pwd);
		update=(Button) findViewById(R.id.update_ok);
		((RelativeLayout)findViewById(R.id.head_right_click)).setVisibility(View.GONE);
		((TextView)findViewById(R.id.title)).setText("修改密码");
		((ImageView)findViewById(R.id.button_left)).setImageResource(R.drawable.back);
		// The confirm button is routed to this activity's onClick, which dispatches on the view
		// id.
		update.setOnClickListener(this);
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.update_ok:
			 updatePwd();
			break;

		default:
			break;
		}
	}
	private void updatePwd() {
		// The old password is read untrimmed, while both new entries are trimmed. Leading or
		// trailing spaces therefore count only in the old one when the two are compared below.
		String old_pwd=old.getText().toString();
		String up_new_pwd=pwd.getText().toString().trim();
		String up_new_pwd_s=new_pwd.getText().toString().trim();
		// Judging by the messages that follow, code 0 means the password is valid, 1 is a
		// composition problem, 2 a length problem and 3 an empty value. Any other code shows
		// nothing.
		int code=LoginService.isPassWord(up_new_pwd);
		if(code==0){
			if(up_new_pwd.equals(up_new_pwd_s)){
				// The old and new passwords are compared as plain text, before hashing.
				if(old_pwd.equals(up_new_pwd)){
					ToastManager.show(this, "新密码不能与旧密码相同");
				}
				else{
					RequestParams rp=new RequestParams();
					rp.addQueryStringParameter("userId", SharedPreferencesManager.getUserId());
					rp.addQueryStringParameter("token", SharedPreferencesManager.getTOKEN());
					// Both passwords are sent only as the output of MD5Util.md5. The confirmed
					// copy is hashed as the new password; it was already checked equal to
					// up_new_pwd.
					rp.addQueryStringParameter("oldPwd", MD5Util.md5(old_pwd));
					rp.addQueryStringParameter("newPwd", MD5Util.md5(up_new_pwd_s));
					xHttp.post(API.RESET_USER_PWD, rp, new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException e, String s) {
							
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							Log.d("UPDATE_PWD_SUCCESS", responseInfo.result);
							try {
								JSONObject result = new JSONObject(responseInfo.result);
								if (result.getBoolean("success")) {
									ToastManager.show(UpdatePassWordActivity.this, "修改成功！");
									// loginout is asynchronous, so LoginActivity opens without
									// waiting for the logout result. The "type" extra below tells
									// LoginActivity it was reached after a password reset.
									loginout();
									Intent intent = new Intent(UpdatePassWordActivity.this, LoginActivity.class);
									intent.putExtra("type","重置密码");
									startActivity(intent);
									sendBroadcast(new Intent(APPConfig.UPDATE_WEDPASS_SET));
								}else {
									ToastManager.show(UpdatePassWordActivity.this, "修改失败！");
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
					});
				}
			}else{
				ToastManager.show(this, "两次密码不一致");
			}
			}else if(code==1){
				ToastManager.show(this, "密码必须为6~16位，数字、字母、符号组合");
			}else if(code==2){
				ToastManager.show(this, "密码长度不正确");
			}else if(code==3){
				ToastManager.show(this, "密码不能为空");
			}
		}
	
	/**
	 * Logs the session out on the server with the current userId and token. Those values must be
	 * read before the stored credentials are cleared, so this call comes first.
	 */
	private void loginout(){
		RequestParams rp = new RequestParams();
		rp.addQueryStringParameter("userId", SharedPreferencesManager.getUserId());
		rp.addQueryStringParameter("token", SharedPreferencesManager.getTOKEN());
		xHttp.post(API.LOGIN_OUT, rp, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				Log.d("LOGIN_OUT_LOG", "退出失败");
			}

			@Override
			public void onSuccess(ResponseInfo<String> result) {
				try {
					JSONObject object = new JSONObject(result.result);
					// Credentials are wiped and this activity is finished only on server success.
					// On failure or a bad response, this activity stays open beneath
					// LoginActivity.
					if (object.getBoolean("success")) {
						SharedPreferencesManager.setTOKEN("");
						SharedPreferencesManager.setUserId("");
						SharedPreferencesManager.setUserName("");
						SharedPreferencesManager.setPASSWORD("");
						// 清除个人中心数据
						sendBroadcast(new Intent(APPConfig.LOGOUT_LOAD_DATA));
						finish();
					} else {
						Log.d("LOGIN_OUT_LOG", "退出失败");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
	}
	}
