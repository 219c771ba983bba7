/*
 * Places the refreshable view between a header and a footer LoadingLayout, hides both behind
 * negative padding and reveals them by scrolling this container. Inner views pass their touches
 * here when they reach an edge: InterceptTouchEvent decides whether to take over the drag, and
 * onTouchEvent then follows the finger through pullEvent and decides on release. The state is
 * RESET while idle or pulled only a little, RELEASE once pulled by at least mLoadingSize, and
 * REFRESHING after a qualifying release or startRefresh. It leaves REFRESHING only through
 * onRefreshComplete, which snaps the layout back to scroll 0.
 */
package com.elnovo.bijie.common.widget.pulltorefresh.library;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.elnovo.bijie.R;
import com.elnovo.bijie.common.widget.pulltorefresh.library.internal.LoadingLayout;

/**
 * 下拉刷新 / 上拉加载的外壳：头部、可刷新控件、尾部排成一列，头尾用负的内边距藏起来，
 * 拉动时滚动本控件把它们露出来（拉头部时 getScrollY() 为负，拉尾部时为正）。
 * 内部控件（Transparent* 和 MenuListView）在到边时自己把触摸转交过来：先问
 * InterceptTouchEvent（TransparentRecyclerView 问 onInterceptTouchEvent），为 true 时再交给 onTouchEvent。
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public enum Mode {
		/** 只能下拉刷新 */
		PULL_FROM_START,
		/** 只能上拉加载 */
		PULL_FROM_END,
		BOTH;

		boolean permitsPullFromStart() {
			return this != PULL_FROM_END;
		}

		boolean permitsPullFromEnd() {
			return this != PULL_FROM_START;
		}
	}

	public enum BounceMode {
		/** 两头都按 Mode 刷新 */
		NONE,
		/** 尾部只回弹：拉出后松手弹回，不进入加载，也不调 onPullUpToRefresh */
		PULL_END
	}

	public interface OnRefreshListener<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	/** 手指移动距离与露出距离之比 */
	private static final float FRICTION = 2.0f;
	/**
	 * RESET means idle or pulled less than mLoadingSize; RELEASE means lifting the finger now
	 * starts a refresh; REFRESHING means the header or footer is held open.
	 */
	private static final int STATE_RESET = 0;
	private static final int STATE_RELEASE = 1;
	private static final int STATE_REFRESHING = 2;

	private Mode mMode = Mode.PULL_FROM_START;
	private BounceMode mBounceMode = BounceMode.NONE;
	private OnRefreshListener<T> mOnRefreshListener;
	private T mRefreshableView;
	private LoadingLayout mHeaderLayout;
	private LoadingLayout mFooterLayout;
	/**
	 * Fixed in the constructor from isVerticalPull. Because that call runs inside the super
	 * constructor, an override must not read subclass fields.
	 */
	private final boolean mVertical;
	private int mLoadingSize;
	private int mTouchSlop;
	private int mState = STATE_RESET;
	/**
	 * Selects the header or the footer and the sign of the scroll: negative for the header,
	 * positive for the footer.
	 */
	private boolean mPullFromStart;
	private boolean mIsBeingDragged;
	/**
	 * These are raw screen coordinates, so this view's own scrolling and the view an event was
	 * delivered to do not shift them.
	 */
	private float mInitialMotion, mLastMotion, mInitialCross;
	private ValueAnimator mAnimator;
	/** 系统分发本次事件时还没调过 onInterceptTouchEvent */
	private boolean mDispatching;
	private boolean mDisallowIntercept;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		mVertical = isVerticalPull();
		setOrientation(mVertical ? VERTICAL : HORIZONTAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mLoadingSize = getResources().getDimensionPixelSize(R.dimen.pull_refresh_size);
		mHeaderLayout = new LoadingLayout(context, R.string.pull_refresh_pull_down,
				R.string.pull_refresh_release_down, R.string.pull_refresh_refreshing);
		mFooterLayout = new LoadingLayout(context, R.string.pull_refresh_pull_up,
				R.string.pull_refresh_release_up, R.string.pull_refresh_loading);
		// Called before the subclass's own field initialisers have run, so createRefreshableView
		// may rely only on its arguments.
		mRefreshableView = createRefreshableView(context, attrs);
		int match = LayoutParams.MATCH_PARENT;
		// Uses super.addView because the overridden addView would route these children into the
		// refreshable view.
		super.addView(mHeaderLayout, -1, mVertical ? new LayoutParams(match, mLoadingSize) : new LayoutParams(mLoadingSize, match));
		// A size of 0 with weight 1 gives the refreshable view all the space left after the header
		// and footer.
		super.addView(mRefreshableView, -1, mVertical ? new LayoutParams(match, 0, 1f) : new LayoutParams(0, match, 1f));
		super.addView(mFooterLayout, -1, mVertical ? new LayoutParams(match, mLoadingSize) : new LayoutParams(mLoadingSize, match));
		if (mVertical) {
			// Pushes the header and footer outside the visible area. With mLoadingSize 60, the
			// header becomes fully visible only when scrollY reaches -60.
			setPadding(0, -mLoadingSize, 0, -mLoadingSize);
		} else {
			setPadding(-mLoadingSize, 0, -mLoadingSize, 0);
		}
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	public abstract boolean isReadyForPullStart();

	public abstract boolean isReadyForPullEnd();

	/** 横向拉动的子类返回 false */
	protected boolean isVerticalPull() {
		return true;
	}

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	/** 布局里写在本控件中的子控件放进可刷新控件（如 ScrollView 的内容） */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		// Children inflated from a layout arrive after construction and land inside the
		// refreshable view. A refreshable view that is not a ViewGroup leaves them beside the
		// header and footer.
		if (mRefreshableView instanceof ViewGroup) {
			((ViewGroup) mRefreshableView).addView(child, index, params);
		} else {
			super.addView(child, index, params);
		}
	}

	public void setMode(Mode mode) {
		mMode = mode;
	}

	public void setBounceMode(BounceMode bounceMode) {
		mBounceMode = bounceMode;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
	}

	/** 显示头部的刷新状态并回调 onPullDownToRefresh，和下拉松手一样 */
	public void startRefresh() {
		// Ignores mMode and the current state, and calls onPullDownToRefresh synchronously.
		mIsBeingDragged = false;
		mPullFromStart = true;
		setRefreshing();
	}

	/** 刷新结束：头尾收回 */
	public void onRefreshComplete() {
		// Does nothing unless refreshing, so a repeated call, or a call after a bounce-only pull,
		// changes nothing.
		if (mState == STATE_REFRESHING) {
			mState = STATE_RESET;
			mHeaderLayout.reset();
			mFooterLayout.reset();
			smoothScrollTo(0);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Each new gesture clears the disallow flag, as ViewGroup itself does on ACTION_DOWN.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDisallowIntercept = false;
		}
		// When a child has disallowed interception, super skips onInterceptTouchEvent, so the flag
		// must not be left set for a later direct call to consume.
		mDispatching = !mDisallowIntercept;
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
		// Recorded here because ViewGroup's own copy of this flag cannot be read.
		mDisallowIntercept = disallowIntercept;
		super.requestDisallowInterceptTouchEvent(disallowIntercept);
	}

	/**
	 * 系统分发时不拦截（拉动由内部控件转交）；内部控件直接调用时同 InterceptTouchEvent。
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// The framework's call consumes the flag and never intercepts, so the inner view sees the
		// drag first. A call made while the flag is clear comes directly from an inner view and is
		// evaluated.
		if (mDispatching) {
			mDispatching = false;
			return false;
		}
		return InterceptTouchEvent(ev);
	}

	/**
	 * 内部控件到边时问本控件是否接管这次拉动：ACTION_DOWN 记下起点；之后移动超过 touch slop，
	 * 方向朝外且 Mode 允许、内部控件在那一头时返回 true。刷新中不接管。
	 */
	public boolean InterceptTouchEvent(MotionEvent ev) {
		if (mState == STATE_REFRESHING) {
			return false;
		}
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mInitialMotion = mLastMotion = motion(ev);
				mInitialCross = cross(ev);
				mIsBeingDragged = false;
				break;
			case MotionEvent.ACTION_MOVE:
				if (mIsBeingDragged) {
					return true;
				}
				float diff = motion(ev) - mInitialMotion;
				// The move must pass the touch slop and be mainly along the pull axis. Example:
				// with a slop of 8, moving 20 down and 5 sideways gives diff 20, which beats both
				// 8 and 5, and a positive diff pulls from the start.
				if (Math.abs(diff) > mTouchSlop && Math.abs(diff) > Math.abs(cross(ev) - mInitialCross)) {
					if (diff > 0 && mMode.permitsPullFromStart() && isReadyForPullStart()) {
						startDrag(ev, true);
					} else if (diff < 0 && mMode.permitsPullFromEnd() && isReadyForPullEnd()) {
						startDrag(ev, false);
					}
				}
				break;
		}
		return mIsBeingDragged;
	}

	private void startDrag(MotionEvent ev, boolean fromStart) {
		mIsBeingDragged = true;
		mPullFromStart = fromStart;
		// Only mLastMotion moves, so the distance covered while waiting for the slop still counts
		// toward the pull unless resetMotion is called.
		mLastMotion = motion(ev);
		// Stops any running snap-back so it does not fight the finger.
		if (mAnimator != null) {
			mAnimator.cancel();
		}
		// A bounce-only pull from the end hides the footer. The next startDrag makes it visible
		// again.
		mFooterLayout.setVisibility(!fromStart && mBounceMode == BounceMode.PULL_END ? View.INVISIBLE : View.VISIBLE);
	}

	/** 拉动从这个事件的位置算起 */
	void resetMotion(MotionEvent ev) {
		mInitialMotion = mLastMotion = motion(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_MOVE:
				// Returns false when not dragging, so the inner view's events are not consumed.
				if (!mIsBeingDragged) {
					return false;
				}
				mLastMotion = motion(ev);
				pullEvent();
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (!mIsBeingDragged) {
					return false;
				}
				mIsBeingDragged = false;
				// A release in RELEASE refreshes, except a footer pull under PULL_END, which only
				// springs back to 0.
				if (mState == STATE_RELEASE && (mPullFromStart || mBounceMode != BounceMode.PULL_END)) {
					setRefreshing();
				} else {
					mState = STATE_RESET;
					smoothScrollTo(0);
				}
				// 拉动过的这次松手不再算内部控件的点击
				ev.setAction(MotionEvent.ACTION_CANCEL);
				return true;
		}
		return false;
	}

	private void pullEvent() {
		// Example: the finger moves from raw 500 to 700, giving (500-700)/2 = -100. The clamp to 0
		// or below then stops a header pull from ever revealing the footer.
		int value = Math.round((mInitialMotion - mLastMotion) / FRICTION);
		value = mPullFromStart ? Math.min(value, 0) : Math.max(value, 0);
		scrollToValue(value);
		// Back at the origin the drag ends; a later forwarded move can start a new pull from the
		// same mInitialMotion.
		if (value == 0) {
			// 拉回原处：交还给内部控件
			mIsBeingDragged = false;
			mState = STATE_RESET;
		} else if (Math.abs(value) >= mLoadingSize) {
			mState = STATE_RELEASE;
			(mPullFromStart ? mHeaderLayout : mFooterLayout).releaseToRefresh();
		} else {
			mState = STATE_RESET;
			(mPullFromStart ? mHeaderLayout : mFooterLayout).reset();
		}
	}

	private void setRefreshing() {
		// The state is set before the listener runs, so a listener that calls onRefreshComplete
		// synchronously is honoured, and its scroll to 0 cancels the opening animation.
		mState = STATE_REFRESHING;
		(mPullFromStart ? mHeaderLayout : mFooterLayout).refreshing();
		// Holds the panel open by exactly one loading size.
		smoothScrollTo(mPullFromStart ? -mLoadingSize : mLoadingSize);
		if (mOnRefreshListener != null) {
			if (mPullFromStart) {
				mOnRefreshListener.onPullDownToRefresh(this);
			} else {
				mOnRefreshListener.onPullUpToRefresh(this);
			}
		}
	}

	private void smoothScrollTo(int value) {
		if (mAnimator != null) {
			mAnimator.cancel();
		}
		// Animates from the current offset to the target over 200 ms; only one animator drives the
		// scroll at a time.
		mAnimator = ValueAnimator.ofInt(mVertical ? getScrollY() : getScrollX(), value).setDuration(200);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				scrollToValue((Integer) animation.getAnimatedValue());
			}
		});
		mAnimator.start();
	}

	private void scrollToValue(int value) {
		if (mVertical) {
			scrollTo(0, value);
		} else {
			scrollTo(value, 0);
		}
	}

	private float motion(MotionEvent ev) {
		return mVertical ? ev.getRawY() : ev.getRawX();
	}

	private float cross(MotionEvent ev) {
		return mVertical ? ev.getRawX() : ev.getRawY();
	}
}
