/*
 * Shows a paged list of large companies, 30 per request, and appends the next page when the user
 * stops scrolling at the bottom. The scroll listener and the request callbacks share curPage,
 * isBottom and isLoading, so only one request runs at a time and the page counter moves forward
 * only when a page is accepted. The first load is made from initData.
 */
package com.oblavan.fesco.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.oblavan.fesco.R;
import com.oblavan.fesco.adapter.MagnateListAdapter;
import com.oblavan.fesco.app.AppContext;
import com.oblavan.fesco.jsonAnalytic.MagnateCyJsonAnalytic;
import com.oblavan.fesco.net.volley.StringCallBack;
import com.oblavan.fesco.net.volley.VolleyUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 *   
 *   500强公司
 */
public class MagnateCompanyActivity extends Activity {

	private LinearLayout back;
	private ListView listView;
	private AppContext appContext;
	private MagnateListAdapter listAdapter;
	private MagnateCyJsonAnalytic jsonAnalytic;
	/**
	 * curPage starts at 1, but the URL sends curPage - 1, so the first request asks for page 0.
	 */
	private int curPage = 1;
	private List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
	private boolean isBottom = false;
	/**
	 * Set before each request and cleared in both callbacks, so a failed request does not block
	 * later scroll loads.
	 */
	private boolean isLoading = false;//判断是否正在加载
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.magnate);
		appContext = (AppContext) getApplication();

		initView();
		initEvent();
		initData();
	}

	public void initView() {
		back = (LinearLayout) findViewById(R.id.back);
		listView = (ListView) findViewById(R.id.listView);
	}

	public void initEvent() {
		back.setOnClickListener(buttonListener);
	}

	public void initData() {
		jsonAnalytic = new MagnateCyJsonAnalytic();
		listAdapter = new MagnateListAdapter(dataList, MagnateCompanyActivity.this, appContext);
		listView.setAdapter(listAdapter);
		// 去掉分割线
		listView.setDividerHeight(0);
		// 去掉滑动条
		listView.setVerticalScrollBarEnabled(false);
		// 列表项选中效果设为白色
		listView.setSelector(getResources().getDrawable(R.color.white));
		// ListView滑动时的摩擦系数
		listView.setFriction(ViewConfiguration.getScrollFriction() * 6);
		
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// A load starts only when scrolling has settled, the last row is visible and no
				// request is in flight.
				if (isBottom && !isLoading && scrollState == SCROLL_STATE_IDLE) {
					// The flag goes unchanged to reloadListView: 1 for loads started by scrolling,
					// 0 for the first load below.
					LoadNet(1);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				// True when the last item is on screen, for example first 25, visible 5, total 30.
				isBottom = (firstVisibleItem + visibleItemCount == totalItemCount);

			}
		});

		LoadNet(0);

	}

	public void LoadNet(final int flag) {

		// The page size is fixed at 30 and the token segment is always "0".
		String destURL = AppContext.HOSTNAME_PORT+"/job_500company/page-"+(curPage-1)+"/num-"+30+"/token-"+"0";
		isLoading = true;
		VolleyUtils.getInstance().volleyGetMethod(destURL, new StringCallBack() {

			@Override
			public void errorMsg(String errorString) {
				isLoading = false;
			}

			@Override
			public void getBitmapData(Bitmap bitmap) {
			}

			public void getStringData(String resultString) {
				isLoading = false;
				List<Map<String, Object>> newList = jsonAnalytic
						.getList(resultString);
				// A null parse result is ignored, and the list and page counter stay as they were.
				if (newList != null) {
					// An empty page after data is already shown gives a "no more companies" toast
					// and leaves curPage unchanged, so the next bottom scroll asks for the same
					// page again. An empty first page still goes to the adapter and advances
					// curPage.
					if (newList.size() == 0 && dataList.size() != 0) {
						Toast.makeText(MagnateCompanyActivity.this,
								"无更多公司", Toast.LENGTH_SHORT).show();
					} else {
						curPage++;
						listAdapter.reloadListView(flag, newList);
					}
				}

			}
		});

	}

	/**
	 *   点击控制
	 */
	private View.OnClickListener buttonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			}
		}
	};

	@Override
	public void finish() {
		super.finish();
		appContext.activity_out(this);
	}
}
