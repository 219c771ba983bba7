/*
 * Shows the signed-in user's invite screen: the user id, a QR code image that opens a full-screen
 * QrCodePopupwindow when tapped, and four commission figures. onCreate first requires a stored
 * token and otherwise finishes and opens LoginActivity. Only then does initView bind the views and
 * choose which sections are visible, after which commission() posts one request whose response
 * fills the figures. When APPConfig.EVERYONE_PROMOTE is set, the UserInformation passed in the
 * launching Intent under "information" decides the layout.
 */
package com.elnovo.bijie.user.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.elnovo.bijie.common.tools.StringUtil;
import com.elnovo.bijie.common.utils.ToastManager;
import com.elnovo.bijie.user.model.UserInformation;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description 我的二维码
 *
 */
public class VerificationCodeActivity extends BaseActivity {
	private TextView title;
	private TextView userid;
	private ImageView qr_code;
	private QrCodePopupwindow qrCodePopupwindow;
	private UserInformation information;
	private LinearLayout hyje;
	private LinearLayout foot2;
	private RelativeLayout fanyonghuayu;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_verification_code);
		// An empty token ends setup here. The activity is finished, LoginActivity is started, and
		// the return keeps initView and commission from running, since the request needs the
		// token.
		if (StringUtil.isEmpty(SharedPreferencesManager.getTOKEN())) {
			ToastManager.show(VerificationCodeActivity.this, "请先登录");
			ActivityManager.getAppManager().finishActivity();
			StartActivity(LoginActivity.class);
			return;
		}
		// initView must come before commission, because the success callback writes into the text
		// fields that initView looks up.
		initView();
		commission();
	}

	private TextView text_inviteNum;
	private TextView text_totalTrade;
	private TextView text_totalCommission;
	private TextView text_commission;
	private void initView() {
		// Read from the launching Intent. It is dereferenced below only when
		// APPConfig.EVERYONE_PROMOTE is true, so callers must pass it in that configuration.
		information = (UserInformation) getIntent().getSerializableExtra("information");
		text_inviteNum = (TextView) findViewById(R.id.inviteNum);
		text_totalTrade = (TextView) findViewById(R.id.totalTrade);
		text_totalCommission = (TextView) findViewById(R.id.totalCommission);
		text_commission = (TextView) findViewById(R.id.commission);
		title = (TextView) findViewById(R.id.title);
		foot2 = (LinearLayout) findViewById(R.id.foot2);
		hyje = (LinearLayout) findViewById(R.id.hyje);
		fanyonghuayu = (RelativeLayout) findViewById(R.id.fanyonghuayu);
		qrCodePopupwindow = new QrCodePopupwindow(VerificationCodeActivity.this);
		qrCodePopupwindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		qrCodePopupwindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		RelativeLayout left_click = (RelativeLayout) findViewById(R.id.head_left_click);
		left_click.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				ActivityManager.getAppManager().finishActivity();
			}
		});
		userid = (TextView) findViewById(R.id.userid);
		ImageView button_left = (ImageView) findViewById(R.id.button_left);
		button_left.setImageResource(R.drawable.back);
		// The same stored user id is also sent as the userId parameter in commission().
		userid.setText(SharedPreferencesManager.getUserId());
		qr_code = (ImageView) findViewById(R.id.qr_code);
		qr_code.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				qrCodePopupwindow.showAtLocation(qr_code, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});
		// With EVERYONE_PROMOTE set, only an agent (agentLevel non-empty and not "0") sees hyje,
		// foot2 and fanyonghuayu under the "推广邀请" title. Everyone else gets them hidden and the
		// "好友邀请" title. Without the flag all three are always shown.
		if (APPConfig.EVERYONE_PROMOTE) {
			if (!StringUtil.isEmpty(information.getAgentLevel()) && !information.getAgentLevel().equals("0")) {
				hyje.setVisibility(View.VISIBLE);
				foot2.setVisibility(View.VISIBLE);
				title.setText("推广邀请");
				fanyonghuayu.setVisibility(View.VISIBLE);
			}else{
				hyje.setVisibility(View.GONE);
				foot2.setVisibility(View.GONE);
				title.setText("好友邀请");
				fanyonghuayu.setVisibility(View.GONE);
			}
		}else{
			fanyonghuayu.setVisibility(View.VISIBLE);
			hyje.setVisibility(View.VISIBLE);
			foot2.setVisibility(View.VISIBLE);
			title.setText("推广邀请");
		}
	}

	/**
	 * Posts the user id and token with a range from 0 to the current epoch milliseconds, so the
	 * totals cover everything up to the moment of the call.
	 */
	public void commission() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("userId", SharedPreferencesManager.getUserId());
		params.addQueryStringParameter("token", SharedPreferencesManager.getTOKEN());
		params.addQueryStringParameter("start", "0");
		params.addQueryStringParameter("end", String.valueOf(System.currentTimeMillis()));
		xHttp.post(API.USER_COMMISSION, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.d("个人返佣", responseInfo.result);
				try {
					JSONObject parame = new JSONObject(responseInfo.result);
					// All four keys are read before any field is set, so a missing key makes
					// getString throw and leaves every field unchanged. "total" is shown as the
					// invite count with "人" appended, e.g. "12" becomes "12人".
					String inviteNum = parame.getString("total");
					String totalTrade = parame.getString("totalTrade");
					String totalCommission = parame.getString("totalCommission");
					String commission = parame.getString("commission");
					text_inviteNum.setText(inviteNum + "人");
					text_totalTrade.setText(totalTrade);
					text_totalCommission.setText(totalCommission);
					text_commission.setText(commission);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Log.d("个人返佣", "错误");
			}
		});
	}

	@Override
	public void onClick(View v) {
		
	}

}
