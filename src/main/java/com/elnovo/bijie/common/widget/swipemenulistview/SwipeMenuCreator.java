package com.elnovo.bijie.common.widget.swipemenulistview;

/**
 * Single-method callback interface whose create receives a SwipeMenu to work on.
 */
public interface SwipeMenuCreator {
	void create(SwipeMenu menu);
}
