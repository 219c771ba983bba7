/*
 * A plain ScrollView subclass whose only addition is the OnScrollChangedListener callback type,
 * which carries the new and old scroll offsets; it adds no behaviour of its own.
 */
package com.elnovo.bijie.common.widget.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 只为它的 OnScrollChangedListener（TransparentScrollView 用）而在。
 */
public class OverScrollView extends ScrollView {

	public interface OnScrollChangedListener {
		void onScrollChanged(int l, int t, int oldl, int oldt);
	}

	public OverScrollView(Context context) {
		super(context);
	}

	public OverScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
