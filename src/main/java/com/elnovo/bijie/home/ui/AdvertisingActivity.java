/*
 * Loads the address from the intent extra "url" into an embedded WebView with JavaScript enabled.
 * The header's back control closes the page.
 */
package com.elnovo.bijie.home.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elnovo.bijie.R;
import com.elnovo.bijie.common.BaseActivity;

/**
 * 广告页面：显示启动页广告的链接
 */
public class AdvertisingActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_management_agreement);
		findViewById(R.id.head_left_click).setOnClickListener(this);

		WebView mWebView = (WebView) findViewById(R.id.mWebView);
		// 不调用第三方浏览器，即以webview形式打开
		mWebView.setWebViewClient(new WebViewClient());
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	public void onClick(View v) {
		//返回
		finish();
	}
}
