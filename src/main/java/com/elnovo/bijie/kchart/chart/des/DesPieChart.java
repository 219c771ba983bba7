/*
 * Custom view that draws a pie of DesProfit values, each slice labelled by a leader line with its
 * percentage, title and rounded-up amount. onDraw recomputes the centre and radius from the view
 * size on every pass, so values given to setPosition or setRadiusLength are replaced at the next
 * draw. Slices start at -180 degrees, on the left, and run clockwise. Each end angle is rounded
 * from the running total, so the sweeps add up to 360. Data comes from setData, and nothing is
 * drawn while it is null.
 */
package com.elnovo.bijie.kchart.chart.des;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

/**
 * 饼图表视图
 *
 */
public class DesPieChart extends View {
	/** 默认标题 */
	private String title = "资金";

	/** 默认中点位置 */
	public final static Point DEFAULT_POSITION = new Point(0, 0);
	/**
	 * Replaced by the view centre on every draw.
	 */
	private Point position = DEFAULT_POSITION;

	/** 默认半径 */
	public final static int DEFAULT_RADIUS_LENGTH = 80;
	private int radiusLength = DEFAULT_RADIUS_LENGTH;
	/** 默认半径颜色 */
	public final static int DEFAULT_RADIUS_COLOR = Color.RED;
	private int radiusColor = DEFAULT_RADIUS_COLOR;
	/** 默认圆圈颜色 */
	public final static int DEFAULT_CIRCLE_BORDER_COLOR = Color.WHITE;
	private int circleBorderColor = DEFAULT_CIRCLE_BORDER_COLOR;
	private int textSize = 24;

	public DesPieChart(Context context) { super(context); }

	public DesPieChart(Context context, AttributeSet attrs) { super(context, attrs); }

	public DesPieChart(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The radius is 0.8 of a third of the shorter side. For example, a 600x400 view gives
		// 400/3*0.8 = 106.67, truncated to 106.
		radiusLength = (int)((super.getWidth() > super.getHeight() ? super.getHeight() : super.getWidth()) / 3f * 0.8);
		position = new Point((int) (getWidth()/2f), (int) (getHeight()/2f));

		drawData(canvas);
	}

	/**
	 * 画园
	 * @param canvas
	 */
	protected void drawCircle(Canvas canvas) {
		Paint mPaintCircleBorder = new Paint();
		mPaintCircleBorder.setColor(DEFAULT_RADIUS_COLOR);
		mPaintCircleBorder.setStyle(Paint.Style.STROKE);
		mPaintCircleBorder.setStrokeWidth(1f);
		mPaintCircleBorder.setAntiAlias(true);
		canvas.drawCircle(position.x, position.y, radiusLength, mPaintCircleBorder);
	}

	/**
	 *  画数据
	 * @param canvas
	 */
	protected void drawData(Canvas canvas) {
		// 画数据
		if (data != null) {
			// The total turns each value into both an angle and a percentage.
			double sum = 0;
			for (int i = 0; i < data.size(); i++) {
				sum += data.get(i).getValue();
			}
			Paint mPaintFill = new Paint();
			mPaintFill.setStyle(Paint.Style.FILL);
			mPaintFill.setFlags(Paint.ANTI_ALIAS_FLAG);
			mPaintFill.setAntiAlias(true);
			mPaintFill.setTextSize(textSize);

			Paint mPaintBorder = new Paint();
			mPaintBorder.setStyle(Paint.Style.STROKE);
			mPaintBorder.setFlags(Paint.ANTI_ALIAS_FLAG);
			mPaintBorder.setColor(radiusColor);
			mPaintBorder.setAntiAlias(true);

			// Canvas angles put 0 at the three o'clock position and grow clockwise, so -180 starts
			// at nine o'clock.
			int offset = -180; // 初始地点
			double sumvalue = 0;
			for (int j = 0; j < data.size(); j++) {
				DesProfit e = data.get(j);
				mPaintFill.setColor(e.getColor());

				RectF oval = new RectF(position.x - radiusLength, position.y - radiusLength, position.x + radiusLength, position.y + radiusLength);

				// 画扇形：按累计值取整到终点角度，各扇形合计正好 360 度
				int sweep = (int) Math.round(((sumvalue + e.getValue()) / sum) * 360) - (offset + 180);
				// With values 1 and 2, the end angles are round(120) = 120 and 360, so the sweeps
				// are 120 and 240 and the offset moves from -180 to -60 to 180.
				canvas.drawArc(oval, offset, sweep, true, mPaintFill);

				// 计算百分比
				double value = e.getValue();
				sumvalue = sumvalue + value;
				// This truncates to two decimals rather than rounding: 1/3 gives 3333/100 = 33.33,
				// which the format below shows as 33.3%.
				float percentage = (int) (((value / sum) * 10000)) / (float) 100;

				// 获取标题
				String title = e.getTitle();
				if (title == null) {
					title = "";
				}
				String percentageStr = String.format("%.1f", percentage) + "%";

				// 开始画线
				double rAngle = Math.toRadians((90 - (sweep / 2 + offset)));

				//半径
				float lineAx = radiusLength * 1.0f + 10f;
				float lineBx = radiusLength * 1.2f;

				//计算点坐标
				double sin = Math.sin(rAngle);
				double cos = Math.cos(rAngle);
				// These map the slice's mid-angle, offset + sweep/2, to points 10px outside the
				// rim and at 1.2 radii. The angle is taken as 90 minus the canvas angle, so sin
				// gives x and cos gives y.
				int startX = Math.round(position.x + (float) (lineAx * sin));
				int startY = Math.round(position.y + (float) (lineAx * cos));
				int endX = Math.round(position.x + (float) (lineBx * sin));
				int endY = Math.round(position.y + (float) (lineBx * cos));

				// Lifts the elbow by half the slice count in pixels: with 4 slices, endY moves up
				// 2px.
				float lineY = data.size();
				float linVector = 30;
				int fonVector = 15;
				mPaintFill.setTextAlign(Paint.Align.LEFT);

				//绘制图形和文字方向
				if (startX > endX) {
					// Labels whose end point lies left of their start point flip the tick and the
					// text gap to point leftwards.
					linVector = -linVector;
					fonVector = -fonVector;
					mPaintFill.setTextAlign(Paint.Align.LEFT);
				}

				endY = (int) (endY - lineY / 2f);

				//绘制结束线
				canvas.drawLine(startX, startY, endX, endY, mPaintFill);
				canvas.drawLine(endX, endY, endX + linVector, endY, mPaintFill);
				canvas.drawCircle(endX + linVector, endY, 4, mPaintFill);

				//绘制比例
				mPaintFill.setTextSize(textSize * 2);
				mPaintFill.setColor(e.getColor());
				// This is measured at the doubled percentage size and used to stack the title
				// above the elbow line and the amount below it.
				int textHeight = mPaintFill.getFontMetricsInt().bottom - mPaintFill.getFontMetricsInt().top;
				int textWidth = (int) mPaintFill.measureText(percentageStr);
				int offsetWidth = 0;
				// Left-side labels move back by the percentage text's width so that the text ends
				// near the tick. The title and amount reuse the same shift, while the paint stays
				// LEFT-aligned.
				if (startX > endX) {
					offsetWidth = -textWidth;
				}
				canvas.drawText(percentageStr, endX + linVector + fonVector + offsetWidth, (int)(textSize/2f) + endY, mPaintFill);

				//绘制标题
				mPaintFill.setTextSize(textSize);
				mPaintFill.setColor(Color.BLACK);
				canvas.drawText(title, endX + linVector + fonVector + offsetWidth, endY + (int)(-textHeight / 2f), mPaintFill);

				//绘制数值
				mPaintFill.setTextSize(textSize);
				mPaintFill.setColor(Color.BLACK);
				// Rounds up but prints as a double, so 12.3 gives "13.0万元".
				String totalValue = Math.ceil(e.getValue()) + "万元";
				canvas.drawText(totalValue, endX + linVector + fonVector + offsetWidth, endY + (int)(textHeight / 2f) + 5, mPaintFill);

				offset = offset + sweep;
			}
		}
	}

	public String getTitle() { return title; }

	public void setTitle(String title) { this.title = title; }

	public Point getPosition() { return position; }

	public void setPosition(Point position) { this.position = position; }

	public int getRadiusLength() { return radiusLength; }

	public void setRadiusLength(int radiusLength) { this.radiusLength = radiusLength; }

	public int getRadiusColor() { return radiusColor; }

	public void setRadiusColor(int radiusColor) { this.radiusColor = radiusColor; }

	public int getCircleBorderColor() { return circleBorderColor; }

	public void setCircleBorderColor(int circleBorderColor) { this.circleBorderColor = circleBorderColor; }

	public PointF getTouchPoint() { return null; }

	private List<DesProfit> data;

	public List<DesProfit> getData() { return data; }

	public void setData(List<DesProfit> data) { this.data = data; }

	public int getTextSize() { return textSize; }

	public void setTextSize(int textSize) { this.textSize = textSize; }
}
