/*
 * Fills the first page of the company screen: intro, address, welfare tags, culture pictures and
 * recent events. It uses its own request, started in onCreate, and drops the reply once the page
 * has no view. Intro and events texts longer than three lines are cut to three and keep an expand
 * control; otherwise the control is hidden. Each welfare tag is first inflated into a measuring
 * layout. After the last one is laid out, the recorded widths pack the tags into screen-wide rows
 * in welfareLinear, which is then cut to two rows when more than two exist.
 */
package com.oblavan.fesco.ui.companyDetail;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.desmond.parallaxviewpager.NotifyingScrollView;
import com.desmond.parallaxviewpager.ScrollViewFragment;
import com.oblavan.fesco.R;
import com.oblavan.fesco.adapter.ViewPageImageAdapter;
import com.oblavan.fesco.app.AppContext;
import com.oblavan.fesco.jsonAnalytic.CyDetailIntroJsonAnalytic;
import com.oblavan.fesco.net.volley.StringCallBack;
import com.oblavan.fesco.net.volley.VolleyUtils;
import com.oblavan.fesco.util.ScreenDensityTransitionUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FirstScrollViewFragment extends ScrollViewFragment {
	private CyDetailIntroJsonAnalytic jsonAnalytic;
	private AppContext appContext;
	private String cyId;
	/**
	 * 企业简介
	 */
	private TextView cyIntro;
	/**
	 * 公司地址
	 */
	private TextView cyAddress;
	/**
	 * 公司福利
	 */
	private LinearLayout welfareLinear;
	/**
	 * 公司文化
	 */
	private LinearLayout cultureLinear;
	/**
	 * 近期事件
	 */
	private LinearLayout eventsLinear;
	
	private TextView cyEventText;
	
	private LinearLayout cyIntroExtend;
	
	private LinearLayout welfareLinearExtend;
	
	private LinearLayout eventsLinearExtend;
	
    public static final String TAG = FirstScrollViewFragment.class.getSimpleName();

    /**
     * The position and id travel in the arguments bundle so they survive fragment recreation; both
     * are read back in onCreate and onCreateView.
     */
    public static Fragment newInstance(int position,String cyId) {
        FirstScrollViewFragment f = new FirstScrollViewFragment();
        Bundle b = new Bundle();
        b.putInt("position", position);
        b.putString("cyId", cyId);
        f.setArguments(b);
        return f;
    }

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appContext = (AppContext) getActivity().getApplication();
		// Read here because LoadNet, called just below, puts it into the URL.
		cyId = getArguments().getString("cyId");
		jsonAnalytic = new CyDetailIntroJsonAnalytic();
		// The request is started before the view exists; the reply comes on the main thread, after
		// the pager has run onCreateView, and is dropped once the page has been left (no view).
		LoadNet();
	}

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mPosition = getArguments().getInt("position");
        View view = inflater.inflate(R.layout.cy_detail_intro, container, false);
        mScrollView = (NotifyingScrollView) view.findViewById(R.id.scrollview);
        // Must follow the assignment of mScrollView, since the listener is attached to that view.
        setScrollViewOnScrollListener();
        initView(view);
        // Runs after initView because the listeners go on the expand views found there.
        initEvent();
        return view;
    }
    
    public void initView(View view){
    	cyIntro = (TextView) view.findViewById(R.id.cy_intro);
    	cyAddress = (TextView) view.findViewById(R.id.cy_address);
    	welfareLinear = (LinearLayout) view.findViewById(R.id.cy_welfare);
    	cultureLinear = (LinearLayout) view.findViewById(R.id.cy_culture);
    	eventsLinear = (LinearLayout) view.findViewById(R.id.cy_events);
    	cyEventText = (TextView) view.findViewById(R.id.cy_events_text);
    	cyIntroExtend = (LinearLayout) view.findViewById(R.id.cy_intro_extend);
    	welfareLinearExtend = (LinearLayout) view.findViewById(R.id.cy_welfare_extend);
    	eventsLinearExtend = (LinearLayout) view.findViewById(R.id.cy_events_extend);
        // Welfare tags are first added to this layout only so their widths can be measured in
        // initHotTab.
        hotTabLinearTest = (RelativeLayout) view.findViewById(R.id.search_hot_tab_test);
    }
    
    public void initEvent(){
    	cyIntroExtend.setOnClickListener(buttonListener);
    	welfareLinearExtend.setOnClickListener(buttonListener);
    	eventsLinearExtend.setOnClickListener(buttonListener);
    }
    
    /**
     * Each expand control removes the clamp on its own section and hides itself; 1000 lines works
     * as no limit. For welfare, the fixed two-row height is replaced by wrap_content.
     */
    private View.OnClickListener buttonListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.cy_intro_extend:
				cyIntro.setMaxLines(1000);
				cyIntroExtend.setVisibility(View.GONE);
				break;
			case R.id.cy_welfare_extend:
				LinearLayout.LayoutParams paramsWelfare = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				welfareLinear.setLayoutParams(paramsWelfare);
				welfareLinearExtend.setVisibility(View.GONE);
				break;
			case R.id.cy_events_extend:
				cyEventText.setMaxLines(1000);
				eventsLinearExtend.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	};
    
    /**
     * With a null map, all three expand controls are hidden and "暂无" is shown in welfare and
     * culture; intro, address and events keep their layout defaults. Otherwise every string key
     * read with toString must be present, or this throws.
     */
    public void showData(Map<String,Object> map){
    	if(map == null){
    		cyIntroExtend.setVisibility(View.GONE);
    		welfareLinearExtend.setVisibility(View.GONE);
    		eventsLinearExtend.setVisibility(View.GONE);
    		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
    		// A 10dp left margin, converted to pixels for the current screen density.
    		params.leftMargin = ScreenDensityTransitionUtil.dipToPx(getActivity(), 10);
    		TextView emptyText = new TextView(getActivity());
    		emptyText.setText("暂无");
    		welfareLinear.setLayoutParams(params);
    		welfareLinear.addView(emptyText);
    		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
    		TextView nullText = new TextView(getActivity());
    		nullText.setText("暂无");
    		cultureLinear.setLayoutParams(params1);
    		cultureLinear.addView(nullText);
    	}else{
    		String temp = map.get("company_des").toString();
        	// Empty intro: the expand control is hidden and the intro text is left as it is.
        	if(temp.length() == 0){
        		cyIntroExtend.setVisibility(View.GONE);
        	}else{
        		cyIntro.setText(temp);
            	if(cyIntro.getLineCount()>3){
            		cyIntro.setMaxLines(3);
            	}else{
            		cyIntroExtend.setVisibility(View.GONE);
            	}
        	}
        	
        	// An empty address shows "暂无" in its place.
        	cyAddress.setText(map.get("company_address").toString().length() == 0 ? "暂无"
        			: map.get("company_address").toString());
        	String welfareStr = map.get("boon").toString();
        	if(welfareStr.length() == 0){
        		welfareLinearExtend.setVisibility(View.GONE);
        		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
        				ViewGroup.LayoutParams.WRAP_CONTENT,
        				ViewGroup.LayoutParams.WRAP_CONTENT);
        		params.leftMargin = ScreenDensityTransitionUtil.dipToPx(getActivity(), 10);
        		TextView emptyText = new TextView(getActivity());
        		emptyText.setText("暂无");
        		welfareLinear.setLayoutParams(params);
        		welfareLinear.addView(emptyText);
        	}else{
        		initHotTab(welfareStr);
				// Runs once, since the listener removes itself first. With more than two rows, the
				// height is set to twice the first row's height plus 45px, e.g. 60px rows give
				// 165px; otherwise there is nothing to expand.
				final ViewTreeObserver vto = welfareLinear
						.getViewTreeObserver();
				vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						welfareLinear.getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);
						if(welfareLinear.getChildCount() > 2){
							final View view = welfareLinear.getChildAt(0);
							ViewTreeObserver vto = view.getViewTreeObserver();
							vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
								
								@Override
								public void onGlobalLayout() {
									view.getViewTreeObserver()
									.removeGlobalOnLayoutListener(this);
									LinearLayout.LayoutParams paramsWelfare = new LinearLayout.LayoutParams(
											ViewGroup.LayoutParams.FILL_PARENT,
											view.getHeight() * 2 + 45);
									welfareLinear.setLayoutParams(paramsWelfare);
								}
							});
						}else {
							welfareLinearExtend.setVisibility(View.GONE);
						}
					}
				});
				
        	}
        	
        	// Expects a list of URL strings. Each picture gets an ImageView tagged with its URL
        	// under R.id.tag_url, and these views feed a ViewPager added to cultureLinear.
        	List<String> imgUrlList = (List<String>) map.get("pictures");
        	if(imgUrlList == null || imgUrlList.size() == 0){
        		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
    					ViewGroup.LayoutParams.WRAP_CONTENT,
    					ViewGroup.LayoutParams.WRAP_CONTENT);
        		TextView nullText = new TextView(getActivity());
        		nullText.setText("暂无");
        		cultureLinear.setLayoutParams(params);
        		cultureLinear.addView(nullText);
        	}else{
        		List<View> cultureList = new ArrayList<View>();
        		for(int i=0; i<imgUrlList.size(); i++){
        			ImageView cultureImg = new ImageView(getActivity());
        			cultureImg.setTag(R.id.tag_url, imgUrlList.get(i));
        			cultureList.add(cultureImg);
        		}
        		ViewPageImageAdapter vpia = new ViewPageImageAdapter(cultureList, appContext, getActivity());
        		ViewPager cultureViewpage = new ViewPager(getActivity());
        		cultureViewpage.setAdapter(vpia);
				cultureLinear.addView(cultureViewpage);
				vpia.reloadViewPageList(cultureList, imgUrlList, null);
        	}
        	String tempEvent = map.get("events").toString(); 
        	// Handled like the intro: empty text hides the control, and more than three lines are
        	// cut to three.
        	if(tempEvent.length() == 0){
        		eventsLinearExtend.setVisibility(View.GONE);
        	}else{
        		cyEventText.setText(tempEvent);
            	if(cyEventText.getLineCount()>3){
            		cyEventText.setMaxLines(3);
            	}else {
            		eventsLinearExtend.setVisibility(View.GONE);
				}
        	}
    	}
    }
    
    private RelativeLayout hotTabLinearTest;
	/**
	 * Tag widths in pixels, appended as each tag's layout callback fires and read back by index,
	 * so entry j matches tag j only when callbacks arrive in tag order.
	 */
	private List hotTabWidthList = new ArrayList();
    
    public void initHotTab(String welfare){
		if(welfare != null && welfare.length() != 0){
			// Split on commas; String.split drops trailing empty entries, but empty entries
			// between commas still become tags.
			String welfareStr[] = welfare.split(",");
			final List tabNames = new ArrayList();
			for(String str : welfareStr){
				tabNames.add(str);
			}
			for(int i=0; i<tabNames.size(); i++){
				final View view = LayoutInflater.from(getActivity()).inflate(
						R.layout.cy_detail_welfare_item,
						null);
				// The index tag lets the callback tell when the last tag has been measured.
				view.setTag(i);
				hotTabLinearTest.addView(view);

				TextView tabNameText = (TextView) view
						.findViewById(R.id.hot_tab_text);
				tabNameText.setText(tabNames.get(i).toString());
				
				ViewTreeObserver vto = view.getViewTreeObserver();
				vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					
					@Override
					public void onGlobalLayout() {
						view.getViewTreeObserver()
						.removeGlobalOnLayoutListener(this);
						hotTabWidthList.add(view.getWidth());
						// once the last tab is measured, distribute the tabs into rows of screen width
						if(Integer.parseInt(view.getTag().toString()) == tabNames.size()-1){
							// Rows are added until every tag is placed; a tag wider than the screen
							// gets a row of its own.
							while(hotTabFlag < tabNames.size()){
								LinearLayout hotTabLinear = createHotTabLinear();
								welfareLinear.addView(hotTabLinear);
								
								for(int j=hotTabFlag; j<tabNames.size(); j++){
									tempHotTabWidth = tempHotTabWidth + Integer.parseInt(hotTabWidthList.get(j).toString());
									// The tag that overflows is not added here; hotTabFlag points
									// at it, so it starts the next row.
									if(tempHotTabWidth>=appContext.screenWidth && hotTabLinear.getChildCount() > 0){
										hotTabFlag = j;
										tempHotTabWidth = 0;
										break;
									}else{
										View view = LayoutInflater.from(getActivity()).inflate(
												R.layout.cy_detail_welfare_item,
												null);
										TextView tabNameText = (TextView) view
												.findViewById(R.id.hot_tab_text);
										tabNameText.setText(tabNames.get(j).toString());
										hotTabLinear.addView(view);
										hotTabFlag = j + 1;
									}
								}
							}
						}
					}
				});
			}
		}
	}
	/**
	 * These counters are fields, so they keep their values between calls; showData running again
	 * starts from the old values.
	 */
	int hotTabFlag = 0;
	int tempHotTabWidth = 0;
	
	/**
	 * A row exactly one screen wide with a 20px top margin; a plain LinearLayout is horizontal, so
	 * tags in a row sit side by side.
	 */
	public LinearLayout createHotTabLinear(){
		LinearLayout hotTabLinear = new LinearLayout(getActivity());
		LinearLayout.LayoutParams hotTabParams = new LinearLayout.LayoutParams(appContext.screenWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
		hotTabParams.setMargins(0, 20, 0, 0);
		hotTabLinear.setLayoutParams(hotTabParams);
		return hotTabLinear;
	}
    
    public void LoadNet(){
		// Uses the company endpoint rather than the detail-info one used by the activity. Errors
		// are ignored, which leaves the page in its layout defaults.
		String url = appContext.HOSTNAME_PORT+"/company-full/company/company-"+cyId+"/token-"+appContext.TOKEN;
		VolleyUtils.getInstance().volleyGetMethod(url, new StringCallBack() {
			
			@Override
			public void getStringData(String str) {
				// No view means the page was left or not yet created, and showData would touch
				// views that are not there.
				if(getView() == null){
					return;
				}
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
}
