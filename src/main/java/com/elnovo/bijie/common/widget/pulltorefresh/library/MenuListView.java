/*
 * A swipe-menu list that hands vertical drags beyond its top or bottom edge to a
 * PullToRefreshMenuListView parent, so the parent can show its pull-to-refresh or load-more
 * overscroll. The touch fields keep the previous position, whether the parent has taken the
 * gesture, and the parent's last scroll offset. They persist across events and reset at the start
 * of each gesture. setParent must be called for any hand-off; otherwise the list touches like its
 * superclass. Construction also makes the edge glow transparent through reflection.
 */
package com.elnovo.bijie.common.widget.pulltorefresh.library;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;

import com.elnovo.bijie.common.widget.swipemenulistview.SwipeMenuListView;

import java.lang.reflect.Field;

/**
 * 可侧滑删除的listView
 */
public class MenuListView extends SwipeMenuListView {

    private enum Mode {
        HEAD, // 头部过度
        FOOT, // 脚部过渡
        BETWEEN
    }

    ;

    /**
     * Previous touch position; deltas between successive events decide drag direction.
     */
    private float lastX = -1;
    private float lastY = -1;
    private boolean firstMove = true;
    private boolean isActionDown = true;
    /**
     * Set once the parent accepts the gesture at an edge. While it is set, every move goes to the
     * parent whatever its direction. It clears only when the parent scrolls back to zero or a new
     * gesture starts.
     */
    private boolean isOverScrollHeader = false;
    private boolean isOverScrollFooter = false;

    /**
     * Parent scroll offset at the previous forwarded move; its sign tells which side the parent
     * had been pulled toward.
     */
    private float lastScrollY = 0;
    private PullToRefreshMenuListView mParent;


    public MenuListView(Context context) {
        super(context);
        init();
    }

    public MenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MenuListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void setParent(PullToRefreshMenuListView parent) {
        mParent = parent;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_DOWN:
                // firstMove is true at each gesture's start, so its first event, down or move, is
                // rewritten as a down and the deltas below come out as zero.
                if (firstMove) {
                    ev.setAction(MotionEvent.ACTION_DOWN);
                    lastX = ev.getX();
                    lastY = ev.getY();
                    firstMove = false;
                    isActionDown = true;
                    isOverScrollHeader = false;
                    isOverScrollFooter = false;
                }
                float dY = ev.getY() - lastY;
                float dX = ev.getX() - lastX;
                lastX = ev.getX();
                lastY = ev.getY();
                // && binds tighter than ||, so an active header overscroll enters this branch on
                // its own. Otherwise the menu must be closed, the first item visible and the drag
                // mostly downward: lastY 200 to y 212 with x moving 3 gives dY = 12 > |dX| = 3.
                if (!isMenuOpen() && mParent != null && getFirstVisiblePosition() == 0 && dY > 0 && Math.abs(dY) > Math.abs(dX) || isOverScrollHeader) {// 头部且为向下一般滑动
                    // The parent had been pulled to a negative offset and is back at 0, so the
                    // pull has closed: the flag is dropped and the event refused.
                    if (mParent != null && mParent.getScrollY() == 0 && lastScrollY < 0) {
                        lastScrollY = mParent.getScrollY();
                        isOverScrollHeader = false;
                        return false;
                    }
                    lastScrollY = mParent.getScrollY();
                    // The first event the parent gets in a gesture is rewritten as a down, so the
                    // parent starts its own drag from here.
                    if (isActionDown) {
                        ev.setAction(MotionEvent.ACTION_DOWN);
                        isActionDown = false;
                    }
                    if (mParent.InterceptTouchEvent(ev)) {
                        mParent.onTouchEvent(ev);
                        isOverScrollHeader = true;
                    }
                    // Consumed even when the parent declines, so the list never scrolls in this
                    // branch.
                    return true;
                } else if (!isMenuOpen() && mParent != null && getLastVisiblePosition() == getCount() - 1 && dY < 0 && Math.abs(dY) > Math.abs(dX) || isOverScrollFooter) {// 底部且为上滑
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
                    }
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Resetting firstMove makes the next gesture start fresh; the overscroll flags
                // stay set until then and are read just below.
                lastY = -1;
                firstMove = true;
                if (mParent != null && mParent.isReadyForPullStart() || mParent != null && mParent.isReadyForPullEnd()) {
                    mParent.onTouchEvent(ev);
                    if (isOverScrollHeader || isOverScrollFooter) {// 上面底下overscroll处理过了，这里就不用继续处理了
                        return true;
                    }
                }
            // UP and CANCEL fall through to here, so unless consumed above, the list also sees the
            // release.
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * 禁用系统令人不愉快的边缘效果
     */
    private void init() {
        // Private framework fields are reached by reflection; if any field is absent or
        // inaccessible, the exception is printed and the default edge effect stays.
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
