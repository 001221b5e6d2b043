/*
 * Shows the user's saved items as a list loaded ten at a time. initData binds a
 * CollectionListAdapter to dataList and requests the first page. A scroll listener requests the
 * next page when the list rests at its end. loadNet builds the URL from curPage, parses the reply
 * with CollectionAnalytic and passes new items to the adapter along with a flag (0 for the first
 * load or a retry, 1 for more). curPage, isBottom and isLoading carry paging state between the
 * scroll listener and the network callbacks. The back key closes the screen only when
 * appContext.hint.isTimeIce is set.
 */
package com.oblavan.fesco.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.oblavan.fesco.R;
import com.oblavan.fesco.adapter.CollectionListAdapter;
import com.oblavan.fesco.app.AppContext;
import com.oblavan.fesco.jsonAnalytic.CollectionAnalytic;
import com.oblavan.fesco.net.volley.StringCallBack;
import com.oblavan.fesco.net.volley.VolleyUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * @className:com.oblavan.fesco.ui
 * @description：我的收藏
 */
public class CollectionActivity extends Activity {

    private LinearLayout back;
    private LinearLayout noDataLinear;
    private LinearLayout netErrorLinear;
    private TextView netErrorButton;
    private LinearLayout clearLinear;
    private LinearLayout tipLinear;
    private ImageView tipImage;

    private ListView listView;
    /**
     * One-based here but sent zero-based. It rises only after a non-empty page, so after two
     * successful loads curPage is 3 and the next request asks for page-2.
     */
    private int curPage=1;
    /**
     * Handed to the adapter at creation. loadNet reads its size to tell an empty first load from
     * running out of items later.
     */
    private List<Map<String,Object>> dataList=new ArrayList<Map<String,Object>>();
    private CollectionListAdapter collectionListAdapter;
    private boolean isBottom=false;//判断是否滑到底部
    private boolean isLoading=false;//判断是否正在加载
    private AppContext appContext;
    private CollectionAnalytic collectionAnalytic;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.collection_job);
        appContext= (AppContext) getApplication();
        initView();
        initEvent();
        initData();
    }
    public void initView(){
        back= (LinearLayout) findViewById(R.id.back);
        noDataLinear= (LinearLayout) findViewById(R.id.no_data);
        netErrorLinear= (LinearLayout) findViewById(R.id.net_error_linear);
        netErrorButton= (TextView) findViewById(R.id.net_error_button);
        listView= (ListView) findViewById(R.id.listView);
        clearLinear= (LinearLayout) findViewById(R.id.top_bar_right);
        tipLinear= (LinearLayout) findViewById(R.id.tip_linear);
        tipImage= (ImageView) findViewById(R.id.tip_close);
    }
    public void initEvent(){
        back.setOnClickListener(buttonListener);
        netErrorLinear.setOnClickListener(buttonListener);
        tipImage.setOnClickListener(buttonListener);
        netErrorButton.setOnClickListener(buttonListener);
    }
    public void initData(){
        if(collectionAnalytic==null){
            collectionAnalytic=new CollectionAnalytic();
        }
        collectionListAdapter=new CollectionListAdapter( back,dataList,this,appContext);
        listView.setAdapter(collectionListAdapter);
        listView.setBackgroundResource(R.color.white);
        listView.setDividerHeight(0);
        listView.setVerticalScrollBarEnabled(false);
        // Six times the default friction, so flings stop sooner.
        listView.setFriction(ViewConfiguration.getScrollFriction() * 6);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // A scrollState of 0 is idle. More items load only once scrolling stops at the
                // end, which is also true when every item fits on screen, and no request is pending.
                if (isBottom && !isLoading && scrollState==SCROLL_STATE_IDLE) {//准备加载更多 状态接触
                    loadNet(1);//加载更多
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // For example, first=5, visible=5 and total=10 gives true. An empty list (0+0==0)
                // also counts as the bottom.
                isBottom = ((firstVisibleItem + visibleItemCount)==totalItemCount);
            }
        });
        // The first load uses flag 0, the value the retry button also passes. Scroll loads pass 1.
        loadNet(0);
    }

    private void loadNet(final int flag){
        // The error panel is hidden at the start of every request and shown again only if the
        // request fails with nothing loaded.
        netErrorLinear.setVisibility(View.GONE);
        // Set before the request and cleared in both callbacks below. This keeps the scroll
        // listener from starting a second request while one is pending.
        isLoading=true;
        // With curPage=1 this gives ".../view_collect/page-0/num-10/token-" + TOKEN.
        String url= AppContext.HOSTNAME_PORT+"/view_collect/page-"+(curPage-1)+"/num-10/token-"+appContext.TOKEN;
        VolleyUtils.getInstance().volleyGetMethod(url, new StringCallBack() {
            @Override
            public void getStringData(String str) {
                isLoading=false;
                List<Map<String,Object>> tempList=collectionAnalytic.getList(str);
                // A null parse result leaves every panel as it is. Because isLoading is already
                // cleared, the next idle scroll at the bottom can retry.
                if(tempList==null){
                    return;
                }
                // An empty page on the first load shows the no-data panel. An empty page after
                // items exist only shows a "no more" toast. In both cases curPage stays, so the
                // same page is asked for again next time.
                if(tempList.size()==0&&dataList.size()==0){
                    noDataLinear.setVisibility(View.VISIBLE);
                }else if(tempList.size()==0&&dataList.size()!=0){
                    Toast.makeText(CollectionActivity.this,"无更多收藏",Toast.LENGTH_SHORT).show();
                }else{
                    collectionListAdapter.reloadListView(flag,tempList);
                    noDataLinear.setVisibility(View.GONE);
                    curPage++;
                }
            }

            @Override
            public void getBitmapData(Bitmap bitmap) {

            }

            @Override
            public void errorMsg(String msg) {
                isLoading=false;
                // Later failures, once items are shown, leave the list in place with no message.
                if(dataList.size()==0){
                    netErrorLinear.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private View.OnClickListener buttonListener=new View.OnClickListener(){

        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.back:
                    finish();
                    break;
                case R.id.tip_close:
                    tipLinear.setVisibility(View.GONE);
                    break;
                case R.id.net_error_button:
                    // A retry reuses the current curPage with flag 0, the same as the first load.
                    loadNet(0);
                    break;
            }
        }
    };

    ///监听返回点击
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first event of a held key counts. Without isTimeIce the method returns false
        // without passing the key to super.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if(appContext.hint.isTimeIce){
                finish();
                return true;
            }
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void finish() {
        super.finish();
        // Pairs with the activity_in transition used when screens are opened from AppContext.
        appContext.activity_out(CollectionActivity.this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Umeng analytics needs onResume and onPause paired in each activity to measure page
        // sessions.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
