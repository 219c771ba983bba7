/*
 * Scrolling list that hands vertical drags to its PullToRefreshRecyclerView container when the
 * list sits at either end. On each down, onTouchEvent records where the gesture began. On each
 * move it compares the vertical delta with the parent's isReadyForPullStart and isReadyForPullEnd.
 * Once the parent's onInterceptTouchEvent accepts a move, that move and every later move of the
 * gesture go to the parent's onTouchEvent. init reads RecyclerView's private edge-glow effects by
 * reflection at construction.
 */
package com.elnovo.bijie.common.widget.pulltorefresh.library;

import android.content.Context;
import android.support.v4.widget.EdgeEffectCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.elnovo.bijie.common.widget.pulltorefresh.utils.MyLog;

import java.lang.reflect.Field;

public class TransparentRecyclerView extends RecyclerView {


    private enum Mode {
        HEAD, FOOT, BETWEEN
    }
    /**
     * Set through setParent; while null, every event goes straight to RecyclerView, because each
     * hand-off check requires it.
     */
    private PullToRefreshRecyclerView mParent;
    private   LinearLayoutManager mLayoutManager;
    /**
     * HEAD or FOOT when the down landed with the parent ready at that end; BETWEEN otherwise, or
     * once the parent has taken over.
     */
    private Mode scrollMode = Mode.BETWEEN;
    /**
     * Y of the previous event, so each move gives a per-event delta; -1 marks no gesture in
     * progress.
     */
    private float lastY = -1;
    /**
     * True until the first event of a gesture is forwarded; that event is then rewritten as
     * ACTION_DOWN so the parent sees a fresh gesture.
     */
    private boolean isActionDown = true;
    /**
     * Latched once the parent accepts; after that, every move goes to the parent in either
     * direction until the next down clears it.
     */
    private boolean isOverScroll = false;
    public TransparentRecyclerView(Context context) {
        super(context);
        init();
    }

    public TransparentRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TransparentRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void setParent(PullToRefreshRecyclerView parent) {
        this.mParent = parent;
    }

    /**
     * Passes the new vertical offset to MyLog, whose methods have empty bodies, so no output
     * results.
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if(egtObject!=null)
        MyLog.e(  t+"");
        MyLog.e("nnnnnnnnnnnn", t + "");
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Cached on first touch; the cast requires a LinearLayoutManager.
        if (mLayoutManager == null) {
            mLayoutManager = (LinearLayoutManager) getLayoutManager();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (mParent != null && mParent.isReadyForPullStart()) {
                    scrollMode = Mode.HEAD;
                } else if (mParent != null && mParent.isReadyForPullEnd()) {
                    scrollMode = Mode.FOOT;
                }else{
                    scrollMode = Mode.BETWEEN;
                }
                lastY = ev.getY();
                isActionDown = true;
                isOverScroll = false;
                // falls through to the move handling

            case MotionEvent.ACTION_MOVE:

                // A down falls through here with lastY just set, so its delta is 0, no direction
                // test passes and the down reaches RecyclerView.
                float y = ev.getY() - lastY;
                lastY = ev.getY();

                MyLog.e("isOverScroll",   isOverScroll+"");
                // Operators bind as (start-ready and dragging down) or latched or (end-ready and
                // dragging up); e.g. at the top, with lastY 100 and a move to 112, y is 12 and the
                // parent is offered the event.
                if (mParent != null && mParent.isReadyForPullStart()&&y>0||isOverScroll
                        ||mParent != null &&    mParent.isReadyForPullEnd()&&y<0) {
                    MyLog.e("startOver");
                    if(isActionDown){
                        ev.setAction(MotionEvent.ACTION_DOWN);
                        isActionDown = false;
                    }
                    // Only an accepted intercept latches; until then the event is still swallowed
                    // by the return below, so the list does not scroll.
                    if(mParent.onInterceptTouchEvent(ev)){
                        mParent.onTouchEvent(ev);
                        isOverScroll = true;
                        scrollMode = Mode.BETWEEN;
                    }

                    return true;
                }

                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                lastY = -1; // reset
                MyLog.e("ACTION_UP",   scrollMode+"");
                // BETWEEN here means the parent accepted a move during this gesture or the gesture
                // started away from both ends; either way the parent gets the up to finish its own
                // handling.
                if ((mParent != null &&   mParent.isReadyForPullStart()&&scrollMode== Mode.BETWEEN)||(mParent != null &&  mParent.isReadyForPullEnd()&&scrollMode== Mode.BETWEEN)) {
                             MyLog.e("ACTION_UP", "doBase");
                            mParent.onTouchEvent(ev);

                }

                break;
        }


        return super.onTouchEvent(ev);
    }
    private EdgeEffectCompat egbObject;
    private Object egtObject;
    private EdgeEffectCompat eglObject;
    private EdgeEffectCompat egrObject;
    /**
     * Reads RecyclerView's private top, bottom, left and right glow fields from this instance; the
     * top one is kept as a plain Object and the others are cast to EdgeEffectCompat.
     */
    private void init() {
        try {

            Class<?> c = Class.forName(RecyclerView.class.getName());

            Field egtField = c.getDeclaredField("mTopGlow");
            Field egbBottom = c.getDeclaredField("mBottomGlow");
            Field eglLeft = c.getDeclaredField("mLeftGlow");
            Field egtRight = c.getDeclaredField("mRightGlow");
            egtField.setAccessible(true);
            egbBottom.setAccessible(true);
            eglLeft.setAccessible(true);
            egtRight.setAccessible(true);

            egtObject = egtField.get(this);
            MyLog.e("egtObject", "egtObject = " + (egtObject != null));
            egbObject = (EdgeEffectCompat) egbBottom.get(this);

            eglObject = (EdgeEffectCompat) eglLeft.get(this);

            egrObject = (EdgeEffectCompat) egtRight.get(this);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
