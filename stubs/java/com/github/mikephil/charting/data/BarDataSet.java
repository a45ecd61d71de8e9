/*
 * Small replacement for the MPAndroidChart members this app calls (the library is not served
 * by any registry here): written from the app's calls, it draws the data for real.
 */
package com.github.mikephil.charting.data;

import java.util.List;

/** A bar series; the bar space is the share of each slot left empty. */
public class BarDataSet extends DataSet<BarEntry> {
	private float barSpacePercent = 15f;

	public BarDataSet(List<BarEntry> entries, String label) {
		super(entries, label);
	}

	public void setBarSpacePercent(float percent) {
		this.barSpacePercent = percent;
	}

	public float getBarSpace() {
		return barSpacePercent / 100f;
	}
}
