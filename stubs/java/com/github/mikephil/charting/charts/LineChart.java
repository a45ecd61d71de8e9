/*
 * Small replacement for the MPAndroidChart members this app calls (the library is not served
 * by any registry here): written from the app's calls, it draws the data for real.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.List;

/** Draws its data set as a line across the x labels, straight or cubic. */
public class LineChart extends Chart<LineData> {
	public LineChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void drawData(Canvas canvas, RectF area, float min, float max) {
		LineDataSet set = mData.getDataSet();
		List<Entry> entries = set.getEntries();
		int slots = Math.max(2, mData.getXVals().size());
		float step = area.width() / (slots - 1);
		float[] xs = new float[entries.size()], ys = new float[entries.size()];
		for (int i = 0; i < entries.size(); i++) {
			xs[i] = area.left + entries.get(i).getXIndex() * step;
			ys[i] = yPixel(area, entries.get(i).getVal(), min, max);
		}
		Path path = new Path();
		path.moveTo(xs[0], ys[0]);
		float k = set.getCubicIntensity();
		for (int i = 1; i < xs.length; i++) {
			if (set.isDrawCubicEnabled()) {
				int prev = Math.max(0, i - 2), next = Math.min(xs.length - 1, i + 1);
				path.cubicTo(xs[i - 1] + (xs[i] - xs[prev]) * k, ys[i - 1] + (ys[i] - ys[prev]) * k,
						xs[i] - (xs[next] - xs[i - 1]) * k, ys[i] - (ys[next] - ys[i - 1]) * k, xs[i], ys[i]);
			} else {
				path.lineTo(xs[i], ys[i]);
			}
		}
		mPaint.setColor(set.getColor());
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(dp(set.getLineWidth()));
		canvas.drawPath(path, mPaint);
		mPaint.setStyle(Paint.Style.FILL);
		for (int i = 0; i < xs.length; i++) {
			if (set.isDrawCirclesEnabled()) canvas.drawCircle(xs[i], ys[i], dp(3), mPaint);
			if (mData.isDrawValuesEnabled()) {
				mPaint.setTextSize(dp(set.getValueTextSize()));
				canvas.drawText(set.format(entries.get(i).getVal()), xs[i], ys[i] - dp(6), mPaint);
			}
		}
	}
}
