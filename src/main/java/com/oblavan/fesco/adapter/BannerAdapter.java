/*
 * Runs a fixed list of banner image views as an endless pager. getCount reports Integer.MAX_VALUE,
 * and instantiateItem maps each pager position back onto the view list by modulo, wires the click
 * listener and reports a dot index through bannerInter. A click on the view with index 0 or 2
 * switches appContext.mainViewPage to page 1, and any other index opens ApplySchoolAgency.
 * reloadViewPageList swaps in new lists and asks the pager to refresh.
 */
package com.oblavan.fesco.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.oblavan.fesco.app.AppContext;
import com.oblavan.fesco.ui.ApplySchoolAgency;
import com.oblavan.fesco.ui.fragment.HomeFragment;

import java.util.List;
import java.util.Map;

public class BannerAdapter extends PagerAdapter {

	private List<Map<String, Object>> bannerList;
	private List<View> headImageViewList; 
	private Context context;
	private AppContext appContext;
	private int flag = 0;
	private int mid = 0;
	private List<String> headImageUrlList;
	private List headImageIdList;
	private HomeFragment.BannerInter bannerInter;
	
	public BannerAdapter(List<View> headImageViewList, AppContext appContext, Context context, HomeFragment.BannerInter bannerInter) {
		this.headImageViewList = headImageViewList;
		this.appContext = appContext;
		this.context = context;
		this.bannerInter = bannerInter;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The same view serves many pager positions, so addView can fail when that view is still
		// attached; the catch lets instantiateItem go on and return it anyway.
		try {
			((ViewPager) container).addView(headImageViewList.get(position % headImageViewList.size()),
					0);
		} catch (Exception e) {
		}
		View view;
		try {
			// Folds the pager position into a list index, e.g. 3 views and position 7 give index
			// 1; an empty list gives 0, get then throws and the catch returns the container.
			position = headImageViewList.size() == 0 ? 0 : position % headImageViewList.size();
			ImageView imageView = (ImageView) headImageViewList.get(position);
			view = imageView;
			imageView.setTag(position);
			imageView.setOnClickListener(imageListener);
			// Even indexes report dot 1 and odd indexes dot 0, e.g. index 2 reports 1.
			int pointPosition = position % 2 == 0 ? 1 : 0;
			bannerInter.bannerInter(pointPosition);
		} catch (Exception e) {
			// Returning the container keeps isViewFromObject's identity check consistent for the
			// failed case.
			view = container;
		}
		return view;
	}

	@Override
	public int getCount() {
		// The huge count lets the pager keep paging while the modulo in instantiateItem cycles the
		// same few views.
		return Integer.MAX_VALUE;
	}
	
	

	@Override
	public int getItemPosition(Object object) {
		return super.getItemPosition(object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	private View.OnClickListener imageListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag is the integer index set in instantiateItem, compared here as text.
			String position = v.getTag().toString();
			if(position.equals("0") || position.equals("2")) {
				appContext.mainViewPage.setCurrentItem(1);
			} else {
				Intent intent = new Intent(context, ApplySchoolAgency.class);
				Bundle bundle = new Bundle();
				intent.putExtras(bundle);
				context.startActivity(intent);
				appContext.activity_in((Activity) context);
			}
		}
	};

	public void reloadViewPageList(List<View> headImageViewList, List headImageUrlList, List headImageIdList) {
		this.headImageViewList = headImageViewList;
		this.headImageUrlList = headImageUrlList;
		this.headImageIdList = headImageIdList;
		notifyDataSetChanged();
	}
	
	public void reloadViewPageList2(List bannerImageIdList) {
		this.headImageIdList = bannerImageIdList;
	}
	
	public void clearHeadCache() {
		
	}
}
