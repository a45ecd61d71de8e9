/*
 * Small replacement for the MPAndroidChart members this app calls (the library is not served
 * by any registry here): written from the app's calls, it draws the data for real.
 */
package com.github.mikephil.charting.components;

/** The legend; this replacement draws none, so only its switch is kept. */
public class Legend {
	private boolean enabled = true;

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isEnabled() {
		return enabled;
	}
}
