/*
 * Small replacement for the MPAndroidChart members this app calls (the library is not served
 * by any registry here): written from the app's calls, it draws the data for real.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;

/**
 * A chart view: its axes, its data and the area it draws in. Without data it shows the no-data
 * text. Subclasses draw the data set scaled to the left axis' range.
 */
public abstract class Chart<T extends ChartData<?>> extends View {
	protected T mData;
	private final XAxis xAxis = new XAxis();
	private final YAxis axisLeft = new YAxis();
	private final YAxis axisRight = new YAxis();
	private final Legend legend = new Legend();
	private String description = "";
	private String noDataText = "No chart data available.";
	private String noDataTextDescription = "";
	private boolean touchEnabled = true, dragEnabled = true, scaleEnabled = true;
	private boolean highlightEnabled = true, pinchZoom = false;
	private boolean drawBorders = false, drawGridBackground = true;
	private float[] offsets;
	protected final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public Chart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setData(T data) {
		mData = data;
		invalidate();
	}

	public T getData() {
		return mData;
	}

	/** Removes the data, so the no-data text shows. */
	public void clear() {
		mData = null;
		invalidate();
	}

	public XAxis getXAxis() {
		return xAxis;
	}

	public YAxis getAxisLeft() {
		return axisLeft;
	}

	public YAxis getAxisRight() {
		return axisRight;
	}

	public Legend getLegend() {
		return legend;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setNoDataText(String noDataText) {
		this.noDataText = noDataText;
	}

	public void setNoDataTextDescription(String noDataTextDescription) {
		this.noDataTextDescription = noDataTextDescription;
	}

	public void setTouchEnabled(boolean enabled) {
		touchEnabled = enabled;
	}

	public void setDragEnabled(boolean enabled) {
		dragEnabled = enabled;
	}

	public void setScaleEnabled(boolean enabled) {
		scaleEnabled = enabled;
	}

	public void setPinchZoom(boolean enabled) {
		pinchZoom = enabled;
	}

	public void setHighlightEnabled(boolean enabled) {
		highlightEnabled = enabled;
	}

	public void setDrawBorders(boolean enabled) {
		drawBorders = enabled;
	}

	public void setDrawGridBackground(boolean enabled) {
		drawGridBackground = enabled;
	}

	/** Fixed distances in pixels from the view's edges to the drawing area. */
	public void setViewPortOffsets(float left, float top, float right, float bottom) {
		offsets = new float[] { left, top, right, bottom };
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Nothing here zooms, drags or highlights; a touch-enabled chart only takes the gesture.
		return touchEnabled && (dragEnabled || scaleEnabled || pinchZoom || highlightEnabled);
	}

	protected float dp(float value) {
		return value * getResources().getDisplayMetrics().density;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setTextSize(dp(12));
		mPaint.setStyle(Paint.Style.FILL);
		if (mData == null || mData.getDataSet().getEntries().isEmpty()) {
			mPaint.setColor(0xFFF9A825);
			canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, mPaint);
			canvas.drawText(noDataTextDescription, getWidth() / 2f, getHeight() / 2f + dp(16), mPaint);
			return;
		}
		float pad = dp(12);
		RectF area = offsets != null
				? new RectF(offsets[0], offsets[1], getWidth() - offsets[2], getHeight() - offsets[3])
				: new RectF(pad, pad, getWidth() - pad, getHeight() - pad);
		if (drawGridBackground) {
			mPaint.setColor(0xFFF0F0F0);
			canvas.drawRect(area, mPaint);
		}
		float min = axisLeft.getMin(mData.getDataSet().getYMin());
		float max = axisLeft.getMax(mData.getDataSet().getYMax(), min);
		drawData(canvas, area, min, max);
		if (drawBorders) {
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setColor(0xFF000000);
			canvas.drawRect(area, mPaint);
			mPaint.setStyle(Paint.Style.FILL);
		}
		if (description.length() > 0) {
			mPaint.setColor(0xFF000000);
			mPaint.setTextAlign(Paint.Align.RIGHT);
			canvas.drawText(description, area.right, area.bottom - dp(4), mPaint);
		}
	}

	/** The y pixel of a value within the area, for the axis range min to max. */
	protected float yPixel(RectF area, float value, float min, float max) {
		return area.bottom - (value - min) / (max - min) * area.height();
	}

	protected abstract void drawData(Canvas canvas, RectF area, float min, float max);
}
