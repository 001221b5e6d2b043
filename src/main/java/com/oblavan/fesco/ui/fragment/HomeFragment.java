/*
 * Builds the home tab. It shows a list of job entries fetched page by page from the server. Above
 * the rows sits a header with an image banner, two indicator dots and three shortcut tabs, and
 * above the list is a search bar whose colours change as the list scrolls. onCreateView runs
 * initView, initListViewHead, initEvent and initData in that order, because each step uses views
 * found by the one before and the header must be added before the adapter is set. The scroll
 * listener and LoadNetWorkData share paging state through curPage, isBottom and isLoading, while
 * the scroll offset h drives the search bar colours, and a scanned QR code comes back through
 * onActivityResult to open a job or company page.
 */
package com.oblavan.fesco.ui.fragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.oblavan.fesco.R;
import com.oblavan.fesco.adapter.BannerAdapter;
import com.oblavan.fesco.adapter.HomeFragListAdapter;
import com.oblavan.fesco.app.AppContext;
import com.oblavan.fesco.common.PullToRefreshLV;
import com.oblavan.fesco.common.RadiusLinear;
import com.oblavan.fesco.common.banner.ViewPageImage;
import com.oblavan.fesco.common.zxing.MipcaActivityCapture;
import com.oblavan.fesco.jsonAnalytic.JobPositionAnalytic;
import com.oblavan.fesco.net.volley.StringCallBack;
import com.oblavan.fesco.net.volley.VolleyUtils;
import com.oblavan.fesco.ui.ApAuCameraActivity;
import com.oblavan.fesco.ui.JobDetailActivity;
import com.oblavan.fesco.ui.LoginActivity;
import com.oblavan.fesco.ui.MagnateCompanyActivity;
import com.oblavan.fesco.ui.SearchActivity;
import com.oblavan.fesco.ui.companyDetail.CompanyDetailActivity;
import com.oblavan.fesco.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 首页
 */
public class HomeFragment extends Fragment {
    /**
     * Root inflated from home_frag; onCreateView returns it, and every view outside the list
     * header is found in it.
     */
    private View view;
    private PullToRefreshListView mPullListView;
    private PullToRefreshLV pullToRefreshLV;
    private ListView listView;
    private HomeFragListAdapter homeListAdapter;
    private AppContext appContext;
    private LinearLayout loginHintText;
    /**
     * One-based page counter; LoadNetWorkData requests page curPage-1 and increments it only after
     * a non-null parse, so a failed request asks for the same page again.
     */
    private int curPage=1;
    private RelativeLayout banner_verpage;
    private LinearLayout bannerDLinear,errorLinear;
    private ImageView bannerD_one,bannerD_two;
    private ImageView qrCodeImage,searchImage;
    private LinearLayout qrCodeLinear,searchLinearBar;
    private RelativeLayout bannerRel,homeListRel;
    private RelativeLayout headTabOne,headTabTwo,headTabThree;
    private TextView errorButton;
    private TextView searchText;
    /**
     * Backing list handed to HomeFragListAdapter; errorMsg checks its size to decide whether the
     * error panel appears.
     */
    private List<Map<String,Object>> homeFragList = new ArrayList<>();
    private int midValue;
    /**
     * Response parser, created lazily in initData and reused for every page.
     */
    private JobPositionAnalytic jobPositionAnalytic;
    private RadiusLinear searchLinear;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application object is cast to AppContext, which supplies the screen height, login
        // state, host, token and the activity_in call used after every navigation.
        appContext = (AppContext) (getActivity().getApplication());
        pullToRefreshLV = new PullToRefreshLV(getActivity(),appContext);
        midValue = 10;
    }
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initView(inflater,container);
        initListViewHead();
        initEvent();
        initData();
        return view;
    }
    /**
     * Runs first, since the header, the listeners and the adapter all use the views found here,
     * listView above all.
     */
    private void initView(LayoutInflater inflater, ViewGroup container) {
        view = inflater.inflate(R.layout.home_frag,container,false);
        errorLinear = (LinearLayout) view.findViewById(R.id.net_error_linear);
        errorButton = (TextView) view.findViewById(R.id.net_error_button);
        homeListRel = (RelativeLayout) view.findViewById(R.id.home_frag_list);
        searchLinearBar = (LinearLayout) view.findViewById(R.id.home_frag_search_linear);
        searchLinear = (RadiusLinear) view.findViewById(R.id.home_frag_search);
        searchImage = (ImageView) view.findViewById(R.id.home_frag_search_image);
        searchText = (TextView) view.findViewById(R.id.home_frag_search_text);
        loginHintText = (LinearLayout) view.findViewById(R.id.home_frag_login_hint);
        listView = (ListView) view.findViewById(R.id.layout_listview);
        //设置item间隔高度
        listView.setDividerHeight(0);
        qrCodeLinear = (LinearLayout) view.findViewById(R.id.qr_code_linear);
        qrCodeImage = (ImageView) view.findViewById(R.id.qr_code_image);
    }
    //banner
    public void initListViewHead(){
        // Inflated without a parent because addHeaderView attaches it later, making it list
        // position 0 so it scrolls away with the rows.
        View headView = LayoutInflater.from(getActivity()).inflate(R.layout.home_frag_head,null);
        bannerRel = (RelativeLayout) headView.findViewById(R.id.banner);
        banner_verpage = (RelativeLayout) headView.findViewById(R.id.banner_verpage);
        bannerDLinear = (LinearLayout) headView.findViewById(R.id.banner_d);
        bannerD_one = (ImageView) headView.findViewById(R.id.bannner_d_one);
        bannerD_two = (ImageView) headView.findViewById(R.id.bannner_d_two);
        //three tabs
        headTabOne = (RelativeLayout) headView.findViewById(R.id.hf_head_tab_one);
        headTabTwo = (RelativeLayout) headView.findViewById(R.id.hf_head_tab_two);
        headTabThree = (RelativeLayout) headView.findViewById(R.id.hf_head_tab_three);
        // Four pages alternate the two banner drawables, and bannerImageIdList mirrors that order
        // with "0" and "1" so each page has a matching id.
        List<View> bannerImageViewList = new ArrayList<>();
        ImageView iv1 = new ImageView(getActivity());
        ImageView iv2 = new ImageView(getActivity());
        ImageView iv3 = new ImageView(getActivity());
        ImageView iv4 = new ImageView(getActivity());
        iv1.setScaleType(ImageView.ScaleType.FIT_XY);
        iv2.setScaleType(ImageView.ScaleType.FIT_XY);
        iv3.setScaleType(ImageView.ScaleType.FIT_XY);
        iv4.setScaleType(ImageView.ScaleType.FIT_XY);
        iv1.setImageResource(R.drawable.banner3);
        iv2.setImageResource(R.drawable.banner4);
        iv3.setImageResource(R.drawable.banner3);
        iv4.setImageResource(R.drawable.banner4);
        bannerImageViewList.add(iv1);
        bannerImageViewList.add(iv2);
        bannerImageViewList.add(iv3);
        bannerImageViewList.add(iv4);
        List bannerImageIdList = new ArrayList<String>();
        bannerImageIdList.add("0");
        bannerImageIdList.add("1");
        bannerImageIdList.add("0");
        bannerImageIdList.add("1");
        // The adapter reports page changes through BannerInter, which moves the indicator dot.
        BannerAdapter bannerAdapter = new BannerAdapter(bannerImageViewList, appContext, getActivity(),new BannerInter() {
            @Override
            public void bannerInter(int n) {
                changeBannerD(n);
            }
        });
        //set banner height
        ViewGroup.LayoutParams linearParams =bannerRel.getLayoutParams();
        linearParams.height = (int) Math.ceil(appContext.screenHeight/3) ;
        ViewPageImage vp = new ViewPageImage(getActivity(),bannerAdapter);
        int height = (int) Math.ceil(appContext.screenHeight/3);
        AbsListView.LayoutParams vpLp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,height);
        vp.setLayoutParams(vpLp);
        vp.setAdapter(bannerAdapter);
        vp.setCurrentItem(600);
        bannerAdapter.reloadViewPageList2(bannerImageIdList);
        banner_verpage.addView(vp);
        // Highlights the first dot before any page-change callback arrives.
        changeBannerD(0);
        // Added before initData calls setAdapter, because on older Android versions adding a
        // header after setAdapter throws.
        listView.addHeaderView(headView);
    }
    /**
     * Callback from BannerAdapter into this fragment, carrying the page value that changeBannerD
     * uses.
     */
    public interface BannerInter{
        void bannerInter(int n);
    }
    /**
     * Resets both dots to ddd, then marks one with dd: position 0 lights the first dot, and any
     * other value, negatives included, lights the second.
     */
    public void changeBannerD(int position){
        bannerD_one.setImageResource(R.drawable.ddd);
        bannerD_two.setImageResource(R.drawable.ddd);
        if(position == 0){
            bannerD_one.setImageResource(R.drawable.dd);
        }else {
            bannerD_two.setImageResource(R.drawable.dd);
        }
    }
    /**
     * All seven clickable views share one listener that dispatches on view id.
     */
    private void initEvent() {
        searchLinear.setOnClickListener(onClickListener);
        loginHintText.setOnClickListener(onClickListener);
        qrCodeLinear.setOnClickListener(onClickListener);
        headTabOne.setOnClickListener(onClickListener);
        headTabTwo.setOnClickListener(onClickListener);
        headTabThree.setOnClickListener(onClickListener);
        errorButton.setOnClickListener(onClickListener);
    }

    /**
     * Each navigation branch starts an activity and then calls appContext.activity_in with the
     * host activity. The two search tabs pass a "flag" extra of "0" or "1" to the same
     * SearchActivity that the search bar opens without one, and the error button reloads instead
     * of navigating.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent i = null;
            switch (view.getId()){
                case R.id.home_frag_search:
                    i = new Intent(getActivity(), SearchActivity.class);
                    startActivity(i);
                    appContext.activity_in(getActivity());
                    break;
                case R.id.qr_code_linear:
                    // Without camera permission the user is sent to the permission activity rather
                    // than the scanner; it hands the scan result on to request code 0.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && getActivity().checkSelfPermission(Manifest.permission.CAMERA)
                            != PackageManager.PERMISSION_GRANTED){
                        i = new Intent(getActivity(),ApAuCameraActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivityForResult(i,0);
                        appContext.activity_in(getActivity());
                    }else {
                        i = new Intent(getActivity(),MipcaActivityCapture.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivityForResult(i,0);
                        appContext.activity_in(getActivity());
                    }

                    break;
                case R.id.home_frag_login_hint:
                    i = new Intent(getActivity(),LoginActivity.class);
                    startActivity(i);
                    appContext.activity_in(getActivity());
                    break;
                case R.id.hf_head_tab_two:
                    i = new Intent(getActivity(), SearchActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("flag","0");
                    i.putExtras(bundle);
                    startActivity(i);
                    appContext.activity_in(getActivity());
                    break;
                case R.id.hf_head_tab_three:
                    i = new Intent(getActivity(), SearchActivity.class);
                    Bundle bundle2 = new Bundle();
                    bundle2.putString("flag","1");
                    i.putExtras(bundle2);
                    startActivity(i);
                    appContext.activity_in(getActivity());
                    break;
                case R.id.hf_head_tab_one:
                    i = new Intent(getActivity(),MagnateCompanyActivity.class);
                    startActivity(i);
                    appContext.activity_in(getActivity());
                    break;
                case R.id.net_error_button:
                    // Retries with flag 0 using the current curPage, which is still 1 if no page
                    // has loaded yet.
                    LoadNetWorkData(0);
                    break;
            }
        }
    };
    /**
     * Set in onScroll when the last visible row is the last row of the list, and read when
     * scrolling stops.
     */
    private boolean isBottom = false;
    /**
     * Set before every request and cleared in both callbacks, so scroll-triggered loads wait for
     * the pending one.
     */
    private boolean isLoading = false;//判断是否正在加载
    /**
     * @param requestCode 请求码，即调用startActivityForResult()传递过去的值
     * @param resultCode 结果码
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("camera",requestCode+"");
        // Only request code 0 is handled; both the permission activity and the scanner are started
        // with it.
        switch (requestCode){
            case 0:
                if (resultCode == getActivity().RESULT_OK) {
                    // The scanned text arrives under the "result" extra, and StringUtils.getKey
                    // turns it into a comma-separated key and value. For example, "job_id,42"
                    // opens JobDetailActivity with id "42" and "homepage,7" opens
                    // CompanyDetailActivity with cyId "7"; any other key does nothing.
                    String result = data.getExtras().getString("result");
                    Log.i("camera",result+"");
                  String  keyValueText = StringUtils.getKey(result);
                    // A null or empty key only shows a toast asking the user to check the QR code.
                    if(keyValueText == null || keyValueText.length() == 0){
                        Toast.makeText(getActivity(),"请检查二维码", Toast.LENGTH_SHORT).show();
                    }else {
                        String[] keyValue = keyValueText.split(",");
                        if(keyValue[0].equals("job_id")){
                          Intent  i = new Intent(getActivity(), JobDetailActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("id",keyValue[1]);
                            i.putExtras(bundle);
                            startActivity(i);
                        }else if(keyValue[0].equals("homepage")){
                            Intent  i = new Intent(getActivity(), CompanyDetailActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("cyId",keyValue[1]);
                            i.putExtras(bundle);
                            startActivity(i);
                        }
                    }
                }
                break;
        }

    }
    private void initData() {
        // The login hint is only made visible here and nothing in this class hides it, so a login
        // shows up only in a newly created view.
        if(!appContext.isLogin()){
            loginHintText.setVisibility(View.VISIBLE);
        }
       if(jobPositionAnalytic == null){
           jobPositionAnalytic = new JobPositionAnalytic();
       }
       // The adapter is set after addHeaderView, so positions in the scroll callback count the
       // header as item 0.
       homeListAdapter = new HomeFragListAdapter(homeFragList,getActivity(),appContext);
       listView.setAdapter(homeListAdapter);
        listView.setDividerHeight(0);
        listView.setVerticalScrollBarEnabled(false);
        // Six times the default friction makes flings stop sooner.
        listView.setFriction(ViewConfiguration.getScrollFriction() * 6);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The next page loads only when scrolling stops while the last item is visible and
                // no request is pending.
                if (isBottom && !isLoading && scrollState == SCROLL_STATE_IDLE) {
                    LoadNetWorkData(1);
                }
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // With 10 rows plus the header, totalItemCount is 11, so isBottom becomes true
                // once firstVisibleItem + visibleItemCount reaches 11.
                isBottom = (firstVisibleItem+visibleItemCount == totalItemCount)? true : false;
                mCurrentfirstVisibleItem = firstVisibleItem;
                // The record and colour updates run only when a child exists, so a pass with no
                // laid-out rows changes nothing.
                View firstView = view.getChildAt(0);
                if (null != firstView) {
                    // Stores the first visible row's height and top under its position; recordSp
                    // feeds getScrollY, while the colours below use getScrollY2.
                    ItemRecod itemRecord = (ItemRecod) recordSp.get(firstVisibleItem);
                    if (null == itemRecord) {
                        itemRecord = new ItemRecod();
                    }
                    itemRecord.height = firstView.getHeight();
                    itemRecord.top = firstView.getTop();
                    recordSp.append(firstVisibleItem, itemRecord);
                    // h is the estimated scroll offset, and it also serves as the alpha of both
                    // bar colours.
                    h = getScrollY2();
                    setListStats(h);
                    searchLinear.setBackgroundResource(R.drawable.bg_radius_nocolor2);
                    // Past 10 pixels the bar takes its scrolled look: backgrounds tinted with
                    // alpha h, the second icon set and white text. At 10 or less the tint is
                    // recomputed from the small h, and the first icon set returns with grey text.
                    if(h > 10){
                        getAlphaLinearBarColor();
                       getAlphaLinearColor();
                        searchImage.setImageResource(R.drawable.sousuo2);
                        qrCodeImage.setImageResource(R.drawable.sys);
                        searchText.setTextColor(getResources().getColor(R.color.white));
                    }else {
                        alphaLinear = 0;
                        getAlphaLinearColor();
                        getAlphaLinearBarColor();
                        searchImage.setImageResource(R.drawable.sousou);
                        qrCodeImage.setImageResource(R.drawable.sys_1);
                        searchText.setTextColor(getResources().getColor(R.color.grey_999999));
                    }
                }
            }
        });
        // Resets paging so the first request asks for page-0 with flag 0.
        curPage = 1;
        LoadNetWorkData(0);
    }
    /**
     * Bar background is 32,171,255 with alpha h, applied only while h is under 255 so the alpha
     * stays in range. For example, h = 128 gives a roughly half-transparent bar, and once h passes
     * 254 the last applied colour stays.
     */
    private void getAlphaLinearBarColor(){
        int color = Color.argb(h,32,171,255);
        if(h<255){
            searchLinearBar.setBackgroundColor(color);
        }
    }
    /**
     * Same rule for the search box, using 0,151,232 through RadiusLinear.setChangeColor.
     */
    private void getAlphaLinearColor(){
        int color = Color.argb(h,0,151,232);
        if(h<255){
            searchLinear.setChangeColor(color);
        }
    }
    private int alphaLinear = 0;
    private int alphaLinearBar = 0;
    private int flagPosition = 0;
    int h = 0;
    private int mCurrentfirstVisibleItem;//第一个可见条目的位置

    /**
     * Offset from the previous setListStats call, compared with the new one to tell the scroll
     * direction.
     */
    private int lastListY = 0;
    /**
     *  ture 下
     *  false 上
     */
    private boolean isListDown = true;

    /**
     * 监听listview滑动方向
     *
     * @param listY
     */
    private void setListStats(int listY) {
        // isListDown becomes false when the offset shrank since the last call, and true when it
        // grew or stayed the same: 0 then 40 gives true, 40 then 20 gives false.
        if (lastListY > listY) {
            isListDown = false;
        } else {
            isListDown = true;
        }
        lastListY = listY;
    }

    /**
     * 数据存储
     */
    private SparseArray recordSp = new SparseArray(0);
    class ItemRecod {
        int height = 0;
        int top = 0;
    }

    /**
     * 得到这个listView 滑动的距离
     */
    private int getScrollY() {
        // Sums the stored heights of positions before the first visible one and subtracts that
        // row's top; rows of 200 and 300 above with top -50 give 550. It needs a record for every
        // earlier position, which exists only if each one was once first visible.
        int height = 0;
        for (int i = 0; i < mCurrentfirstVisibleItem; i++) {
            ItemRecod itemRecod = (ItemRecod) recordSp.get(i);
                height += itemRecod.height;
        }
        ItemRecod itemRecod = (ItemRecod) recordSp.get(mCurrentfirstVisibleItem);
        if (null == itemRecod) {
            itemRecod = new ItemRecod();
        }
        return height - itemRecod.top;
    }
    public int getScrollY2(){
        // Estimates the offset as the first child's hidden part plus its height times its
        // position, treating earlier rows as the same height. Position 2, height 300 and top -50
        // give 650; with no children it returns 0.
        View c = listView.getChildAt(0);
        int flag = 0;
        if (c != null){
            int firstVisiblePosition = listView.getFirstVisiblePosition();
            int top = c.getTop();

            return -top + firstVisiblePosition * c.getHeight() ;
        }
        return flag;
    }

    private int selectPic = 0;
    private boolean aa = true;
    //加载数据
    public void LoadNetWorkData(final int flag){
        // Server pages are zero-based: curPage 1 requests page-0, always with 10 items and the
        // session token in the path.
        String url = appContext.HOSTNAME_PORT+"/home/page-"+(curPage-1)+"/num-"+10+"/token-"+appContext.TOKEN;
        // Set before the request so the scroll listener starts no second load while this one is
        // pending.
        isLoading = true;
        VolleyUtils.getInstance().volleyGetMethod(url, new StringCallBack() {
            @Override
            public void getStringData(String stringData) {
                isLoading = false;
                // The error panel is hidden on any response, even when parsing yields null.
                errorLinear.setVisibility(View.GONE);
                List<Map<String,Object>> rList = jobPositionAnalytic.getList(stringData);
                // A null parse leaves curPage unchanged. Otherwise flag goes to the adapter: 0
                // from the first load and the retry button, 1 from the scroll listener.
                if(rList != null){
                    curPage++;
                    homeListAdapter.reloadListView(flag,rList);
                }
            }
            @Override
            public void errorMsg(String errorMsg) {
                isLoading = false;
                // The error panel appears only while homeFragList is empty.
                if(homeFragList.size() == 0){
                    errorLinear.setVisibility(View.VISIBLE);
                }
            }
            @Override
            public void getBitmapData(Bitmap bitmap) {
            }
        });
    }
}
