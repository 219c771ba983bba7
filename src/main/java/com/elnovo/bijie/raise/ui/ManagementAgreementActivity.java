/*
 * Shows the management agreement page from the server in a full-page WebView, with the header's
 * left button closing the activity. JavaScript is on, and the page is fitted to the screen width
 * through the initial scale, wide viewport and overview mode.
 */
package com.elnovo.bijie.raise.ui;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.elnovo.bijie.R;
import com.elnovo.bijie.common.BaseActivity;
import com.elnovo.bijie.common.config.API;
import com.elnovo.bijie.common.config.APPConfig;

public class ManagementAgreementActivity extends BaseActivity {

	private WebView mWebView;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_management_agreement);
		RelativeLayout head_left_click = (RelativeLayout) this.findViewById(R.id.head_left_click);
		head_left_click.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mWebView=(WebView) findViewById(R.id.mWebView);
		Log.d("WEBVIEW", APPConfig.SERVER_LOCATION + API.MANAGEMENT_AGREEMENT);
		mWebView.setWebViewClient(new WebViewClient() {
			// Loading the URL here and returning true keeps every followed link inside this
			// WebView instead of handing it to another app.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		WebSettings settings = mWebView.getSettings();
		settings.setJavaScriptEnabled(true);// 启用JavaScript
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN); // 缩放到合适的大小

		WindowManager wm = (WindowManager) this.getApplication().getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();

		// The initial scale is a percentage derived from the display width: a 1080-pixel-wide
		// screen gives 1080 / 8 - 3 = 132.
		mWebView.setInitialScale(width / 8 - 3);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		mWebView.loadUrl(APPConfig.SERVER_LOCATION + API.MANAGEMENT_AGREEMENT);
	}

	/**
	 * Left empty; the back button is handled by its own listener in onCreate.
	 */
	@Override
	public void onClick(View v) {
	}
}
