/*
 * Shows a company's detail screen. It reads the company id from the launching intent and requests
 * the company's detail JSON. When the reply arrives, it fills the header views (name, site, trade,
 * type, scale, logo) and only then builds the two-page pager. The pages get the id and name
 * through static fields, which the static adapter reads when it creates them. As a page scrolls,
 * the header moves up to a clamped limit and the top image moves opposite at a third of that
 * distance. Both offsets are saved and restored across recreation.
 */
package com.oblavan.fesco.ui.companyDetail;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.desmond.parallaxviewpager.ParallaxFragmentPagerAdapter;
import com.desmond.parallaxviewpager.ParallaxViewPagerBaseActivity;
import com.oblavan.fesco.R;
import com.oblavan.fesco.app.AppContext;
import com.oblavan.fesco.jsonAnalytic.CyDetailJsonAnalytic;
import com.oblavan.fesco.net.volley.StringCallBack;
import com.oblavan.fesco.net.volley.VolleyUtils;
import com.oblavan.fesco.ui.companyDetail.slidingTab.SlidingTabLayout;

import java.util.List;
import java.util.Map;

/**
 * 企业详情
 */
public class CompanyDetailActivity extends ParallaxViewPagerBaseActivity{
	private CyDetailJsonAnalytic jsonAnalytic;
	private AppContext appContext;
	/**
	 * Static so that the static ViewPagerAdapter can hand the id to its pages; every instance of
	 * this activity shares it, and each onCreate overwrites it.
	 */
	private static String cyId;
	/**
	 * Also static for the adapter; it is set from the reply in showData just before setupAdapter,
	 * so the second page never sees it before the data has arrived.
	 */
	private static String cyName;
	private LinearLayout back;
	/**
	 * 企业logo
	 */
	private ImageView cyLogo;
	/**
	 * 企业名
	 */
	private TextView cyCompanyName;
	/**
	 * 企业网址
	 */
	private TextView cyUrl;
	/**
	 * 企业行业
	 */
	private TextView cyTrade;
	/**
	 * 企业性质
	 */
	private TextView cyNature;
	/**
	 * 企业规模
	 */
	private TextView cyScale;
	private List<TextView> tabList;
	private List<LinearLayout> tabUnderLineList;
	private List<Fragment> fragmentsList;
	private SlidingTabLayout mNavigBar;
	private ImageView mTopImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.company_detail);
		appContext = (AppContext) getApplication();
		jsonAnalytic = new CyDetailJsonAnalytic();
		initView();
		initEvent();
		initData();
		Intent getCyIdIntent = getIntent();
		// The launching intent must carry extras with "cyId"; without extras getExtras returns
		// null and this line throws. cyId has to be set before LoadNet, which puts it into the
		// request URL.
		cyId = getCyIdIntent.getExtras().getString("cyId");
		LoadNet();
		initValues();

		// setupAdapter, which runs from the reply, uses mViewPager and mNavigBar, and these are
		// only looked up here, after the request has been started.
		mTopImage = (ImageView) findViewById(R.id.image);
		mViewPager = (ViewPager) findViewById(R.id.view_pager);
		mNavigBar = (SlidingTabLayout) findViewById(R.id.navig_tab);
		mHeader = findViewById(R.id.header);
		// Only on recreation: restores the offsets written under the same keys in
		// onSaveInstanceState.
		if (savedInstanceState != null) {
			mTopImage.setTranslationY(savedInstanceState.getFloat("image_translation_y"));
			mHeader.setTranslationY(savedInstanceState.getFloat("header_translation_y"));
		}
	}
	
	/**
	 * A null map leaves the header untouched and builds no pages. Every value is read with
	 * toString, so all six keys must be present and non-null, or this throws.
	 */
	public void showData(Map map){
		if(map != null){
			// Assigned before setupAdapter so that the second page is created with the company
			// name.
			cyName = map.get("company_name").toString();
			setupAdapter();
			Log.i("123wqeqw", map+"");
			cyCompanyName.setText(cyName);
			cyUrl.setText(map.get("company_site").toString());
			cyTrade.setText(map.get("company_trade").toString());
			cyNature.setText(map.get("company_type").toString());
			cyScale.setText(map.get("company_scale").toString());
			String logoImgUrl = map.get("company_logo").toString();
			// An empty URL shows the placeholder drawable; otherwise the URL is set as the view's
			// tag and the image is requested through the application context.
			if(logoImgUrl == null || logoImgUrl.length() == 0){
				cyLogo.setImageDrawable(getResources().getDrawable(
						R.drawable.image_place));
			}else{
				cyLogo.setTag(logoImgUrl);
				appContext.getHeadBitmapFromCache(logoImgUrl, cyLogo,
						false);
			}
		}
	}
	
	public void initView(){
		back = (LinearLayout) findViewById(R.id.back);
		cyLogo = (ImageView) findViewById(R.id.cy_logo);
		cyCompanyName = (TextView) findViewById(R.id.cy_company_name);
		cyUrl = (TextView) findViewById(R.id.cy_company_url);
		cyTrade = (TextView) findViewById(R.id.cy_trade);
		cyNature = (TextView) findViewById(R.id.cy_nature);
		cyScale = (TextView) findViewById(R.id.cy_scale);
	}
	
	public void initEvent(){
		back.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				// Goes through the overridden finish below, so appContext is notified on this path
				// too.
				finish();
			}
		});
		
	}
	
	public void initData(){
		
	}

	@Override
	protected void initValues() {
		int tabHeight = getResources().getDimensionPixelSize(R.dimen.tab_height);
		mMinHeaderHeight = getResources().getDimensionPixelSize(R.dimen.min_header_height);
		mHeaderHeight = getResources().getDimensionPixelSize(R.dimen.header_height);
		// The header may move up by at most the minimal header height less the tab strip; e.g. a
		// 200px minimum and a 48px tab give -152px, which leaves the tab strip showing.
		mMinHeaderTranslation = -mMinHeaderHeight + tabHeight;
		// Must match the two cases handled in getItem and getPageTitle.
		mNumFragments = 2;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putFloat("image_translation_y", mTopImage.getTranslationY());
		outState.putFloat("header_translation_y", mHeader.getTranslationY());
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void setupAdapter() {
		// Created only once; every later showData call reattaches the same adapter. An offscreen
		// limit of 2 keeps both pages alive while switching.
		if (mAdapter == null) {
			mAdapter = new ViewPagerAdapter(getSupportFragmentManager(), mNumFragments);
		}
		mViewPager.setAdapter(mAdapter);
		mViewPager.setOffscreenPageLimit(mNumFragments);

		mNavigBar.setOnPageChangeListener(getViewPagerChangeListener());
        mNavigBar.setViewPager(mViewPager);
	}

	@Override
	protected void scrollHeader(int scrollY) {
		// Clamps the header: scrollY 100 gives -100, and scrollY 500 with a -152 limit gives -152.
		// The image then moves 152/3 ≈ 50.7px down, which is the parallax effect.
		float newTranslationY = Math.max(-scrollY, mMinHeaderTranslation);
		float newTranslationImageY;
		mHeader.setTranslationY(newTranslationY);
		newTranslationImageY = -newTranslationY / 3;
		mTopImage.setTranslationY(newTranslationImageY);
	}
	
	private static class ViewPagerAdapter extends ParallaxFragmentPagerAdapter {
		public ViewPagerAdapter(FragmentManager fm, int numFragments) {
			super(fm, numFragments);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment result = null;
			// Any position other than 0 and 1 throws, in line with mNumFragments being 2.
			switch (position) {
			case 0:
				result = FirstScrollViewFragment.newInstance(position,cyId);
				break;
			case 1:
				result = SecondListViewFragment.newInstance(position,cyId,cyName);
				break;
			default :throw new IllegalArgumentException("Wrong page given " + position);
			}

			return result;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			String result = "";
			switch (position) {
			case 0:
				result = "企业详情";
				break;
			case 1:
				result = "校园招聘";
				break;
			default:throw new IllegalArgumentException("wrong position for the fragment in vehicle page");
			}
			return result;
		}
	}
	
	public void LoadNet(){
		// Builds the detail-info endpoint from the host, the company id and the token. The error
		// and bitmap callbacks do nothing, so a failed request leaves the header empty.
		String url = appContext.HOSTNAME_PORT+"/company-full/info/company-"+cyId+"/token-"+appContext.TOKEN;//获取详情url
		VolleyUtils.getInstance().volleyGetMethod(url, new StringCallBack() {
			
			@Override
			public void getStringData(String str) {
				showData(jsonAnalytic.getMap(str));
			}

			@Override
			public void errorMsg(String msg) {
				
			}

			@Override
			public void getBitmapData(Bitmap bitmap) {
				
			}
			
		});
	}
	
	@Override
    public void finish() {
        super.finish();
        appContext.activity_out(CompanyDetailActivity.this);
    }
}
