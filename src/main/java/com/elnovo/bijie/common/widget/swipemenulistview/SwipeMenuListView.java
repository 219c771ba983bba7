/*
 * A plain ListView that adds the OnDeleteCellInterface callback type and an isMenuOpen query; it
 * has no menu state of its own.
 */
package com.elnovo.bijie.common.widget.swipemenulistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 可侧滑删除的列表的最简形式：没有页面用它，这里不带侧滑手势，菜单从不打开。
 */
public class SwipeMenuListView extends ListView {

	/** 删除条目动画的开始、结束回调 */
	public interface OnDeleteCellInterface {
		void onAnimStart();

		void onAnimEnd();
	}

	public SwipeMenuListView(Context context) {
		super(context);
	}

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Always returns false, so callers never treat a row as having an open menu.
	 */
	public boolean isMenuOpen() {
		return false;
	}
}
