package com.evvolio.utils;

import android.support.v4.app.Fragment;
import android.widget.AbsListView;

/**
 * A tab page that reports its list's scrolling to the holder set here, so the shared header can
 * follow it.
 */
public abstract class ScrollTabHolderFragment extends Fragment implements ScrollTabHolder {

	protected ScrollTabHolder mScrollTabHolder;

	public void setScrollTabHolder(ScrollTabHolder scrollTabHolder) {
		mScrollTabHolder = scrollTabHolder;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int pagerPosition) {
		// nothing
	}
}
