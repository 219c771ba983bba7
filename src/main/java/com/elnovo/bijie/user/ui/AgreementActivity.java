/*
 * Displays one of five agreement pages in a WebView, chosen by the "type" string extra. Each value
 * from "0" to "4" sets the header title and an API path. That path is appended to
 * APPConfig.SERVER_LOCATION and loaded once at the end of onCreate. Links followed inside the page
 * stay in the same WebView, and the back header simply finishes the activity.
 */
package com.elnovo.bijie.user.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnovo.bijie.R;
import com.elnovo.bijie.common.BaseActivity;
import com.elnovo.bijie.common.config.API;
import com.elnovo.bijie.common.config.APPConfig;

/**
 * 查看各类协议
 *
 */
public class AgreementActivity extends BaseActivity {

    private WebView mWebView;

    private String api;
    private TextView title;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_management_agreement);

        String type = getIntent().getStringExtra("type");
        title = (TextView)findViewById(R.id.title);
        // Comparing from the literal side means a missing extra (null type) matches no branch
        // instead of throwing; in that case the title keeps its layout text and api stays null.
        if("0".equals(type)){
            title.setText("风险提示书");
            api = API.RISK_AGREEMENT;
        }else if("1".equals(type)){
            title.setText("入市协议");
            api = API.MARKET_AGREEMENT;
        }else if("2".equals(type)){
            title.setText("上海银行电子账户服务协议");
            api = API.BAN_CARD_AGREEMENT;
        }else if("3".equals(type)){
            title.setText("个人网上支付委托协议");
            api = API.PAY_AGREEMENT;
        }else if("4".equals(type)){
            title.setText("注册协议");
            api = API.REGITER_AGREEMENT;
        }
        RelativeLayout head_left_click = (RelativeLayout) findViewById(R.id.head_left_click);
        head_left_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //退出当前的activity
                AgreementActivity.this.finish();
            }
        });
        mWebView = (WebView) findViewById(R.id.mWebView);
        // 不调用第三方浏览器，即以webview形式打开
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true keeps every followed link inside this
                // WebView rather than handing it to another app.
                view.loadUrl(url);
                return true;
            }
        });
        //设置滚动条
        mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        //支持缩放
        mWebView.getSettings().setSupportZoom(true);
        //启用内置缩放
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setUseWideViewPort(true);
        //隐藏缩放控件，支持js脚本
        WebSettings settings = mWebView.getSettings();
        settings.setDisplayZoomControls(false);
        settings.setUseWideViewPort(true);
        settings.setJavaScriptEnabled(true);
        settings.setSupportMultipleWindows(true);
        settings.setUseWideViewPort(true);
        // A wide viewport combined with overview mode makes a desktop-width page open zoomed out
        // to fit the screen width.
        settings.setLoadWithOverviewMode(true);
        // The address is the server location plus the chosen path; when no type matched, string
        // concatenation turns the null api into the text "null".
        mWebView.loadUrl(APPConfig.SERVER_LOCATION +api);
        mWebView.getSettings().getUserAgentString();
    }

    /**
     * Clicks on this screen are handled by the anonymous listener above, so this override does
     * nothing.
     */
    @Override
    public void onClick(View v) {

    }
}
