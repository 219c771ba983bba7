/*
 * Collects a feedback message of up to 100 trimmed characters and posts it with the user id,
 * token, platform and a device and app version string. A text watcher updates a
 * remaining-character counter and enables the submit button only for a valid length. Tapping it
 * calls setData, which shows a loading fragment and posts. If the server reports success its
 * message is toasted and the screen closes; otherwise the message appears in a dialog.
 */
package com.elnovo.bijie.user.ui;

import android.app.AlertDialog;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.elnovo.bijie.common.utils.ToastManager;
import com.elnovo.bijie.common.volley.fragment.LoadingFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActivity extends BaseActivity {

	private RelativeLayout head_left_click;
	private EditText edit_feedback;
	private Button confirm_button;
	private TextView mCountTextView;

	private LoadingFragment mLoadingFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_feedback);

		initview();
	}

	private void initview()
	{
		mLoadingFragment=LoadingFragment.getInitialize();

		head_left_click = (RelativeLayout) this.findViewById(R.id.head_left_click);
		edit_feedback = (EditText) this.findViewById(R.id.edit_feedback);
		mCountTextView= (TextView) this.findViewById(R.id.tv_textCount);
		confirm_button = (Button) this.findViewById(R.id.confirm_button);

		head_left_click.setOnClickListener(this);
		confirm_button.setOnClickListener(this);
		// setOnClickListener makes a view clickable, so disabling must come after it for the
		// button to start inactive until text is typed.
		confirm_button.setClickable(false);
		edit_feedback.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				try{
					// The counter uses trimmed text, e.g. "  hi  " shows "98/100"; past 100
					// characters it goes negative, e.g. 105 gives "-5/100".
					mCountTextView.setText(100-s.toString().trim().length()+"/100");
					// Enabled only for 1 to 100 trimmed characters; whitespace-only input keeps it
					// disabled.
					if(s.toString().trim().length()!=0 && s.toString().trim().length()<=100){
						confirm_button.setBackgroundResource(R.drawable.rounded_blue);
						confirm_button.setClickable(true);
					}else{
						confirm_button.setBackgroundResource(R.drawable.rounded_on_click);
						confirm_button.setClickable(false);
					}
				}catch (Exception e)
				{
					e.printStackTrace();
					confirm_button.setBackgroundResource(R.drawable.rounded_on_click);
					confirm_button.setClickable(false);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}
	/**
	 * 意见反馈
	 */
	private void setData() {
		mLoadingFragment.show(getSupportFragmentManager(),"加载中...");
		RequestParams rp=new RequestParams();
		rp.addQueryStringParameter("userId", SharedPreferencesManager.getUserId());
		rp.addQueryStringParameter("token", SharedPreferencesManager.getTOKEN());
		rp.addQueryStringParameter("content", edit_feedback.getText().toString().trim());
		rp.addQueryStringParameter("type", "android");
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(
					this.getPackageName(), 0);
			// E.g. brand + model + " android " + release + " apk：V" + versionName; if the package
			// lookup fails, the version parameter is left out.
			rp.addQueryStringParameter("version", Build.BRAND+Build.MODEL+" android "+Build.VERSION.RELEASE +" apk："+"V"+info.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// The response must be JSON with a boolean "success" and a string "msg"; "msg" is shown
		// either way.
		xHttp.post(API.FEEDBACK, rp, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.e("意见反馈",responseInfo.result);
				try {
					JSONObject obj = new JSONObject(responseInfo.result);
					if(obj.getBoolean("success")){
						ToastManager.show(FeedbackActivity.this,obj.getString("msg"));
						finish();
					}else {
						showDialog(obj.getString("msg"));
					}
                    // Dismissed after either branch of the success flag.
                    mLoadingFragment.dismiss();
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
			@Override
			public void onFailure(HttpException e, String s) {
				e.printStackTrace();
                mLoadingFragment.dismiss();
			}
		});
	}
	/**
	 * 意见反馈提交后的提示
	 * @param msg 提示内容
	 */
	private void showDialog(String msg){
		// The dialog is shown first, then its window content is replaced with the custom layout,
		// so the views are looked up through the window.
		final AlertDialog dlg = new AlertDialog.Builder(FeedbackActivity.this).create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.dialog_feedback);
		TextView cancel = (TextView)window.findViewById(R.id.btn_cancel);
		TextView text_msg = (TextView)window.findViewById(R.id.msg);
		text_msg.setText(msg);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.cancel();
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_left_click:
			finish();
			break;
		case R.id.confirm_button:
			setData();
			break;
		}
	}
}
