/*
 * Wraps a TransparentRecyclerView, which setParent links back so it can forward its edge drags
 * here. A pull is allowed at an end when canScrollVertically reports that the list cannot move
 * further that way: -1 checks the top, 1 checks the bottom.
 */
package com.elnovo.bijie.common.widget.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;

public class PullToRefreshRecyclerView extends PullToRefreshBase<TransparentRecyclerView> {

	public PullToRefreshRecyclerView(Context context) {
		super(context);
	}

	public PullToRefreshRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected TransparentRecyclerView createRefreshableView(Context context, AttributeSet attrs) {
		TransparentRecyclerView recyclerView = new TransparentRecyclerView(context, attrs);
		recyclerView.setParent(this);
		return recyclerView;
	}

	@Override
	public boolean isReadyForPullStart() {
		return !getRefreshableView().canScrollVertically(-1);
	}

	@Override
	public boolean isReadyForPullEnd() {
		return !getRefreshableView().canScrollVertically(1);
	}
}
