/*
 * Small replacement for the MPAndroidChart members this app calls (the library is not served
 * by any registry here): written from the app's calls, it draws the data for real.
 */
package com.github.mikephil.charting.utils;

/** Turns a drawn value into its label. */
public interface ValueFormatter {
	String getFormattedValue(float value);
}
