/*
 * Builds five scrollable tabs of sent-resume records, one per status, and fills each tab's list
 * from the server one page at a time. instantiateItem inflates a page and wires its list, scroll
 * listener and retry area to loadNet, which builds that tab's request URL from the tab's page
 * counter. On a non-empty response the rows go to the page's list adapter and the counter
 * advances; on null or failure the error area is shown and tapping it requests the same page
 * again. Per-tab loading flags stop a second request for a tab while its last one is unanswered.
 */
package com.oblavan.fesco.adapter;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.oblavan.fesco.R;
import com.oblavan.fesco.app.AppContext;
import com.oblavan.fesco.jsonAnalytic.SendRecordJsonAnalytic;
import com.oblavan.fesco.net.volley.StringCallBack;
import com.oblavan.fesco.net.volley.VolleyUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 投递记录ViewPage和Indicator中的ListView
 */
public class SendRecordViewPageAndBarAdapter extends PagerAdapter {

    //ViewPage的标题,也是Indicator中显示的文字
    private final String[] TITLES = new String[]{"全部", "被查看", "简历通过", "邀请面试", "不合适"};
    //FRAGMENT_COUNT是要显示的Fragment总数
    private final int FRAGMENT_COUNT = TITLES.length;

    private Context context;

    private AppContext appContext;
    //要显示的Fragment
    private List<Fragment> fragmentsList;

    //私有的listList,其中包含5个List用来存储列表数据
    private List<List> listList = new ArrayList<>();

    /**
     * Tab 0's rows; the constructor puts this and the four lists below into listList in tab order,
     * so a tab index picks both its title and its data list.
     */
    private List<Map<String,Object>> allList = new ArrayList<>();

    private List<Map<String,Object>> lookList = new ArrayList<>();

    private List<Map<String,Object>> allowList = new ArrayList<>();

    private List<Map<String,Object>> interviewList = new ArrayList<>();

    private List<Map<String,Object>> noFitList = new ArrayList<>();

    /**
     * Next page to ask for, numbered from 1, one counter per tab (curPage for tab 0 up to curPage4
     * for tab 4); the URL sends the counter minus one, so the server sees page-0 first.
     */
    private int curPage = 1;

    private int curPage1 = 1;

    private int curPage2 = 1;

    private int curPage3 = 1;

    private int curPage4 = 1;

    /**
     * One flag for all pages, written by whichever list last reported onScroll and read when
     * scrolling stops.
     */
    boolean isBottom = false;

    //每页是否正在加载
    private boolean[] isLoading = new boolean[FRAGMENT_COUNT];

    private SendRecordJsonAnalytic sendRecordJsonAnalytic = new SendRecordJsonAnalytic();

    /**
     * Each page view is added here when built.
     */
    private List<View> viewList = new ArrayList<>();

    private ViewPager mViewPager;

    /**
     * The order of the add calls below sets the tab-to-list mapping and must follow TITLES;
     * listList.get(position) depends on it.
     */
    public SendRecordViewPageAndBarAdapter(ViewPager mViewPager,AppContext appContext,Context context) {

        this.context = context;

        this.appContext = appContext;

        this.mViewPager = mViewPager;

        listList.add(allList);

        listList.add(lookList);

        listList.add(allowList);

        listList.add(interviewList);

        listList.add(noFitList);

    }

    @Override
    public int getCount() {
        return FRAGMENT_COUNT;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return o == view;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // position must lie in 0..4, the range getCount allows.
        return TITLES[position];
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {

        // Cleared so a stale bottom state from another page cannot trigger a load as soon as this
        // page is scrolled.
        isBottom = false;

        final int tempPosition = position;

        Log.i("position",""+position+viewList.size());

        View view = LayoutInflater.from(context).inflate(R.layout.message_send_record_viewpage_item,container,false);

        // The adapter is built on this tab's own list from listList, the same list loadNet checks
        // when deciding whether to show the empty-state view.
        final MessageSendRecordListAdapter messageSendRecordListAdapter = new MessageSendRecordListAdapter(listList.get(position),context,appContext);

        ListView listView = (ListView) view.findViewById(R.id.listView);

        listView.setDividerHeight(0);

        listView.setVerticalScrollBarEnabled(false);

        //设置ListView的惯性摩擦力
        listView.setFriction(ViewConfiguration.getScrollFriction() * 6);

        final LinearLayout netErrorLinear = (LinearLayout) view.findViewById(R.id.net_error_linear);

        final LinearLayout noDataLinear = (LinearLayout) view.findViewById(R.id.no_data);

        listView.setAdapter(messageSendRecordListAdapter);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // Loading happens only when scrolling stops with the last row visible and this
                // page's last request has answered; loadNet runs once per stop, not on every
                // onScroll call.
                if (isBottom && !isLoading[tempPosition] && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {

                    loadNet(tempPosition, messageSendRecordListAdapter, netErrorLinear, noDataLinear);

                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // True when the last row is on screen; an empty list also counts, since 0 + 0
                // equals 0.
                isBottom = ((firstVisibleItem + visibleItemCount) == totalItemCount);

            }

        });

        this.appContext.setListViewDividerAndSelector(listView);

        // The retry handler reads the tab index back from this tag.
        netErrorLinear.setTag(position);

        view.setTag(position);

        this.viewList.add(view);

        // First load for the page; the counters live in the adapter, so a page rebuilt after
        // destroyItem asks for the page after the last one it received, not page-0.
        loadNet(position, messageSendRecordListAdapter, netErrorLinear, noDataLinear);

        netErrorLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Hidden at once so the error view is not shown while the retry request is
                // pending.
                netErrorLinear.setVisibility(View.GONE);

                loadNet(Integer.parseInt(v.getTag().toString()), messageSendRecordListAdapter, netErrorLinear, noDataLinear);

            }
        });

        // ViewGroup.addView throws IllegalStateException when the child already has a parent, so
        // the fallback detaches it and adds it again.
        try {
            container.addView(view);
        }catch (Exception e){

            ((ViewGroup) view.getParent()).removeView(view);

            container.addView(view);

        }

        return view;
    }

    @Override
    public int getItemPosition(Object object) {

        // PagerAdapter's default reports POSITION_UNCHANGED, so a data change never makes the
        // pager drop pages it has built.
        return super.getItemPosition(object);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        // Only the view is removed; its list data and the tab's page counter stay in the adapter.
        container.removeView((View) object);

    }

    /**
     * flag is the tab index 0..4, which also indexes isLoading.
     */
    private void loadNet(final int flag,final MessageSendRecordListAdapter adapter,
                         final LinearLayout netErrorLinear,final LinearLayout noDataLinear){

        // flag is always a page position in 0..4, so one switch case always replaces this empty
        // URL.
        String url = "";

        int tempCurPage = 0;

        String token = AppContext.TOKEN;

        switch (flag){

            case 0:

                // Example: with curPage at 3, two pages have arrived, so this requests page-2 with
                // 10 rows.
                tempCurPage = curPage - 1;

                url = AppContext.HOSTNAME_PORT+"/message/resume-allstatus/page-"+tempCurPage+"/num-10/token-"+token;

                break;

            case 1:

                tempCurPage = curPage1 - 1;

                url = AppContext.HOSTNAME_PORT+"/message/resume-viewed/page-"+tempCurPage+"/num-10/token-"+token;

                break;

            case 2:

                tempCurPage = curPage2 - 1;

                url = AppContext.HOSTNAME_PORT+"/message/resume-communicated/page-"+tempCurPage+"/num-10/token-"+token;

                break;

            case 3:

                tempCurPage = curPage3 - 1;

                url = AppContext.HOSTNAME_PORT+"/message/resume-passed/page-"+tempCurPage+"/num-10/token-"+token;

                break;

            case 4:

                tempCurPage = curPage4 - 1;

                url = AppContext.HOSTNAME_PORT+"/message/resume-improper/page-"+tempCurPage+"/num-10/token-"+token;

                break;

        }

        // Set before the request; each callback clears it, so a later scroll stop or retry can
        // load again.
        isLoading[flag] = true;

        /**
         * 请求网络获取数据
         */
        VolleyUtils.getInstance().volleyGetMethod(url, new StringCallBack() {
            @Override
            public void getStringData(String result) {

                isLoading[flag] = false;

                List<Map<String,Object>> list = sendRecordJsonAnalytic.getList(result);
                if(list == null) {//如果list为null，说明出现了网络异常（连接失败，没有网络，解析失败等等）
                    netErrorLinear.setVisibility(View.VISIBLE);//显示“网络异常”的提示
                    return;
                }

                // The counter is left unchanged here, so scrolling to the bottom again asks for
                // the same page.
                if(list.size() == 0){//list.size() == 0表示没有更多数据了

                    // The empty-state view shows only when the tab has no rows at all; an empty
                    // later page keeps the rows already shown.
                    if (listList.get(flag).size() == 0) {
                        noDataLinear.setVisibility(View.VISIBLE);//显示“没有数据”的提示
                    }

                    return;
                }

                adapter.reloadListView(list);//刷新列表数据

                netErrorLinear.setVisibility(View.GONE);//隐藏“网络异常”的提示

                noDataLinear.setVisibility(View.GONE);//隐藏“没有数据”的提示

                // Advanced only after rows arrive, so a failed or empty response leaves the next
                // request at the same page.
                switch (flag){

                    case 0:

                        curPage++;

                        break;

                    case 1:

                        curPage1++;

                        break;

                    case 2:

                        curPage2++;

                        break;

                    case 3:

                        curPage3++;

                        break;

                    case 4:

                        curPage4++;

                        break;
                }

            }

            @Override
            public void errorMsg(String str) {
                // The counter is unchanged, so a retry from the error view asks for the same page.
                isLoading[flag] = false;
                netErrorLinear.setVisibility(View.VISIBLE);//显示“网络异常”的提示
            }

            @Override
            public void getBitmapData(Bitmap bp) {

            }
        });

    }

}
