/*
 * Builds a pull-to-refresh list with the handmark library, labels its pull-up loading footer, and
 * tracks whether the inner list is scrolling; a second method forwards image lookups to the shared
 * AppContext. createPullListView must run first, since it creates both the wrapper and the inner
 * ListView and installs the scroll listener.
 */
package com.oblavan.fesco.common;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.oblavan.fesco.app.AppContext;

public class PullToRefreshLV {
	private final Context context;
	private ListView listView;
	private PullToRefreshListView mPullListView;
	private AppContext appContext;
	/**
	 * Set true by every onScroll callback and reset only when the list reports SCROLL_STATE_IDLE.
	 */
	private boolean isScrolling = false;

	/**
	 * 默认构造方法,初始变量
	 * 
	 * @param launch
	 */
	public PullToRefreshLV(Context launch,AppContext appContext) {
		this.context = launch;
		this.appContext = appContext;
	}

	/**
	 * 创建上拉刷新列表
	 * 
	 * @param Lheight 高度,为0时填满父布局
	 * @return 上拉加载列表
	 */
	public PullToRefreshListView createPullListView(int Lheight) {
		int zWidth;
		int zHeight;

		// A height of 0 means fill the parent; any other value is an exact pixel height, so
		// createPullListView(300) gives a full-width list 300 px tall.
		if (Lheight == 0) {
			zWidth = AbsListView.LayoutParams.FILL_PARENT;
			zHeight = AbsListView.LayoutParams.FILL_PARENT;
		} else {
			zWidth = AbsListView.LayoutParams.FILL_PARENT;
			zHeight = Lheight;
		}
		// 新建可上拉加载列表
		mPullListView = new PullToRefreshListView(context);
		// 设置刷新模式
		mPullListView.setMode(PullToRefreshBase.Mode.BOTH);// 使可上拉或下拉
		// 上拉加载的文字提示
		mPullListView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载");
		// The proxy arguments (false, true) pick only the end (bottom) loading layout, so these
		// labels change the pull-up footer and leave the pull-down header as the library defaults.
		mPullListView.getLoadingLayoutProxy(false, true).setRefreshingLabel(
				"正在载入...");
		mPullListView.getLoadingLayoutProxy(false, true).setReleaseLabel("放开以加载");
		// 不显示顶部、底部的滚动进度
		mPullListView.setShowIndicator(false);
		AbsListView.LayoutParams param = new AbsListView.LayoutParams(zWidth, zHeight);
		mPullListView.setLayoutParams(param);
		// 获取其中的列表组件
		listView = mPullListView.getRefreshableView();
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view,
					int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE) {
					isScrolling = false;
				}
				if (!isScrolling) {
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				isScrolling = true;
			}
		});
		return mPullListView;
	}

	public void getImageFromCache(String userImageUrl, View convertView){
		// A null URL is skipped, so nothing is logged or looked up for it.
		if (userImageUrl != null) {
			Log.i("图片url",userImageUrl);
			appContext.getBitmapFromCache(userImageUrl, convertView);
		}
	}
}
