package com.elnovo.bijie.common.widget.pulltorefresh.library.internal;

import android.view.View;

/**
 * Lets a view expose the empty-view setter separately from an owner's override.
 */
public interface EmptyViewMethodAccessor {

	/**
	 * Allows it to know when the Empty View is being set.
	 */
	public void setEmptyViewInternal(View emptyView);

	/**
	 * Allows the PullToRefreshBase to override the empty view
	 */
	public void setEmptyView(View newEmptyView);

}
