/*
 * Small replacement for the MPAndroidChart members this app calls (the library is not served
 * by any registry here): written from the app's calls, it draws the data for real.
 */
package com.github.mikephil.charting.data;

import java.util.List;

/** A line series: straight or cubic segments, with or without circles at the points. */
public class LineDataSet extends DataSet<Entry> {
	private float cubicIntensity = 0.2f;
	private boolean drawCircles = true;
	private boolean drawCubic = false;
	private float lineWidth = 1f;

	public LineDataSet(List<Entry> entries, String label) {
		super(entries, label);
	}

	/** Between 0.05 and 1, as the bend of the cubic segments. */
	public void setCubicIntensity(float cubicIntensity) {
		this.cubicIntensity = Math.max(0.05f, Math.min(1f, cubicIntensity));
	}

	public float getCubicIntensity() {
		return cubicIntensity;
	}

	public void setDrawCircles(boolean drawCircles) {
		this.drawCircles = drawCircles;
	}

	public boolean isDrawCirclesEnabled() {
		return drawCircles;
	}

	public void setDrawCubic(boolean drawCubic) {
		this.drawCubic = drawCubic;
	}

	public boolean isDrawCubicEnabled() {
		return drawCubic;
	}

	/** In dp. */
	public void setLineWidth(float lineWidth) {
		this.lineWidth = lineWidth;
	}

	public float getLineWidth() {
		return lineWidth;
	}
}
