/*
 * A ViewPager subclass that adds no behavior; the two constructors cover creation in code and
 * inflation from XML.
 */
package com.elnovo.bijie.common.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 交易页的 ViewPager，可左右滑动切换（FragmentTrading 在 onPageSelected 里处理滑动切页）。
 */
public class BaseViewPager extends ViewPager {

    public BaseViewPager(Context context) {
        super(context);
    }

    public BaseViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
