/*
 * Shows one news item: its title, a category label and its publish time come from intent extras,
 * and the body loads in a WebView from the server's news-detail page for that item's nodeId. The
 * header's left button closes the screen.
 */
package com.elnovo.bijie.trading.ui;

import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnovo.bijie.R;
import com.elnovo.bijie.common.BaseActivity;
import com.elnovo.bijie.common.config.API;
import com.elnovo.bijie.common.config.APPConfig;

import java.text.SimpleDateFormat;
import java.util.Date;

public class NewsDetailsActivity extends BaseActivity{
	private RelativeLayout head_left_click;
	private WebView mWebView;
	private TextView text_title,text_nodeType,text_publishTime;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_details);
		String id = getIntent().getStringExtra("id");
		String title = getIntent().getStringExtra("title");
		String nodeType = getIntent().getStringExtra("nodeType");
		String publishTime = getIntent().getStringExtra("publishTime");

		initView();

		initWebView(id);
		text_title.setText(title);

		// Only "wzgg" gets the site-announcement label; any other value, null included, shows the
		// news label.
		if("wzgg".equals(nodeType)){
			text_nodeType.setText("网站公告");
		}else{
			text_nodeType.setText("新闻资讯");
		}

		// publishTime must be epoch milliseconds as a decimal string; null or non-numeric text
		// throws NumberFormatException here. The time is formatted in the device's default time
		// zone.
		Date date = new Date(Long.parseLong(publishTime));
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		text_publishTime.setText(formatter.format(date));
	}

	private void initView(){
		head_left_click = (RelativeLayout)findViewById(R.id.head_left_click);
		mWebView = (WebView)findViewById(R.id.mWebView);
		text_title = (TextView)findViewById(R.id.title);
		text_nodeType = (TextView)findViewById(R.id.nodeType);
		text_publishTime = (TextView)findViewById(R.id.publishTime);
		head_left_click.setOnClickListener(this);
	}
	private void initWebView(String id){
		Log.d("新闻详情webciew",APPConfig.SERVER_LOCATION + API.PRODUCT_NEWS_DETAILS_WEBVIEW + "?nodeId=" + id);
		// The id is appended as-is, so a null id requests nodeId=null.
		mWebView.loadUrl(APPConfig.SERVER_LOCATION + API.PRODUCT_NEWS_DETAILS_WEBVIEW + "?nodeId=" + id);
		WebSettings settings = mWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setSupportMultipleWindows(true);
		settings.setDisplayZoomControls(false);//不显示webview缩放按钮
		settings.setUseWideViewPort(true);
		settings.setAppCacheEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedSslError(WebView view,
										   SslErrorHandler handler, SslError error) {
				// Any SSL certificate error cancels the load instead of continuing.
				handler.cancel();
			}
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every link opens in this same WebView; returning true tells it the navigation
				// was handled.
				view.loadUrl(url);
				return true;

			}
			@Override
			public void onReceivedError(WebView view, int errorCode, String description,
										String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				Log.d("onReceivedError",description+"--加载失败");
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Only the back button in the header is handled; finish returns to the previous
			// screen.
			case R.id.head_left_click:
				finish();
				break;
		}
	}
}
