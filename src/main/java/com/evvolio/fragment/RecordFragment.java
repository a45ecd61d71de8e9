/*
 * Shows one record string in a list through a RecordAdapter, below a placeholder header row, and
 * reports its scrolling to the shared tab holder with 1 as the last argument. The record may
 * arrive through setting before or after the view exists. setting always stores it in
 * pending_record, and onCreateView applies it once the list is built. After that, setting swaps in
 * a fresh adapter. adjustScroll and setSelectedPosition keep the list lined up with the collapsing
 * header when tabs switch.
 */
package com.evvolio.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ListView;
import android.widget.ScrollView;

import com.evvolio.R;
import com.evvolio.adapter.RecordAdapter;
import com.evvolio.utils.ScrollTabHolderFragment;

public class RecordFragment extends ScrollTabHolderFragment implements
		OnScrollListener {

	/**
	 * Set by setting: true when an adapter already existed before the new one replaced it.
	 */
	public boolean is_setting = false;

	ListView mListView;

	ScrollView scrollView;

	RecordAdapter mAdapter;

	/**
	 * Starts at 1, and while it stays 1 adjustScroll re-pins the list on every call.
	 */
	int selected_position = 1;

	// a record that arrived before the page was built; onCreateView shows it
	String pending_record;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_record, null);

		mListView = (ListView) v.findViewById(R.id.listView);

		View placeHolderView = inflater.inflate(
				R.layout.view_header_placaholder, mListView, false);
		// The header takes list position 0, so real rows start at 1, which is why scrolling
		// targets position 1.
		mListView.addHeaderView(placeHolderView);
		mListView.setOnScrollListener(this);

		mAdapter = new RecordAdapter(getActivity());
		mListView.setAdapter(mAdapter);
		if (pending_record != null) {
			mAdapter.setItem(pending_record);
		}

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public void setting(String record) {
		pending_record = record;
		// Before onCreateView has run, the record only waits in pending_record.
		if (mListView == null) {
			return;
		}
		if (mAdapter == null) {
			is_setting = false;
		} else {
			is_setting = true;
		}

		// The old adapter is detached first, so the list drops its rows before the fresh adapter
		// is set.
		mListView.setAdapter(null);

		mAdapter = new RecordAdapter(getActivity());
		mListView.setAdapter(mAdapter);

		mAdapter.setItem(record);
	}
	
	public void setItem(String record){
		
	}

	@Override
	public void adjustScroll(int scrollHeight) {
		// A collapsed header (height 0) with the list already past the header row needs no move.
		if (scrollHeight == 0 && mListView.getFirstVisiblePosition() >= 1) {
			return;
		}

		int tabsHeight = getResources().getDimensionPixelSize(
				R.dimen.tabs_height);

		int actionbarHeight = getResources().getDimensionPixelSize(
				R.dimen.action_bar_height);
		
		// With tabs 48px and action bar 56px the threshold is 105, so a scrollHeight of 120 pins
		// row 1 at 120px from the top.
		if (scrollHeight > tabsHeight + actionbarHeight + 1) {
			mListView.setSelectionFromTop(1, scrollHeight);
		}
		
		if (selected_position == 1) {
			mListView.setSelectionFromTop(1, scrollHeight);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (mScrollTabHolder != null)
			mScrollTabHolder.onScroll(view, firstVisibleItem, visibleItemCount,
					totalItemCount, 1);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// nothing
	}

	public void setSelectedPosition() {
		// The header visible at the top (position 0) gives 1.
		selected_position = mListView.getFirstVisiblePosition() + 1;
	}
}
