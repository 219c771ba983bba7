/*
 * ScrollView whose drag interception can be switched off with setScrollEnable.
 */
package com.elnovo.bijie.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * 行情详情页的 ScrollView：图表显示十字线时关掉滚动，拖动留给图表。
 */
public class MarketScrollView extends ScrollView {

    private boolean scrollEnable = true;

    public MarketScrollView(Context context) {
        super(context);
    }

    public MarketScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollEnable(boolean enable) {
        scrollEnable = enable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false keeps move events with the touched child, so the chart gets the drag.
        // The parent's decision is used only when scrolling is enabled.
        return scrollEnable && super.onInterceptTouchEvent(ev);
    }
}
