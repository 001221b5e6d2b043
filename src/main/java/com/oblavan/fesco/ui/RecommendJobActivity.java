/*
 * Shows a paged list of recommended jobs from /recommend-job, ten per request, through
 * HomeFragListAdapter. initData sets up the list and makes the first load. Later pages are
 * requested by the scroll listener when the list comes to rest at its last row. loadNet shares
 * curPage, isLoading and a reused request map with that listener: isLoading blocks a new request
 * while one is pending. curPage advances on each response, except one that yields no list while
 * nothing is yet shown. The error and no-data panels are shown only while the list is still empty.
 */
package com.oblavan.fesco.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.oblavan.fesco.R;
import com.oblavan.fesco.adapter.HomeFragListAdapter;
import com.oblavan.fesco.app.AppContext;
import com.oblavan.fesco.jsonAnalytic.JobPositionAnalytic;
import com.oblavan.fesco.net.volley.StringCallBack;
import com.oblavan.fesco.net.volley.VolleyUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecommendJobActivity extends Activity{
	private AppContext appContext;
	private LinearLayout back;
	
	private TextView errorButton;
	private LinearLayout errorLinear;
	private LinearLayout noDataLinear;
	private ListView listView;
	
	/**
	 * Counted from 1 here but sent counted from 0: with curPage 1, the request carries page "0".
	 */
	private int curPage = 1;
	private HomeFragListAdapter homeFragListAdapter;
	private List<Map<String, Object>> homeFragList = new ArrayList<Map<String, Object>>();
	private JobPositionAnalytic jobPositionAnalytic;
	/**
	 * Created on the first load and reused afterwards; each call overwrites its three entries.
	 */
	private HashMap<String, String> map;

	private LinearLayout tipLinear;
	private ImageView tipImageClose;
	
	/**
	 * Recomputed on every onScroll call and read when scrolling stops.
	 */
	private boolean isBottom = false;
	private boolean isLoading = false;//判断是否正在加载
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recommend_job);
		appContext = (AppContext) getApplication();
		initView();
		initEvent();
		initData();
	}

	public void initView(){
		
		back = (LinearLayout) findViewById(R.id.back);
		tipImageClose = (ImageView) findViewById(R.id.tip_close);
		tipLinear = (LinearLayout) findViewById(R.id.tip_linear);
		listView = (ListView) findViewById(R.id.listView);
		errorLinear = (LinearLayout) findViewById(R.id.net_error_linear);
		errorButton = (TextView) findViewById(R.id.net_error_button);
		noDataLinear = (LinearLayout) findViewById(R.id.no_data);
	}
	
	public void initEvent(){
		back.setOnClickListener(buttonListener);
		tipImageClose.setOnClickListener(buttonListener);
		
		errorButton.setOnClickListener(buttonListener);
	}
	
	public void initData(){
		homeFragListAdapter = new HomeFragListAdapter(homeFragList, RecommendJobActivity.this, appContext);
		listView.setAdapter(homeFragListAdapter);
		listView.setDividerHeight(0);
		listView.setVerticalScrollBarEnabled(false);  
		// Six times the default scroll friction makes flings stop sooner.
		listView.setFriction(ViewConfiguration.getScrollFriction() * 6);  
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Loads only once scrolling stops at the bottom, so one fling triggers one request
				// rather than one per scroll frame, and not while a request is still in flight.
				if (isBottom && !isLoading && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// Paged loads pass flag 1 to reloadListView, while the initial load and the
					// retry pass 0.
					loadNet(1);
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				 // Example: with 5 rows above, 6 visible and 11 in total, 5 + 6 == 11, so isBottom
				 // is true. An empty list also gives 0 + 0 == 0, so it is true there as well.
				 isBottom = (firstVisibleItem + visibleItemCount == totalItemCount);
			}
		});
		jobPositionAnalytic = new JobPositionAnalytic();
		loadNet(0);
	}
	
	private View.OnClickListener buttonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch(v.getId()){
				case R.id.back:
					finish();
					break;
				case R.id.tip_close:
					tipLinear.setVisibility(View.GONE);
					break;
				case R.id.net_error_button:
					// A failed request does not advance curPage, so the retry asks for the same
					// page again.
					loadNet(0);
					break;
			}
		}
	};

	public void loadNet(final int flag){
		String url = null;
		// The error panel is hidden at the start of every attempt and shown again only if this
		// attempt fails with an empty list.
		errorLinear.setVisibility(View.GONE);
		// Set before the request is sent and cleared in both callbacks, so the scroll listener
		// cannot start an overlapping load.
		isLoading = true;
		url = AppContext.HOSTNAME_PORT + "/recommend-job";
		if(map == null)
			map = new HashMap<String, String>();
		map.put("token", AppContext.TOKEN);
		map.put("page",(curPage-1)+"");
		map.put("num",""+10+"");

		VolleyUtils.getInstance().volleyPostMethod(url, map,
				new StringCallBack() {

					@Override
					public void errorMsg(String msg) {
						isLoading = false;
						// When a later page fails, the loaded rows stay on screen with no message.
						// Because isLoading is already cleared, the next stop at the bottom tries
						// again.
						if(homeFragList.size()==0)
							errorLinear.setVisibility(View.VISIBLE);
					}

					@Override
					public void getStringData(String result) {
						isLoading = false;
						Log.i("asdasdas", ""+result);
						
						//**jsonObject解析List
						List<Map<String, Object>> mList = jobPositionAnalytic.getList(result);

						//**加载数据
						if(mList == null && homeFragList.size()==0){
							noDataLinear.setVisibility(View.VISIBLE);
						}else{
							// The page number moves on here even when mList is null but rows are
							// already shown, so the next request asks for the following page.
							curPage++;
							homeFragListAdapter.reloadListView(flag,mList);
						}
					}
					
					@Override
					public void getBitmapData(Bitmap bitmap) {
					}
				});
	}
	
	@Override
	public void finish() {
		super.finish();
		appContext.activity_out(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}


}
