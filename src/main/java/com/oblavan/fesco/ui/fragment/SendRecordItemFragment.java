/*
 * Shows delivery records by attaching a MessageSendRecordListAdapter, backed by the list field, to
 * the list view in the inflated layout, with appContext setting its divider and selector. It
 * extends the framework android.app.Fragment rather than the support-library Fragment used by the
 * other tabs, so it must be hosted through the framework fragment manager.
 */
package com.oblavan.fesco.ui.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.oblavan.fesco.R;
import com.oblavan.fesco.adapter.MessageSendRecordListAdapter;
import com.oblavan.fesco.app.AppContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SendRecordItemFragment extends Fragment {
    private AppContext appContext;
    private View view;
    private ListView listView;
    private List<Map<String,Object>> list = new ArrayList<>();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = (AppContext) (getActivity().getApplication());
    }
    @Override @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initView(inflater,container);
        initEvent();
        initData();
        return view;
    }
    /**
     * Runs before initData, which needs the listView found here.
     */
    private void initView(LayoutInflater inflater, ViewGroup container) {
        view = inflater.inflate(R.layout.home_frag,container,false);
        listView = (ListView) view.findViewById(R.id.listView);
    }
    private void initEvent() {
    }
    private void initData() {
        MessageSendRecordListAdapter sendFragListAdapter = new MessageSendRecordListAdapter(list,getActivity(),appContext);
        listView.setAdapter(sendFragListAdapter);
        // Divider and selector styling is left to appContext, so this list looks like the app's
        // other lists.
        appContext.setListViewDividerAndSelector(listView);
    }
}
