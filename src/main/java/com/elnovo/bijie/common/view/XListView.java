/*
 * Adds pull-to-refresh and pull-to-load to a ListView by handling touches itself before passing
 * them on to ListView. Dragging down at the top grows the header's height. Letting go past
 * pull_refresh_size starts a refresh, which holds the header open until stopRefresh. Dragging up
 * with the last row showing only accumulates a distance. Letting go past the same size calls
 * startLoadMore, which blocks further loads until stopLoadMore. Both report to the listener set by
 * setXListViewListener.
 */
package com.elnovo.bijie.common.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.elnovo.bijie.R;
import com.elnovo.bijie.common.widget.pulltorefresh.library.internal.LoadingLayout;

/**
 * 下拉刷新、上拉加载更多的列表。头部是第 0 行（不可点），所以数据条目的位置从 1 开始；
 * 打开 setPullLoadEnable 后尾部显示“上拉加载更多”，点它或在底部上拉松手都调 onLoadMore。
 */
public class XListView extends ListView {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /** 手指移动距离与头部露出高度之比 */
    private static final float OFFSET_RADIO = 1.8f;

    private IXListViewListener mListViewListener;
    private LoadingLayout mHeader;
    private LoadingLayout mFooter;
    /**
     * The header must grow past this height to trigger a refresh, and it stays at this height
     * while refreshing. The footer uses the same threshold.
     */
    private int mHeaderHeight;
    /**
     * -1 marks that no gesture is in progress; a move arriving then takes its own position as the
     * start.
     */
    private float mLastY = -1;
    /**
     * Upward drag distance, already divided by OFFSET_RADIO. It changes no layout and only drives
     * the footer state.
     */
    private float mFooterPull;
    private boolean mPullRefreshing;
    private boolean mEnablePullLoad;
    private boolean mPullLoading;
    private ValueAnimator mAnimator;

    public XListView(Context context) {
        super(context);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mHeaderHeight = getResources().getDimensionPixelSize(R.dimen.pull_refresh_size);
        // 头尾各包一层 LinearLayout：列表不理会子行的 GONE 和 0 高度，包一层才能真正收起
        LinearLayout headerWrap = new LinearLayout(context);
        mHeader = new LoadingLayout(context, R.string.pull_refresh_pull_down,
                R.string.pull_refresh_release_down, R.string.pull_refresh_loading);
        // Height 0 keeps the header hidden until a pull; getHeaderHeight reads this same value.
        headerWrap.addView(mHeader, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
        addHeaderView(headerWrap, null, false);

        LinearLayout footerWrap = new LinearLayout(context);
        mFooter = new LoadingLayout(context, R.string.pull_refresh_pull_up,
                R.string.pull_refresh_release_up, R.string.pull_refresh_loading);
        mFooter.setVisibility(View.GONE);
        mFooter.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        footerWrap.addView(mFooter, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        addFooterView(footerWrap, null, false);
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListViewListener = listener;
    }

    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        mFooter.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    public void stopRefresh() {
        // Does nothing unless a refresh is running, so extra calls have no effect.
        if (mPullRefreshing) {
            mPullRefreshing = false;
            mHeader.reset();
            resetHeaderHeight();
        }
    }

    public void stopLoadMore() {
        if (mPullLoading) {
            mPullLoading = false;
            // Clearing mPullLoading is what lets startLoadMore fire again.
            mFooter.reset();
        }
    }

    public void setRefreshTime(String time) {
        mHeader.setLastUpdatedLabel(getContext().getString(R.string.pull_refresh_last_time, time));
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                mFooterPull = 0;
                if (mAnimator != null) {
                    // Stops an unfinished collapse so the new drag starts from the current height.
                    mAnimator.cancel();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mLastY == -1) {
                    mLastY = ev.getRawY();
                }
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                // Runs only when the header row is the first visible row, and either the header is
                // already open or the finger moves down.
                if (getFirstVisiblePosition() == 0 && (getHeaderHeight() > 0 || deltaY > 0)) {
                    // Example: a 90 px downward move adds 50 px of header height.
                    setHeaderHeight(getHeaderHeight() + (int) (deltaY / OFFSET_RADIO));
                    if (!mPullRefreshing) {
                        if (getHeaderHeight() > mHeaderHeight) {
                            mHeader.releaseToRefresh();
                        } else {
                            mHeader.reset();
                        }
                    }
                    // Keeps the list pinned at its top while the header grows.
                    setSelection(0);
                } else if (mEnablePullLoad && !mPullLoading && getLastVisiblePosition() == getCount() - 1
                        && (mFooterPull > 0 || deltaY < 0)) {
                    // Reached only when the footer row is on screen; getCount counts it along with
                    // the header. An upward move has a negative deltaY and raises the distance,
                    // which never drops below 0.
                    mFooterPull = Math.max(0, mFooterPull - deltaY / OFFSET_RADIO);
                    if (mFooterPull > mHeaderHeight) {
                        mFooter.releaseToRefresh();
                    } else {
                        mFooter.reset();
                    }
                }
                break;
            default:
                // Any other action, including UP and CANCEL, ends the gesture.
                mLastY = -1;
                if (getFirstVisiblePosition() == 0) {
                    // A release past the threshold starts exactly one refresh. A second release
                    // while refreshing only snaps the header back.
                    if (!mPullRefreshing && getHeaderHeight() > mHeaderHeight) {
                        mPullRefreshing = true;
                        mHeader.refreshing();
                        if (mListViewListener != null) {
                            mListViewListener.onRefresh();
                        }
                    }
                    resetHeaderHeight();
                }
                if (mFooterPull > mHeaderHeight) {
                    startLoadMore();
                }
                mFooterPull = 0;
                break;
        }
        // ListView still gets every event, so normal scrolling and clicks keep working.
        return super.onTouchEvent(ev);
    }

    private void startLoadMore() {
        // Guards both the footer click and the release path, so only one load runs until
        // stopLoadMore.
        if (!mEnablePullLoad || mPullLoading) {
            return;
        }
        mPullLoading = true;
        mFooter.refreshing();
        if (mListViewListener != null) {
            mListViewListener.onLoadMore();
        }
    }

    private int getHeaderHeight() {
        return mHeader.getLayoutParams().height;
    }

    private void setHeaderHeight(int height) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeader.getLayoutParams();
        // Negative heights are clamped to 0, for example when an upward move outpaces the open
        // header.
        lp.height = Math.max(0, height);
        mHeader.setLayoutParams(lp);
    }

    /** 收回头部：刷新中停在头部高度，否则收起 */
    private void resetHeaderHeight() {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        int target = mPullRefreshing ? mHeaderHeight : 0;
        // Animates for 200 ms from the current height; the listener writes each value back through
        // setHeaderHeight.
        mAnimator = ValueAnimator.ofInt(getHeaderHeight(), target).setDuration(200);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setHeaderHeight((Integer) animation.getAnimatedValue());
            }
        });
        mAnimator.start();
    }
}
