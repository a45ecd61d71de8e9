/*
 * Small replacement for the MPAndroidChart members this app calls (the library is not served
 * by any registry here): written from the app's calls, it draws the data for real.
 */
package com.github.mikephil.charting.charts;

import android.graphics.Canvas;
import android.graphics.RectF;
import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

/**
 * Draws one bar a slot, the formatter's text at each bar's top and, for an enabled bottom x
 * axis, the x labels under the bars.
 */
public class BarChart extends Chart<BarData> {
	public BarChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void drawData(Canvas canvas, RectF area, float min, float max) {
		BarDataSet set = mData.getDataSet();
		XAxis x = getXAxis();
		boolean labels = x.isEnabled() && x.getPosition() == XAxis.XAxisPosition.BOTTOM;
		float labelHeight = labels ? dp(x.getTextSize()) * 1.5f : 0;
		RectF bars = new RectF(area.left, area.top, area.right, area.bottom - labelHeight);
		int slots = Math.max(1, mData.getXVals().size());
		float slot = bars.width() / slots;
		float half = slot * (1 - set.getBarSpace()) / 2;
		if (x.isEnabled() && x.isDrawGridLines()) {
			mPaint.setColor(0x33000000);
			for (int i = 0; i <= slots; i++) canvas.drawLine(bars.left + slot * i, bars.top, bars.left + slot * i, bars.bottom, mPaint);
		}
		for (BarEntry e : set.getEntries()) {
			float center = bars.left + slot * (e.getXIndex() + 0.5f);
			float top = yPixel(bars, e.getVal(), min, max);
			mPaint.setColor(set.getColor());
			canvas.drawRect(center - half, top, center + half, yPixel(bars, min, min, max), mPaint);
			if (mData.isDrawValuesEnabled()) {
				// Drawn inside the bar's top, so it reads against the bar's own colour.
				mPaint.setColor(set.getValueTextColor());
				mPaint.setTextSize(dp(set.getValueTextSize()));
				canvas.drawText(set.format(e.getVal()), center, top + dp(set.getValueTextSize()), mPaint);
			}
		}
		if (labels) {
			mPaint.setColor(x.getTextColor());
			mPaint.setTextSize(dp(x.getTextSize()));
			for (int i = 0; i < slots; i += x.getSpaceBetweenLabels() + 1) {
				canvas.drawText(mData.getXVals().get(i), bars.left + slot * (i + 0.5f), area.bottom, mPaint);
			}
			if (x.isDrawAxisLine()) canvas.drawLine(bars.left, bars.bottom, bars.right, bars.bottom, mPaint);
		}
	}
}
