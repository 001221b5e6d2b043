/*
 * Shows a company's job postings in a list that scrolls inside a parallax view pager, loading them
 * by POST from the server's company job endpoint. onCreate reads the company id and name from the
 * arguments that newInstance stores, builds the adapter and sends the first request. onCreateView
 * builds the list with a placeholder header and registers the pager's scroll listener. Each
 * response is parsed into a tab list and a job list and handed to showData, which attaches the
 * adapter on the first response and advances the page counter. When the adapter reports a job type
 * through ChangeDataInter, that type is stored, the page resets to 1 and the request is sent
 * again.
 */
package com.oblavan.fesco.ui.companyDetail;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.desmond.parallaxviewpager.ListViewFragment;
import com.oblavan.fesco.R;
import com.oblavan.fesco.adapter.CyZpListAdapter;
import com.oblavan.fesco.app.AppContext;
import com.oblavan.fesco.jsonAnalytic.CyDetailZpJsonAnalytic;
import com.oblavan.fesco.net.volley.StringCallBack;
import com.oblavan.fesco.net.volley.VolleyUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SecondListViewFragment extends ListViewFragment {

    public static final String TAG = SecondListViewFragment.class.getSimpleName();
    /**
     * One-based: LoadNet sends curPage - 1, so the first request asks for page "0". showData
     * advances it only when a response carries jobs.
     */
    private int curPage = 1;
    /**
     * Job type filter sent with every request. The adapter's callback replaces it.
     */
    private String jobType = "全部";
    private List tabList = new ArrayList();
    private List<Map<String, Object>> jobList = new ArrayList<Map<String, Object>>();
    private CyZpListAdapter listAdapter;
    public SecondListViewFragment.ChangeDataInter changeData;
    private AppContext appContext;
    private boolean isBottom = false;
    private CyDetailZpJsonAnalytic jsonAnalytic;
    /**
     * Counts the responses shown. Only the first one sets the adapter on the list.
     */
    private int dataShowCount = 0;


    /**
     * The company this fragment requests, read from its arguments in onCreate.
     */
    private String cyId, cyName;

    /**
     * The keys stored here must match the ones read back in onCreate and onCreateView.
     */
    public static Fragment newInstance(int position, String cy_Id, String cy_Name) {
        SecondListViewFragment f = new SecondListViewFragment();
        Bundle b = new Bundle();
        b.putInt("position", position);
        b.putString("cyId", cy_Id);
        b.putString("cyName", cy_Name);
        f.setArguments(b);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mPosition = getArguments().getInt("position");
        View v = inflater.inflate(R.layout.fragment_list_view, container, false);
        mListView = (ListView) v.findViewById(R.id.listview);

        // The header is added here, before showData sets the adapter, because on older platform
        // versions a ListView rejects headers added after its adapter is set.
        View mPlaceHolderView = inflater.inflate(R.layout.header_placeholder, mListView, false);
        mListView.addHeaderView(mPlaceHolderView);

        setListViewOnScrollListener();
        initView(v);
        initEvent();

        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = (AppContext) getActivity().getApplication();

        Bundle bundle = getArguments();
        cyId = bundle.getString("cyId");
        cyName = bundle.getString("cyName");

        jsonAnalytic = new CyDetailZpJsonAnalytic();
        // When a job type is chosen, the adapter calls back here: the new type is requested from
        // the first page again, with flag 0.
        listAdapter = new CyZpListAdapter(tabList, jobList, getActivity(), appContext, new ChangeDataInter() {
            @Override
            public void changeData(String name) {
                jobType = name;
                curPage=1;
                LoadNet(0);
            }
        });
        // The first request sends page "0" and the default job type.
        LoadNet(0);
    }

    public interface ChangeDataInter {
        void changeData(String typeName);
    }

    public void initView(View v) {

    }

    public void initEvent() {


    }

    /**
     * If either list is null, the method returns here and curPage stays unchanged. For example, a
     * first response with 5 jobs sets the adapter, reloads it and moves curPage from 1 to 2. A
     * later empty list still reloads the adapter but leaves curPage as it is.
     */
    public void showData(int flag,List tabList, List<Map<String, Object>> list) {
        if (tabList == null) return;
        if (list == null) return;
        mListView.setDividerHeight(0);//去掉分割线

        if (dataShowCount == 0) {
            mListView.setAdapter(listAdapter);
        }
        dataShowCount++;

        listAdapter.reloadListView(flag, tabList, list);
        if (list.size() != 0) {
            curPage++;
        }
    }

    public void LoadNet(final int flag) {
        final String url = appContext.HOSTNAME_PORT + "/company-full/job";
        HashMap<String, String> map = new HashMap<>();
        map.put("token", appContext.TOKEN);
        map.put("company_id", cyId);
        // Asks for up to 1000 jobs in a single page.
        map.put("num", "1000");
        map.put("company_name", cyName);
        map.put("page", "" + (curPage - 1));
        map.put("job_type", jobType);

        VolleyUtils.getInstance().volleyPostMethod(url, map, new StringCallBack() {
            @Override
            public void getStringData(String str) {
                Log.i("zhiwei", "" + str);
                // The caller's flag is passed through with both lists parsed from the same
                // response.
                showData(flag,jsonAnalytic.getList(str), jsonAnalytic.getList2(str));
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
