/*
 * Scroll view that passes vertical over-pulls at its ends to a PullToRefreshScrollView container
 * and hides its own edge glow. onTouchEvent treats the first down or move after an up or cancel as
 * the gesture start. It then checks each move's x and y deltas. A mainly vertical pull is
 * forwarded to the parent's InterceptTouchEvent and onTouchEvent: downward when the parent is
 * ready at the start, upward when it is ready at the end. A latch keeps later moves going to the
 * parent until the parent's scroll offset returns to 0.
 */
package com.elnovo.bijie.common.widget.pulltorefresh.library;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import java.lang.reflect.Field;

public class TransparentScrollView extends ScrollView {
	/**
	 * Set on up and cancel, so the next down or move starts a gesture, even without a preceding
	 * down.
	 */
	private boolean firstMove = true;
	private boolean isActionDown = true;
	/**
	 * Latched when the parent accepts a header or footer pull; each latch then sends later moves
	 * to the parent in either direction.
	 */
	private boolean isOverScrollHeader = false;
	private boolean isOverScrollFooter = false;
	private PullToRefreshScrollView mParent;
	/**
	 * Parent's scroll offset at the previous forwarded move; negative while pulled at the header,
	 * positive at the footer.
	 */
	private float lastScrollY = 0;


	public TransparentScrollView(Context context) {
		super(context);
		init();
	}

	public TransparentScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public TransparentScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

    public void setParent(PullToRefreshScrollView parent) {
        this.mParent = parent;
    }


	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return super.onInterceptTouchEvent(ev);
	}
	/**
	 * Always reports that it can scroll, in either direction, whatever the content.
	 */
	@Override
	public boolean canScrollVertically(int direction) {

		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				// Rewrites this event as ACTION_DOWN and zeroes both deltas, so the first event
				// alone never starts a hand-off.
				if(firstMove){
					ev.setAction(MotionEvent.ACTION_DOWN);
					lastX = ev.getX();
					lastY = ev.getY();
					firstMove = false;
					isActionDown = true;
					isOverScrollHeader = false;
					isOverScrollFooter = false;
				}
				float y = ev.getY() - lastY;
				float x = ev.getX() - lastX;
				lastX = ev.getX();
				lastY = ev.getY();

				// Math.abs(y)>Math.abs(x) keeps diagonal swipes out; e.g. a move of 3 px across
				// and 10 px down qualifies, but 10 across and 3 down does not.
				if (mParent != null && mParent.isReadyForPullStart()&&y>0&&Math.abs(y)>Math.abs(x)||isOverScrollHeader) {
					// An offset back at 0 after being negative means the header has closed: the
					// latch is dropped, and returning false leaves the event unconsumed.
					if (mParent != null && mParent.getScrollY() == 0&&lastScrollY<0) {
						lastScrollY = mParent.getScrollY();
						isOverScrollHeader = false;
						return false;
					}
					lastScrollY = mParent.getScrollY();
					// isActionDown is shared by both branches, so only the first forwarded event
					// of a gesture becomes ACTION_DOWN.
					if(isActionDown){
						ev.setAction(MotionEvent.ACTION_DOWN);
						isActionDown = false;
					}
					if(mParent.InterceptTouchEvent(ev)){
						mParent.onTouchEvent(ev);
						isOverScrollHeader = true;
					}

					return true;
				}
				else if (mParent != null && mParent.isReadyForPullEnd()&&y<0&&Math.abs(y)>Math.abs(x)||isOverScrollFooter) {
					// Same exit for the footer: the offset was positive and is now 0.
					if (mParent != null && mParent.getScrollY() == 0&&lastScrollY>0) {
						lastScrollY = mParent.getScrollY();
						isOverScrollFooter = false;
						return false;
					}
					lastScrollY = mParent.getScrollY();
					if(isActionDown){
						ev.setAction(MotionEvent.ACTION_DOWN);
						isActionDown = false;
					}
					if(mParent.InterceptTouchEvent(ev)){
						mParent.onTouchEvent(ev);
						isOverScrollFooter = true;
					}

					return true;
				}
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				lastY = -1; // reset
				firstMove = true;
				// The parent gets the up whenever it is ready at either end. If a latch is set,
				// returning true keeps the scroll view from acting on it. Latches persist until
				// the next gesture start.
				if ((mParent != null && mParent.isReadyForPullStart())||(mParent != null && mParent.isReadyForPullEnd())) {
						mParent.onTouchEvent(ev);
				if(isOverScrollHeader||isOverScrollFooter){
					return true;
				}
				}
				break;
		}

		return super.onTouchEvent(ev);
	}

	/**
	 * -1 is only an initial value; the first event of each gesture overwrites both.
	 */
	private float lastX = -1;
	private float lastY = -1;

	/**
	 * Fetches ScrollView's private top and bottom edge effects and sets their mGlow and mEdge
	 * fields to transparent drawables, so overscroll draws nothing. Both fields are looked up on
	 * the top effect's class and applied to both objects. Any exception is printed and skips the
	 * remaining replacements.
	 */
	private void init() {
		try {
			Class<?> c = Class.forName(ScrollView.class.getName());
			Field egtField = c.getDeclaredField("mEdgeGlowTop");
			Field egbBottom = c.getDeclaredField("mEdgeGlowBottom");

			egtField.setAccessible(true);
			egbBottom.setAccessible(true);

			Object egtObject = egtField.get(this);
			Object egbObject = egbBottom.get(this);

			Class<?> cc = Class.forName(egtObject.getClass().getName());
			Field mGlow = cc.getDeclaredField("mGlow");
			mGlow.setAccessible(true);
			mGlow.set(egtObject, new ColorDrawable(Color.TRANSPARENT));
			mGlow.set(egbObject, new ColorDrawable(Color.TRANSPARENT));

			Field mEdge = cc.getDeclaredField("mEdge");
			mEdge.setAccessible(true);
			mEdge.set(egtObject, new ColorDrawable(Color.TRANSPARENT));
			mEdge.set(egbObject, new ColorDrawable(Color.TRANSPARENT));

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private OverScrollView.OnScrollChangedListener onScrollChangedListener;


	/**
	 * Forwards every scroll change unchanged to the listener set through
	 * setOnScrollChangedListener, if one is set.
	 */
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (onScrollChangedListener != null) {
			onScrollChangedListener.onScrollChanged(l, t, oldl, oldt);
		}
	}

	public void setOnScrollChangedListener(OverScrollView.OnScrollChangedListener onScrollChangedListener) {
		this.onScrollChangedListener = onScrollChangedListener;
	}
}
