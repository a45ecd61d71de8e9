/*
 * Small replacement for the MPAndroidChart members this app calls (the library is not served
 * by any registry here): written from the app's calls, it draws the data for real.
 */
package com.github.mikephil.charting.components;

/** A value axis: its range, fixed by the caller or taken from the data. */
public class YAxis {
	private boolean enabled = true;
	private boolean startAtZero = true;
	private float min = Float.NaN, max = Float.NaN;

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setStartAtZero(boolean startAtZero) {
		this.startAtZero = startAtZero;
	}

	public void setAxisMinValue(float min) {
		this.min = min;
	}

	public void setAxisMaxValue(float max) {
		this.max = max;
	}

	/** The lower end: the set minimum, else 0 or the data's minimum. */
	public float getMin(float dataMin) {
		if (!Float.isNaN(min)) return min;
		return startAtZero ? Math.min(0, dataMin) : dataMin;
	}

	/** The upper end: the set maximum, else the data's maximum (at least just above the minimum). */
	public float getMax(float dataMax, float axisMin) {
		if (!Float.isNaN(max)) return max;
		return dataMax > axisMin ? dataMax : axisMin + 1;
	}
}
