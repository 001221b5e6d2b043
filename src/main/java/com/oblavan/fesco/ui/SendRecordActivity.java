/*
 * Hosts a ViewPager whose pages come from SendRecordViewPageAndBarAdapter, with a SlidingTabLayout
 * drawing one title per page. onCreate runs initView before initEvent, because initEvent attaches
 * a listener to the back view that initView looks up. Exits go through finish, which reports to
 * AppContext.activity_out.
 */
package com.oblavan.fesco.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.umeng.analytics.MobclickAgent;
import com.oblavan.fesco.R;
import com.oblavan.fesco.adapter.SendRecordViewPageAndBarAdapter;
import com.oblavan.fesco.app.AppContext;
import com.oblavan.fesco.ui.companyDetail.slidingTab.SlidingTabLayout;

/**
 * 投递记录：五个状态标签页，每页自己加载 /message/resume-* 列表
 */
public class SendRecordActivity extends Activity {

	private LinearLayout back;
	private SlidingTabLayout slidingTab;
	private ViewPager viewPager;
	private AppContext appContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.send_record);
		// Has to be assigned before initView, because the adapter is built with it.
		appContext = (AppContext) getApplication();
		initView();
		initEvent();
	}

	public void initView() {
		back = (LinearLayout) findViewById(R.id.back);
		slidingTab = (SlidingTabLayout) findViewById(R.id.navig_tab);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		// The adapter must be set before setViewPager, which reads its page count and titles to
		// build the tabs.
		viewPager.setAdapter(new SendRecordViewPageAndBarAdapter(viewPager, appContext, this));
		slidingTab.setViewPager(viewPager);
	}

	public void initEvent() {
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void finish() {
		super.finish();
		// Every exit, including the system back key, ends up here.
		appContext.activity_out(SendRecordActivity.this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// 友盟
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		// 友盟
		MobclickAgent.onPause(this);
	}

}
