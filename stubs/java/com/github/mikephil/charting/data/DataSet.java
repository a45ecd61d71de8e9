/*
 * Small replacement for the MPAndroidChart members this app calls (the library is not served
 * by any registry here): written from the app's calls, it draws the data for real.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.utils.ValueFormatter;

import java.util.List;

/** A labelled series of entries with the way its values are drawn. */
public abstract class DataSet<T extends Entry> {
	private final List<T> entries;
	private final String label;
	private int color = 0xFF8CEAFF;
	private int valueTextColor = 0xFF000000;
	private float valueTextSize = 10f;
	private ValueFormatter valueFormatter;

	public DataSet(List<T> entries, String label) {
		this.entries = entries;
		this.label = label;
	}

	public List<T> getEntries() {
		return entries;
	}

	public String getLabel() {
		return label;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public int getColor() {
		return color;
	}

	public void setValueTextColor(int valueTextColor) {
		this.valueTextColor = valueTextColor;
	}

	public int getValueTextColor() {
		return valueTextColor;
	}

	/** In sp. */
	public void setValueTextSize(float valueTextSize) {
		this.valueTextSize = valueTextSize;
	}

	public float getValueTextSize() {
		return valueTextSize;
	}

	public void setValueFormatter(ValueFormatter valueFormatter) {
		this.valueFormatter = valueFormatter;
	}

	/** The value's label: the formatter's text, or the value with one decimal. */
	public String format(float value) {
		return valueFormatter != null ? valueFormatter.getFormattedValue(value) : String.format("%.1f", value);
	}

	public float getYMin() {
		float min = Float.MAX_VALUE;
		for (T e : entries) min = Math.min(min, e.getVal());
		return entries.isEmpty() ? 0 : min;
	}

	public float getYMax() {
		float max = -Float.MAX_VALUE;
		for (T e : entries) max = Math.max(max, e.getVal());
		return entries.isEmpty() ? 0 : max;
	}
}
