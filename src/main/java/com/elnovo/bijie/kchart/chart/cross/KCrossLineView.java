/*
 * A separate overlay view that draws nothing of its own. On each draw it hands its canvas to the
 * IDrawCrossLine that was set, usually the chart, to paint the crosshair.
 */
package com.elnovo.bijie.kchart.chart.cross;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

/**
 * 叠在图表上的十字线层：绘制时交给 IDrawCrossLine（图表自身）画十字线。
 */
public class KCrossLineView extends View {
    private IDrawCrossLine iDrawCrossLine;

    public KCrossLineView(Context context) {
        super(context);
    }

    public KCrossLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setiDrawCrossLine(IDrawCrossLine iDrawCrossLine) {
        this.iDrawCrossLine = iDrawCrossLine;
        // postInvalidate may be called from any thread; it redraws the view with the new drawer.
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no drawer the overlay stays blank.
        if (iDrawCrossLine != null) {
            iDrawCrossLine.drawCrossLine(canvas);
        }
    }

    public interface IDrawCrossLine {
        void drawCrossLine(Canvas canvas);
    }
}
