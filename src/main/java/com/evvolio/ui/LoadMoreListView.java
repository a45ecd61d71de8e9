package com.evvolio.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * A list that asks its listener for more rows when its last row comes into view. It keeps its
 * own scroll listener and passes every event on to the one set from outside. One request runs at
 * a time, until onLoadMoreComplete; a load that added no rows is not asked for again.
 */
public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnLoadMoreListener {
		public void onLoadMore();
	}

	private OnScrollListener mOnScrollListener;
	private OnLoadMoreListener mOnLoadMoreListener;
	private boolean mIsLoadingMore = false;
	private int mLastLoadTotal = -1;

	public LoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setOnScrollListener(this);
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		mOnScrollListener = l;
	}

	public void setOnLoadMoreListener(OnLoadMoreListener l) {
		mOnLoadMoreListener = l;
	}

	public void onLoadMoreComplete() {
		mIsLoadingMore = false;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (mOnScrollListener != null) {
			mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
		boolean hasRows = totalItemCount > getHeaderViewsCount() + getFooterViewsCount();
		if (mOnLoadMoreListener != null && !mIsLoadingMore && hasRows && visibleItemCount > 0
				&& firstVisibleItem + visibleItemCount >= totalItemCount && totalItemCount != mLastLoadTotal) {
			mIsLoadingMore = true;
			mLastLoadTotal = totalItemCount;
			mOnLoadMoreListener.onLoadMore();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (mOnScrollListener != null) {
			mOnScrollListener.onScrollStateChanged(view, scrollState);
		}
	}
}
