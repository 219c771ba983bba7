package com.elnovo.bijie.common.widget.swipemenulistview;

/**
 * Implements SwipeMenuListView's delete-cell animation callbacks with empty bodies; a subclass can
 * override either hook.
 */
public class OnDeleteCellListener implements SwipeMenuListView.OnDeleteCellInterface {
	@Override
	public void onAnimStart() {
		//动画开始的时候执行
	}

	@Override
	public void onAnimEnd() {
		//动画结束的时候执行

	}
}
