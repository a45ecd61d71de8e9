/*
 * Receives list scroll events tagged with a pager position, plus scroll-height adjustment
 * requests.
 */
package com.evvolio.utils;

import android.widget.AbsListView;

public interface ScrollTabHolder {
	void adjustScroll(int scrollHeight);	
	void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int pagerPosition);

}
