/*
 * Wraps one TimesBaseChart in a FrameLayout, building the child with the same context, attributes
 * and style the layout received and adding it during construction, and logs each onDraw pass of
 * the container.
 */
package com.elnovo.bijie.kchart.chart.time;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.elnovo.bijie.common.utils.Logger;

public class TimesViewNew extends FrameLayout {
    /**
     * Created once per instance; each constructor goes through its matching init and
     * initTimesBaseChart overloads, so the child sees the same arguments.
     */
    private TimesBaseChart timesBaseChart;

    public TimesViewNew(Context context) {
        super(context);
        init(context);
    }

    public TimesViewNew(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public TimesViewNew(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    private void init(Context context) {
        initTimesBaseChart(context);
    }

    private void init(Context context, AttributeSet attrs) {
        initTimesBaseChart(context, attrs);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        initTimesBaseChart(context, attrs, defStyle);
    }

    private void initTimesBaseChart(Context context) {
        timesBaseChart = new TimesBaseChart(context);
        addView(timesBaseChart);
    }

    private void initTimesBaseChart(Context context, AttributeSet attrs) {
        timesBaseChart = new TimesBaseChart(context, attrs);
        addView(timesBaseChart);
    }

    private void initTimesBaseChart(Context context, AttributeSet attrs, int defStyle) {
        timesBaseChart = new TimesBaseChart(context, attrs, defStyle);
        addView(timesBaseChart);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Logs at error level on each draw of the container itself; the chart draws in the child
        // view.
        Logger.e("TimesViewNew","onDraw");
    }
}
