/*
 * List view that hands vertical drags beyond its first or last item to a PullToRefreshListView
 * parent for overscroll. It keeps per-gesture state like the swipe-menu list but has no menu
 * check. While the parent owns a gesture, the item long-click listener is detached from the
 * superclass. It is restored when the next gesture starts, so a long press cannot fire during the
 * pull. The parent's getCanTouchUp decides whether the release is consumed, and setParent must be
 * called for any hand-off.
 */
package com.elnovo.bijie.common.widget.pulltorefresh.library;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import java.lang.reflect.Field;

public class TransparentListView extends ListView {

		private float lastX = -1;
		private float lastY = -1;
		private boolean firstMove = true;
		private boolean isActionDown = true;
		private boolean isOverScrollHeader = false;
		private boolean isOverScrollFooter = false;
		
		private float lastScrollY = 0;
		private PullToRefreshListView mParent;
		/**
		 * Copy of the caller's long-click listener, kept so it can be put back after an overscroll
		 * clears it.
		 */
		private AdapterView.OnItemLongClickListener myOnItemLongClickListener;
		private float firstY;
		
		
		public TransparentListView(Context context) {
			super(context);
			init();
		}

		public TransparentListView(Context context, AttributeSet attrs) {
			super(context, attrs);
			init();
		}

		public TransparentListView(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
			init();
		}

		public void setParent(PullToRefreshListView parent){
			mParent = parent;
		}

		@Override
		public void setOnItemLongClickListener(
				AdapterView.OnItemLongClickListener onItemLongClickListener) {
			super.setOnItemLongClickListener(onItemLongClickListener);
			this.myOnItemLongClickListener = onItemLongClickListener;
		}
		
		@Override
		public boolean onTouchEvent(MotionEvent ev) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_MOVE:
			case MotionEvent.ACTION_DOWN:
				if (firstMove) {
					// Restores the listener cleared by the previous overscroll gesture, if any.
					super.setOnItemLongClickListener(myOnItemLongClickListener);
					ev.setAction(MotionEvent.ACTION_DOWN);
					lastX = ev.getX();
					lastY = ev.getY();
					firstMove = false;
					isActionDown = true;
					isOverScrollHeader = false;
					isOverScrollFooter = false;
					firstY = ev.getY();
				}
				float dY = ev.getY() - lastY;
				float dX = ev.getX() - lastX;
				lastX = ev.getX();
				lastY = ev.getY();

				// || binds loosest, so an ongoing header overscroll enters regardless of position
				// or direction. Otherwise the first item must be visible and the drag mostly
				// downward, for example dY = 15 with dX = -4.
				if (mParent!=null && getFirstVisiblePosition() == 0 && dY > 0&& Math.abs(dY) > Math.abs(dX) || isOverScrollHeader) {// 头部且为向下一般滑动
					// The parent offset went from negative back to 0, so the pull has closed; the
					// flag is dropped and the event refused, letting the list take over.
					if (mParent != null && mParent.getScrollY() == 0 && lastScrollY < 0) {
						lastScrollY = mParent.getScrollY();
						isOverScrollHeader = false;
						return false;
					}
					lastScrollY = mParent.getScrollY();
					if (isActionDown) {
						ev.setAction(MotionEvent.ACTION_DOWN);
						isActionDown = false;
					}
					if (mParent.InterceptTouchEvent(ev)) {
						mParent.onTouchEvent(ev);
						isOverScrollHeader = true;
						super.setOnItemLongClickListener(null);//禁止长按导致上滑滑不动
					}
					// Consumed even when the parent declines, so the list itself never scrolls in
					// this branch.
					return true;
				} else if (mParent!=null && getLastVisiblePosition() == getCount() - 1 && dY < 0
						&& Math.abs(dY) > Math.abs(dX) || isOverScrollFooter) {// 底部且为上滑
					// Footer counterpart: a positive previous offset returning to 0 ends the
					// footer overscroll.
					if (mParent != null && mParent.getScrollY() == 0 && lastScrollY > 0) {
						lastScrollY = mParent.getScrollY();
						isOverScrollFooter = false;
						return false;
					}
					lastScrollY = mParent.getScrollY();
					if (isActionDown) {
						ev.setAction(MotionEvent.ACTION_DOWN);
						isActionDown = false;
					}
					if (mParent.InterceptTouchEvent(ev)) {
						mParent.onTouchEvent(ev);
						isOverScrollFooter = true;
						// Same long-press suppression as in the header branch.
						super.setOnItemLongClickListener(null);
					}
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				lastY = -1;
				firstMove = true;
				// The release goes to the parent whenever it is ready at either end, even if this
				// gesture never overscrolled.
				if (mParent != null && mParent.isReadyForPullStart()|| mParent != null && mParent.isReadyForPullEnd()) {
					mParent.onTouchEvent(ev);
					if (isOverScrollHeader || isOverScrollFooter) {
						// After an overscroll, the release is consumed only when the parent
						// reports it cannot take touch-up; otherwise it also falls through to the
						// superclass.
						if (!mParent.getCanTouchUp()) {
							return true;
						}
					}
				}
			default:
				break;
			}
				return super.onTouchEvent(ev);
		}

		/**
		 * 禁用系统令人不愉快的边缘效果
		 */
		private void init(){
			// Private edge-effect fields are reached by reflection; any failure is printed and
			// leaves the default glow in place.
			try {
				Class<?> c = Class.forName(AbsListView.class.getName());
				Field egtField = c.getDeclaredField("mEdgeGlowTop");// 上边缘
				Field egbBottom = c.getDeclaredField("mEdgeGlowBottom");// 底部边缘
				egtField.setAccessible(true);
				egbBottom.setAccessible(true);
				Object egtObject = egtField.get(this);// 上边缘
				Object egbObject = egbBottom.get(this);// 底部边缘
				Class<?> cc = Class.forName(egtObject.getClass().getName());
				Field mGlow = cc.getDeclaredField("mGlow");// 光效果
				mGlow.setAccessible(true);
				mGlow.set(egtObject, new ColorDrawable(Color.TRANSPARENT));
				mGlow.set(egbObject, new ColorDrawable(Color.TRANSPARENT));
				Field mEdge = cc.getDeclaredField("mEdge");// 边缘
				mEdge.setAccessible(true);
				mEdge.set(egtObject, new ColorDrawable(Color.TRANSPARENT));
				mEdge.set(egbObject, new ColorDrawable(Color.TRANSPARENT));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
}
