/*
 * Shows two pages of speed-job postings, full-time and part-time/intern, each in its own ListView.
 * The two lists sit side by side in a container twice the screen width, with two tabs and an
 * animated underline to switch between them. onCreateView inflates the layout, wires the tab and
 * error clicks, builds both lists and adapters, requests the first page of each and highlights the
 * first tab. Each list has its own page counter, bottom flag and loading flag, and LoadNet picks
 * between them by listType 0 or 1. Stopping a scroll at the bottom of a list loads its next page.
 * Becoming visible shows the tip panel and reloads both lists from page 1.
 */
package com.oblavan.fesco.ui.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblavan.fesco.R;
import com.oblavan.fesco.adapter.FastFragListAdapter;
import com.oblavan.fesco.app.AppContext;
import com.oblavan.fesco.jsonAnalytic.FastJobPositionAnalytic;
import com.oblavan.fesco.net.volley.StringCallBack;
import com.oblavan.fesco.net.volley.VolleyUtils;
import com.oblavan.fesco.util.ScreenDensityTransitionUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FastJobFragment extends Fragment {

    private View view;
    private LinearLayout.LayoutParams listViewParams;
    private ListView listView, listView1;
    private List<TextView> tabList;
    private TextView firstTab, secondTab, errorButton;
    private LinearLayout containerLinear;
    private LinearLayout underline, errorLinear;
    private LinearLayout tipLinear;
    private FastFragListAdapter fastListAdapter,fastListAdapter1;
    private RelativeLayout tabTestRelative;
    /**
     * Both counters are one-based: LoadNet sends the value minus one and increments it after each
     * non-null parsed response.
     */
    private int curPage = 1,curPage1=1;
    private FastJobPositionAnalytic fastJobPositionAnalytic;
    private List<Map<String, Object>> fastFragList = new ArrayList<Map<String, Object>>();
    private List<Map<String, Object>> fastFragList1 = new ArrayList<Map<String, Object>>();
    private Animation animationInLeft, animationOutLeft, animationInRight;
    private Animation animationOutRight, animationRight, animationLeft;
    private AppContext appContext;
    /**
     * Set on every scroll event. For example, first visible row 5 plus 5 visible rows equals 10
     * total rows, which counts as the bottom. Read when scrolling stops.
     */
    private boolean isBottom = false,isBottom1=false;
    /**
     * Each flag is raised when a request for its list is sent and cleared in both the success and
     * error callbacks, so scrolling doesn't send a second request while one is pending.
     */
    private boolean isLoading = false,isLoading1=false;//判断是否正在加载
    /**
     * Index of the selected tab, matching the tags 0 and 1 set in initTab. It is reset in
     * onCreateView because initTab selects the first tab again.
     */
    private int tempFlag = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = (AppContext) getActivity().getApplication();
        listViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The call order matters: initView finds the views that initEvent, initData and initTab
        // use, and initData creates listView1, which the tab listener moves.
        tempFlag = 0;
        initView(inflater, container);
        initEvent();
        initData();
        initTab();

        return view;
    }

    private void initView(LayoutInflater inflater, ViewGroup container) {
        view = inflater.inflate(R.layout.fast_job_frag, container, false);
        errorLinear = (LinearLayout) view.findViewById(R.id.net_error_linear);
        errorButton = (TextView) view.findViewById(R.id.net_error_button);
        containerLinear = (LinearLayout) view.findViewById(R.id.container);
        firstTab = (TextView) view.findViewById(R.id.tab_first);
        secondTab = (TextView) view.findViewById(R.id.tab_second);
        underline = (LinearLayout) view.findViewById(R.id.tab_underline);
        tipLinear = (LinearLayout) view.findViewById(R.id.tip_linear);
        tabTestRelative = (RelativeLayout) view.findViewById(R.id.tab_test);
    }

    private void initEvent() {
        firstTab.setOnClickListener(buttonListener);
        secondTab.setOnClickListener(buttonListener);
        errorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retries both lists with flag 0 at their current page counters.
                LoadNet(0,0);
                LoadNet(0,1);
            }
        });
        tipLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setVisibility(View.GONE);
            }
        });
    }

    private View.OnClickListener buttonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag set in initTab gives the tab's index. Tapping the tab that is already
            // selected does nothing.
            int flag = (int) v.getTag();
            if (flag != tempFlag) {
                tempFlag = flag;
                changeTab(flag);

                switch (v.getId()) {
                    case R.id.tab_first:
                        // initAn must run first, because the animation fields stay null until it
                        // is called. This branch brings the full-time list back and moves the
                        // underline left. setFillAfter keeps the underline where its animation
                        // ends.
                        initAn();
                        listView1.setVisibility(View.GONE);
                        listView1.setAnimation(animationOutRight);
                        listView.startAnimation(animationInRight);
                        listView.setVisibility(View.VISIBLE);

                        underline.startAnimation(animationLeft);
                        animationLeft.setFillAfter(true);
                        break;
                    case R.id.tab_second:
                        initAn();
                        listView1.setVisibility(View.VISIBLE);
                        listView1.setAnimation(animationInLeft);
                        listView.setAnimation(animationOutLeft);
                        listView.setVisibility(View.GONE);
                        listView.startAnimation(animationOutLeft);
                        // The second tab shows the part-time/intern list and moves the underline
                        // right, holding it there with setFillAfter.
                        underline.startAnimation(animationRight);
                        animationRight.setFillAfter(true);
                        break;
                }
            }

        }
    };

    private void initAn() {
        animationInLeft = AnimationUtils.loadAnimation(getActivity(), R.anim.alpha_tran_in_left);
        animationOutLeft = AnimationUtils.loadAnimation(getActivity(), R.anim.alpha_tran_out_left);
        animationInRight = AnimationUtils.loadAnimation(getActivity(), R.anim.alpha_tran_in_right);
        animationOutRight = AnimationUtils.loadAnimation(getActivity(), R.anim.alpha_tran_out_right);
        animationRight = AnimationUtils.loadAnimation(getActivity(), R.anim.tran_right);
        animationLeft = AnimationUtils.loadAnimation(getActivity(), R.anim.tran_left);
    }

    private void initData() {
        // The parser is created only once, even when the view is rebuilt.
        if (fastJobPositionAnalytic == null) {
            fastJobPositionAnalytic = new FastJobPositionAnalytic();
        }

        listView = new ListView(getActivity());
        listView.setDividerHeight(0);
        listView.setVerticalScrollBarEnabled(false);
        // Six times the platform's default scroll friction makes flings stop sooner.
        listView.setFriction(ViewConfiguration.getScrollFriction() * 6);
        listView1 = new ListView(getActivity());
        listView1.setDividerHeight(0);
        listView1.setVerticalScrollBarEnabled(false);
        listView1.setFriction(ViewConfiguration.getScrollFriction() * 6);
        listView.setLayoutParams(listViewParams);
        listView1.setLayoutParams(listViewParams);
        // Two screen widths, for example 2160 px on a 1080 px screen, so both lists fit side by
        // side.
        LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(appContext.screenWidth * 2, LinearLayout.LayoutParams.MATCH_PARENT);
        containerLinear.setLayoutParams(containerParams);
        containerLinear.addView(listView);
        containerLinear.addView(listView1);

        // errorMsg checks these two backing lists to decide whether the error panel is shown.
        fastListAdapter = new FastFragListAdapter(fastFragList, getActivity(), appContext, tabTestRelative);

        fastListAdapter1 = new FastFragListAdapter(fastFragList1, getActivity(), appContext, tabTestRelative);
        listView.setAdapter(fastListAdapter);
        listView1.setAdapter(fastListAdapter1);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // A scroll state of 0 is SCROLL_STATE_IDLE. The next page loads only when
                // scrolling stops at the bottom, not on every scroll event at the bottom, and
                // not while this list's request is pending.
                if (isBottom && !isLoading && scrollState == SCROLL_STATE_IDLE) {
                    LoadNet(1,0);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // 判断滚动到底部
                isBottom = (firstVisibleItem + visibleItemCount == totalItemCount);
            }
        });
        listView1.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Same rule as the first list, using the second list's own flags.
                if (isBottom1 && !isLoading1 && scrollState == SCROLL_STATE_IDLE) {
                    LoadNet(1,1);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // 判断滚动到底部
                isBottom1 = (firstVisibleItem + visibleItemCount == totalItemCount);
            }
        });
        // Reset before the first requests so both lists start at page "0".
        curPage = 1;
        curPage1 = 1;
        LoadNet(0,0);
        LoadNet(0,1);
    }

    private void initTab() {
        firstTab.setTag(0);
        secondTab.setTag(1);
        ViewGroup.LayoutParams layoutParams = underline.getLayoutParams();
        // The underline is half of what remains after 80 dip is taken from the screen width. For
        // example, if dipToPx gives 160 px on a 1080 px screen, the width is (1080 - 160) / 2 =
        // 460 px.
        layoutParams.width = (appContext.screenWidth - ScreenDensityTransitionUtil.dipToPx(getActivity(), 80)) / 2;
        tabList = new ArrayList();
        tabList.add(firstTab);
        tabList.add(secondTab);
        changeTab(0);
    }

    /**
     * Enables and greys every tab, then darkens the one at number. number must be 0 or 1, the
     * indexes of tabList.
     */
    private void changeTab(int number) {
        for (int i = 0; i < tabList.size(); i++) {
            tabList.get(i).setEnabled(true);
            tabList.get(i).setTextColor(getResources().getColor(R.color.grey_999999));
        }
        tabList.get(number).setTextColor(getResources().getColor(R.color.black_333333));
    }

    /**
     * flag is passed unchanged to the chosen adapter's reloadListView. listType selects the page
     * counter, loading flag, job type and adapter. For example, listType 1 with curPage1 at 3
     * sends page "2" with the part-time/intern type.
     */
    public void LoadNet(final int flag,final int listType) {
        String url = appContext.HOSTNAME_PORT + "/speed-job";

        HashMap<String, String> map = new HashMap<>();
        map.put("token", appContext.TOKEN);
        map.put("num", 10 + "");
        if (listType == 0) {
            isLoading = true;
            map.put("job_type", "fulltime");
            map.put("page", "" + (curPage - 1));
        } else {
            isLoading1 = true;
            // Both job types go in one string value.
            map.put("job_type", "['parttime','intern']");
            map.put("page", "" + (curPage1 - 1));
        }
        VolleyUtils.getInstance().volleyPostMethod(url, map, new StringCallBack() {
            @Override
            public void getStringData(String str) {
                if (listType == 0) isLoading = false; else isLoading1 = false;
                // Any successful response hides the error panel.
                errorLinear.setVisibility(View.GONE);
                List<Map<String, Object>> list = fastJobPositionAnalytic.getList(str);
                // A null parse leaves the counter and adapter untouched. A non-null list, even an
                // empty one, advances the page and reloads the adapter.
                if (list != null) {
                    if(listType==0){
                        curPage++;
                        fastListAdapter.reloadListView(flag, list);
                    }else{
                        curPage1++;
                        fastListAdapter1.reloadListView(flag, list);
                    }
                }
            }

            @Override
            public void getBitmapData(Bitmap bitmap) {

            }

            @Override
            public void errorMsg(String str) {
                if (listType == 0) isLoading = false; else isLoading1 = false;
                // The error panel appears only when both lists are empty, so rows already loaded
                // stay visible after a failure.
                if (fastFragList.size() == 0&&fastFragList1.size()==0) {
                    errorLinear.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {

            // The null check is needed because setUserVisibleHint can run before onCreateView has
            // found the views.
            if (tipLinear != null) tipLinear.setVisibility(View.VISIBLE);

            // Each time the page becomes visible, both counters reset and the first pages are
            // requested with flag 0.
            curPage=1;
            curPage1=1;
            LoadNet(0,0);
            LoadNet(0,1);
        }
    }
}
