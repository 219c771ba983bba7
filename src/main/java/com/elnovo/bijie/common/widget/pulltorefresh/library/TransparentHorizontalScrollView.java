/*
 * Horizontal scroll view that hands sideways drags beyond its left or right end to a
 * PullToRefreshHorizontalScrollView parent. A down records the scroll position and finger x. Moves
 * that push past an end the parent reports ready are forwarded, beginning with an onTouchDown
 * call. The release is forwarded after an overscroll, or when the drag began away from the end the
 * parent is ready at. setParent must be called before any hand-off.
 */
package com.elnovo.bijie.common.widget.pulltorefresh.library;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

import java.lang.reflect.Field;

public class TransparentHorizontalScrollView extends HorizontalScrollView {
	
	private PullToRefreshHorizontalScrollView mParent;
	private boolean isActionDown = true;
	private boolean isRefreshDownX = true;
	private boolean isOverScroll = false;
	private float lastX = -1;
	private View childView;
	private int lastScrollX = -1;
	/**
	 * Width of the first child, captured on the first down where a child exists and never
	 * refreshed afterwards.
	 */
	private int childlViewWidget = -1;
	
	public TransparentHorizontalScrollView(Context context) {
		super(context);
		init();
	}

	public TransparentHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public TransparentHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	public void setParent(PullToRefreshHorizontalScrollView parent){
		mParent = parent;
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return super.onInterceptTouchEvent(ev);
	}
	
	@Override
	public boolean canScrollHorizontally(int direction) {
		// Always reports scrollable in both directions, even when the content fits.
		return true;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			float dX = ev.getX() - lastX;
			lastX = ev.getX();
			// A right drag (dX > 0) at the start, a left drag at the end, or an overscroll already
			// underway sends the event toward the parent.
			if (mParent != null && mParent.isReadyForPullStart() && dX > 0 || isOverScroll || mParent != null && mParent.isReadyForPullEnd() && dX < 0) {
				// The first forwarded move is rewritten as a down so the parent begins its drag
				// here.
				if (isActionDown  ) {
					ev.setAction(MotionEvent.ACTION_DOWN);
					isActionDown = false;
				}
				if(mParent.InterceptTouchEvent(ev)){
					// onTouchDown runs only on the first accepted event of a gesture;
					// isRefreshDownX blocks repeats until the next down or release.
					if (isRefreshDownX) {
						mParent.onTouchDown(ev);
					}
					isOverScroll = true;
					isRefreshDownX = false;
					mParent.onTouchEvent(ev);
					return true;
				}else{
					// When the parent declines, the view scrolls normally.
					return super.onTouchEvent(ev);
				}
			}
			break;
		case MotionEvent.ACTION_DOWN:
			childView = getChildAt(0);
			if (childView != null && childlViewWidget == -1) {
				childlViewWidget = childView.getWidth();
			}
			lastScrollX = getScrollX();
			lastX = ev.getX();
			isActionDown = true;
			isRefreshDownX = true;
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			lastX = -1;
			isActionDown = true;
			isRefreshDownX = true;
			// Maximum scroll is child width minus own width: a 1500 px child in a 500 px view
			// gives 1000. With the parent ready at the end, a drag that began at scroll 1000
			// forwards its release only if an overscroll occurred.
			if (mParent != null && mParent.isReadyForPullStart() && lastScrollX != 0 || isOverScroll || mParent != null && mParent.isReadyForPullEnd() && lastScrollX != childlViewWidget - this.getWidth() ){
				isOverScroll = false;
				mParent.onTouchEvent(ev);
				return true;
			}
			
		// Releases not consumed above fall through to here and reach the superclass.
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}
	
	/**
	 * 禁用系统令人不愉快的边缘效果
	 */
	private void init(){
		// Same reflection as the list views, applied to the left and right edge effects; failures
		// are printed and leave the default glow.
		try {
			Class<?> c = Class.forName(HorizontalScrollView.class.getName());
			Field egtField = c.getDeclaredField("mEdgeGlowLeft");// 左边缘
			Field egbBottom = c.getDeclaredField("mEdgeGlowRight");// 右边缘
			egtField.setAccessible(true);
			egbBottom.setAccessible(true);
			Object egtObject = egtField.get(this);// 左边缘
			Object egbObject = egbBottom.get(this);// 右边缘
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
