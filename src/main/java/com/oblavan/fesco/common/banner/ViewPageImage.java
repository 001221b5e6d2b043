/*
 * A banner ViewPager that always wraps its page-change listener in an inner listener, which tracks
 * the selected page and passes only onPageSelected on to the caller's listener. An inner
 * PagerAdapter adds one extra page at each end and maps those ends onto the last and first real
 * pages. Direction flags are shared fields that the inner listener updates during scrolling.
 */
package com.oblavan.fesco.common.banner;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.oblavan.fesco.adapter.BannerAdapter;

/**
 * 轮播图类
 * 
 */
public class ViewPageImage extends ViewPager {
	
	private boolean isScrolling = false;	//是否滑动中，true为是，默认false
	private int lastValue = -1;				//当前滑动的点
	private boolean left = false;			//是否向左滑动，true为是，默认false
	private boolean right = false;			//是否向右滑动，true为是，默认false
	private BannerAdapter mAdapter;

	public ViewPageImage(Context context) {
		super(context);
		// Passing null still installs the inner listener, so one is in place even before any
		// caller sets a listener.
		setOnPageChangeListener(null);
	}

	public ViewPageImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnPageChangeListener(null);
	}

	public ViewPageImage(Context context, BannerAdapter mAdapter) {
		super(context);
		this.mAdapter = mAdapter;
		setOnPageChangeListener(null);
	}

	@Override
	public void setAdapter(PagerAdapter adapter) {
		super.setAdapter(adapter);
	}

	/**
	 * Every listener, null included, is wrapped; the wrapped listener receives only
	 * onPageSelected, not onPageScrolled or onPageScrollStateChanged.
	 */
	@Override
	public void setOnPageChangeListener(OnPageChangeListener listener) {
		super.setOnPageChangeListener(new InnerOnPageChangeListener(listener));
	}

	/**
	 * Adds one page before and one after the real pages and forwards data-set changes from the
	 * wrapped adapter so the pager refreshes when it does.
	 */
	private class InnerPagerAdapter extends PagerAdapter {

		private PagerAdapter adapter;

		public InnerPagerAdapter(PagerAdapter adapter) {
			this.adapter = adapter;
			adapter.registerDataSetObserver(new DataSetObserver() {

				@Override
				public void onChanged() {
					notifyDataSetChanged();
				}

				@Override
				public void onInvalidated() {
					notifyDataSetChanged();
				}
			});
		}

		@Override
		public int getCount() {
			// With 3 real pages this reports 5 positions, numbered 0 to 4.
			return adapter.getCount() + 2;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return adapter.isViewFromObject(view, object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Maps pager positions to real pages: with 3 real pages, positions 0,1,2,3,4 give
			// 2,0,1,2,0, so each end shows the page from the opposite end.
			if (position == 0) {
				position = adapter.getCount() - 1;
			} else if (position == adapter.getCount() + 1) {
				position = 0;
			} else {
				position = position - 1;
			}
			return adapter.instantiateItem(container, position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			adapter.destroyItem(container, position, object);
		}
	}

	/**
	 * Stores the last selected position and hands the selection on to the caller's listener, if
	 * there is one.
	 */
	private class InnerOnPageChangeListener implements OnPageChangeListener {

		private int position;
		private OnPageChangeListener listener;

		public InnerOnPageChangeListener(OnPageChangeListener listener) {
			this.listener = listener;
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			// When isScrolling is set, the pixel offset is compared with lastValue: a smaller
			// offset sets right, a larger one sets left, and an equal one clears both.
			if(isScrolling){
				if(lastValue > positionOffsetPixels){
					right = true;
					left = false;
				}else if(lastValue < positionOffsetPixels){
					right = false;
					left = true;
				}else if(lastValue == positionOffsetPixels){
					right = left = false;
				} 
			}
		}

		@Override
		public void onPageSelected(int position) {
			// This position is in the pager's own numbering and is passed on unchanged.
			this.position = position;
			if (listener != null) {
				listener.onPageSelected(position);
			}
		}
	}
}
