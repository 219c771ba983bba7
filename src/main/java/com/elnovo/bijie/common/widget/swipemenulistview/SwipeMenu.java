package com.elnovo.bijie.common.widget.swipemenulistview;

/**
 * 侧滑菜单，交给 SwipeMenuCreator.create 填写；没有页面用它，这里没有成员。
 */
public class SwipeMenu {
}
