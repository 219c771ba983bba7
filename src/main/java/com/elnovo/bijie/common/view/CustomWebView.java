/*
 * WebView that turns on JavaScript in both constructors. Instances built in code and instances
 * inflated from XML, which uses the AttributeSet constructor, therefore behave alike.
 */
package com.elnovo.bijie.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 详情页的 WebView：调用方不做设置，这里打开 JavaScript。
 */
public class CustomWebView extends WebView {

    public CustomWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
    }
}
