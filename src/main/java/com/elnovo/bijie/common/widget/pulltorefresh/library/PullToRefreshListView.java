/*
 * Wraps a TransparentListView, which setParent links back so it can forward its edge drags. The
 * list counts as at an edge when canScrollList says it cannot move further that way, and item
 * clicks go straight to the list.
 */
package com.elnovo.bijie.common.widget.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

public class PullToRefreshListView extends PullToRefreshBase<TransparentListView> {

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected TransparentListView createRefreshableView(Context context, AttributeSet attrs) {
		TransparentListView listView = new TransparentListView(context, attrs);
		listView.setId(android.R.id.list);
		listView.setParent(this);
		// 列表带一个不可点的空头部行，条目位置从 1 开始（各页面点击时都用 position - 1）
		listView.addHeaderView(new View(context), null, false);
		return listView;
	}

	@Override
	public boolean isReadyForPullStart() {
		// An empty or fully visible list cannot scroll either way, so both ends are ready at once.
		return !getRefreshableView().canScrollList(-1);
	}

	@Override
	public boolean isReadyForPullEnd() {
		return !getRefreshableView().canScrollList(1);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		getRefreshableView().setOnItemClickListener(listener);
	}

	/**
	 * 拉动后的松手可以交给列表：onTouchEvent 已把它改成 ACTION_CANCEL，列表只取消按下状态，不会点到条目。
	 */
	public boolean getCanTouchUp() {
		return true;
	}
}
