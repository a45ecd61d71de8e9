/*
 * Small replacement for the MPAndroidChart members this app calls (the library is not served
 * by any registry here): written from the app's calls, it draws the data for real.
 */
package com.github.mikephil.charting.data;

import java.util.List;

/** The x labels and the one data set a chart draws. */
public abstract class ChartData<T extends DataSet<? extends Entry>> {
	private final List<String> xVals;
	private final T dataSet;
	private boolean drawValues = true;

	public ChartData(List<String> xVals, T dataSet) {
		this.xVals = xVals;
		this.dataSet = dataSet;
	}

	public List<String> getXVals() {
		return xVals;
	}

	public T getDataSet() {
		return dataSet;
	}

	public void setDrawValues(boolean drawValues) {
		this.drawValues = drawValues;
	}

	public boolean isDrawValuesEnabled() {
		return drawValues;
	}
}
