/*
 * Does the same as the plain list variant but around a MenuListView, without an extra header row,
 * so its item positions start at 0. setParent links the list back so it can forward its edge drags
 * here.
 */
package com.elnovo.bijie.common.widget.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;

public class PullToRefreshMenuListView extends PullToRefreshBase<MenuListView> {

	public PullToRefreshMenuListView(Context context) {
		super(context);
	}

	public PullToRefreshMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected MenuListView createRefreshableView(Context context, AttributeSet attrs) {
		MenuListView listView = new MenuListView(context, attrs);
		listView.setId(android.R.id.list);
		listView.setParent(this);
		return listView;
	}

	@Override
	public boolean isReadyForPullStart() {
		// Ready at the top once the list cannot scroll up any further.
		return !getRefreshableView().canScrollList(-1);
	}

	@Override
	public boolean isReadyForPullEnd() {
		return !getRefreshableView().canScrollList(1);
	}
}
