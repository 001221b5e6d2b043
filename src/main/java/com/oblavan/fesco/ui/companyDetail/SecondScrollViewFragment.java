/*
 * Declares a scroll-view page for the parallax view pager, built from the cy_detail_zhaopin
 * layout. newInstance stores only a position, which onCreateView copies into mPosition before it
 * wires the pager's scroll listener to the scroll view. onCreate caches the application object,
 * whose host and token LoadNet reads. LoadNet posts the token, company fields, page size, page
 * number and job type to the company job endpoint, then passes the list parsed by getList to
 * showTab.
 */
package com.oblavan.fesco.ui.companyDetail;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.desmond.parallaxviewpager.NotifyingScrollView;
import com.desmond.parallaxviewpager.ScrollViewFragment;
import com.oblavan.fesco.R;
import com.oblavan.fesco.app.AppContext;
import com.oblavan.fesco.jsonAnalytic.CyDetailZpJsonAnalytic;
import com.oblavan.fesco.net.volley.StringCallBack;
import com.oblavan.fesco.net.volley.VolleyUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SecondScrollViewFragment extends ScrollViewFragment {


    public static final String TAG = SecondScrollViewFragment.class.getSimpleName();

    /**
     * Sent as it is in LoadNet, not minus one as in the list fragment.
     */
    private int curPage = 1;
    private String jobType = "全部";
    private AppContext appContext;
    private CyDetailZpJsonAnalytic jsonAnalytic;
    private String cyId,cyName;
    /**
     * The returned fragment carries only the "position" argument.
     */
    public static Fragment newInstance(int position) {
        SecondScrollViewFragment f = new SecondScrollViewFragment();
        Bundle b = new Bundle();
        b.putInt("position", position);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached because LoadNet reads HOSTNAME_PORT and TOKEN from it.
        appContext = (AppContext) getActivity().getApplication();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        mPosition = getArguments().getInt("position");

        View v = inflater.inflate(R.layout.cy_detail_zhaopin,
                container,
                false);

        mScrollView = (NotifyingScrollView) v.findViewById(R.id.scrollview);
        setScrollViewOnScrollListener();
        initView(v);
        initEvent();

        return v;
    }

    public void initView(View v) {

    }

    public void initEvent() {

    }

    public void showTab(final List<Map<String,Object>> list) {

    }

    public void showData(final List<Map<String, Object>> list) {
    }

    public void LoadNet() {
        final String url = appContext.HOSTNAME_PORT+"/company-full/job";
        // The map holds mixed types: num and page go in as Integers, unlike the all-string map in
        // the list fragment.
        HashMap<String, Object> map = new HashMap<>();
        map.put("token", appContext.TOKEN);
        map.put("company_id", cyId);
        // Asks for 10 jobs per page.
        map.put("num", 10);
        map.put("company_name", cyName);
        map.put("page", curPage);
        map.put("job_type",jobType);

        VolleyUtils.getInstance().volleyPostMethod(url, map, new StringCallBack() {
            @Override
            public void getStringData(String str) {
                Log.i("zhiwei",""+str);
                // Only the first list parsed from the response is used here.
                showTab(jsonAnalytic.getList(str));
            }

            @Override
            public void getBitmapData(Bitmap bitmap) {

            }

            @Override
            public void errorMsg(String str) {

            }
        });
    }
}
