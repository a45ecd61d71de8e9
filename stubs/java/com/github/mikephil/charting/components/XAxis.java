/*
 * Small replacement for the MPAndroidChart members this app calls (the library is not served
 * by any registry here): written from the app's calls, it draws the data for real.
 */
package com.github.mikephil.charting.components;

/** The label axis along the bottom or top of a chart. */
public class XAxis {
	public enum XAxisPosition { TOP, BOTTOM }

	private boolean enabled = true;
	private XAxisPosition position = XAxisPosition.TOP;
	private boolean drawGridLines = true, drawAxisLine = true;
	private int spaceBetweenLabels = 4;
	private float textSize = 10f;
	private int textColor = 0xFF000000;

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setPosition(XAxisPosition position) {
		this.position = position;
	}

	public XAxisPosition getPosition() {
		return position;
	}

	public void setDrawGridLines(boolean drawGridLines) {
		this.drawGridLines = drawGridLines;
	}

	public boolean isDrawGridLines() {
		return drawGridLines;
	}

	public void setDrawAxisLine(boolean drawAxisLine) {
		this.drawAxisLine = drawAxisLine;
	}

	public boolean isDrawAxisLine() {
		return drawAxisLine;
	}

	/** How many labels are skipped between two drawn ones. */
	public void setSpaceBetweenLabels(int spaceBetweenLabels) {
		this.spaceBetweenLabels = spaceBetweenLabels;
	}

	public int getSpaceBetweenLabels() {
		return spaceBetweenLabels;
	}

	/** In sp. */
	public void setTextSize(float textSize) {
		this.textSize = textSize;
	}

	public float getTextSize() {
		return textSize;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	public int getTextColor() {
		return textColor;
	}
}
