/*
 * Shows the current time in a DigitalClock and ticks once per second while attached to a window.
 * Each tick adds a settable millisecond offset to the device time, formats the result in GMT+8 and
 * writes it as text. It then schedules the next tick at the next whole second of uptime. Detaching
 * stops the ticks through a flag and unregisters the settings observer that attaching registered.
 */
package com.elnovo.bijie.common.view;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.AttributeSet;
import android.widget.DigitalClock;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Description: 封装可定义时间和修改格式的DigitalClock<br/>
 */
public class HbClock extends DigitalClock {
    private boolean mTickerStopped = false;
    private static final String mFormat = "HH:mm:ss";
    private SimpleDateFormat format;
    private Handler mHandler;
    private Runnable mTicker;
    private boolean showDate = false;
    private FormatChangeObserver mFormatChangeObserver;
    /**
     * Milliseconds added to the device clock before formatting; for example, 5000 shows a time
     * five seconds ahead, and a negative value shows it behind.
     */
    private long timeDifference;

    public HbClock(Context context) {
        super(context);
        initClock();
    }

    public HbClock(Context context, AttributeSet attrs) {
        super(context, attrs);
        initClock();
    }

    private void initClock() {
        // Starts as HH:mm:ss; only setShowDate(true) switches to the date pattern.
        format = new SimpleDateFormat(mFormat);
        mFormatChangeObserver = new FormatChangeObserver();
    }

    @Override
    protected void onAttachedToWindow() {
        mTickerStopped = false;
        super.onAttachedToWindow();
        // Registered while attached only, so the resolver does not keep a view that has left.
        getContext().getContentResolver().registerContentObserver(
                Settings.System.CONTENT_URI, true, mFormatChangeObserver);
        mHandler = new Handler();
        mTicker = new Runnable() {
            public void run() {

                // Queued ticks are not removed on detach; this flag makes the next one return
                // without rescheduling, which ends the loop.
                if (mTickerStopped)
                    return;
                // The zone is set on every tick because setShowDate can replace format with a new
                // instance in the default zone.
                format.setTimeZone(TimeZone.getTimeZone("GMT+8"));
                Date date = new Date(new Date().getTime() + timeDifference);
                String new_date = format.format(date);
                setText(new_date);
                invalidate();
                // 在下一个整秒时再次刷新
                long now = SystemClock.uptimeMillis();
                // Rounds up to the next multiple of 1000 ms of uptime: now = 12345 gives 12345 +
                // 655 = 13000, and now = 13000 gives 14000, so a tick never reschedules for the
                // same instant.
                long next = now + (1000 - now % 1000);
                mHandler.postAtTime(mTicker, next);
            }
        };
        // Runs the first tick at once so the text is filled before a second elapses.
        mTicker.run();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mTickerStopped = true;
        getContext().getContentResolver().unregisterContentObserver(mFormatChangeObserver);
    }

    public boolean isShowDate() {
        return showDate;
    }

    public void setShowDate(boolean showDate) {
        this.showDate = showDate;
        // Passing false keeps whatever pattern is current rather than returning to HH:mm:ss.
        if (showDate) {
            format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        }
    }

    private class FormatChangeObserver extends ContentObserver {
        public FormatChangeObserver() {
            super(new Handler());
        }

        @Override
        public void onChange(boolean selfChange) {

        }
    }

    public long getTimeDifference() {
        return timeDifference;
    }

    public void setTimeDifference(long timeDifference) {
        this.timeDifference = timeDifference;
    }
}
