/*
 * Builds the horizontal pull container around a TransparentHorizontalScrollView. setParent links
 * it back so it can forward its edge drags here. Readiness at each end is judged from the scroll
 * offset.
 */
package com.elnovo.bijie.common.widget.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 横向拉动：左端向右拉为 onPullDownToRefresh，右端向左拉为 onPullUpToRefresh。
 */
public class PullToRefreshHorizontalScrollView extends PullToRefreshBase<TransparentHorizontalScrollView> {

	public PullToRefreshHorizontalScrollView(Context context) {
		super(context);
	}

	public PullToRefreshHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected boolean isVerticalPull() {
		return false;
	}

	@Override
	protected TransparentHorizontalScrollView createRefreshableView(Context context, AttributeSet attrs) {
		TransparentHorizontalScrollView scrollView = new TransparentHorizontalScrollView(context, attrs);
		scrollView.setParent(this);
		return scrollView;
	}

	/** 内部控件第一次转交拉动时调用：拉动从这里算起，不把等待 touch slop 的那段算进去 */
	public void onTouchDown(MotionEvent ev) {
		// Drops the distance the finger moved before the slop was reached, so the pull starts at
		// zero exposure.
		resetMotion(ev);
	}

	// TransparentHorizontalScrollView.canScrollHorizontally 总是 true，所以按滚动位置判断
	@Override
	public boolean isReadyForPullStart() {
		return getRefreshableView().getScrollX() == 0;
	}

	@Override
	public boolean isReadyForPullEnd() {
		View child = getRefreshableView().getChildAt(0);
		// Example: with a child 1000 wide and a view 400 wide, the view is ready at scrollX 600 or
		// more. With no child it is always ready.
		return child == null || getRefreshableView().getScrollX() >= child.getWidth() - getRefreshableView().getWidth();
	}
}
