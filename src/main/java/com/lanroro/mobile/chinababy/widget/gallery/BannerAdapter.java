package com.lanroro.mobile.chinababy.widget.gallery;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager adapter over a list of items; one page per item, built by getView.
 */
public abstract class BannerAdapter<T> extends PagerAdapter {

	private List<T> mData = new ArrayList<>();

	public BannerAdapter() {
	}

	public abstract View getView(LayoutInflater inflater, int position);

	// null when the position is out of range
	public T getItem(int position) {
		// Out-of-range positions give null, never an exception.
		if (position < 0 || position >= mData.size()) {
			return null;
		}
		return mData.get(position);
	}

	// the indicator dot for a pager position
	public int getPositionForIndicator(int position) {
		int size = mData.size();
		// With no data this avoids a modulo by zero.
		if (size == 0) {
			return 0;
		}
		// E.g. 3 items, position 4 gives dot 1.
		return position % size;
	}

	// keeps a copy, so the caller may reuse its list
	public void setData(List<T> data) {
		// A fresh list copies the caller's items; a null list leaves the banner empty.
		mData = new ArrayList<>();
		if (data != null) {
			mData.addAll(data);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as its key.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = getView(LayoutInflater.from(container.getContext()), position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	// pages are rebuilt after setData
	@Override
	public int getItemPosition(Object object) {
		// Makes the pager drop and rebuild every page on notifyDataSetChanged.
		return POSITION_NONE;
	}
}
