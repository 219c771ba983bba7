/*
 * Vertical pull container around a TransparentScrollView, which setParent links back. Children
 * written inside it in a layout end up inside the scroll view through the base addView.
 */
package com.elnovo.bijie.common.widget.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class PullToRefreshScrollView extends PullToRefreshBase<TransparentScrollView> {

	public PullToRefreshScrollView(Context context) {
		super(context);
	}

	public PullToRefreshScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected TransparentScrollView createRefreshableView(Context context, AttributeSet attrs) {
		TransparentScrollView scrollView = new TransparentScrollView(context, attrs);
		scrollView.setParent(this);
		return scrollView;
	}

	// TransparentScrollView.canScrollVertically 总是 true，所以按滚动位置判断
	@Override
	public boolean isReadyForPullStart() {
		return getRefreshableView().getScrollY() == 0;
	}

	@Override
	public boolean isReadyForPullEnd() {
		View child = getRefreshableView().getChildAt(0);
		// Example: a child 1200 tall in a view 800 tall is ready at scrollY 400 or more. Content
		// shorter than the view gives a negative bound, so it is always ready.
		return child == null || getRefreshableView().getScrollY() >= child.getHeight() - getRefreshableView().getHeight();
	}
}
