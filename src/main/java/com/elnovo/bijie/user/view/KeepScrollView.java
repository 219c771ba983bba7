/*
 * A plain ScrollView subclass that only offers the constructor layout inflation uses, so it can be
 * created from XML.
 */
package com.elnovo.bijie.user.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 用户主页的滚动容器
 */
public class KeepScrollView extends ScrollView {

    public KeepScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
