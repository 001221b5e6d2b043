/*
 * Job search screen: the user types a keyword, taps a history entry or a hot tab, or arrives from
 * another screen with a work type. The activity then posts the keyword plus optional city, work
 * type, education and salary filters to a "/search" endpoint, ten results per page, and loads the
 * next page when the list is scrolled to the bottom and stops. Two layouts take turns: the
 * searching layout with history and hot tabs comes back whenever the box is emptied, and the
 * results layout with its filter bar appears after each search. Every request reads the con*
 * filter fields, while the job popup edits temp* copies that reach con* only when its release
 * button calls backJob. History is a JSON array of at most three words in shared preferences,
 * newest first.
 */
package com.oblavan.fesco.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.oblavan.fesco.R;
import com.oblavan.fesco.adapter.PopAddressListAdapter;
import com.oblavan.fesco.adapter.SearchHistoryListAdapter;
import com.oblavan.fesco.adapter.SearchListAdapter;
import com.oblavan.fesco.app.AppContext;
import com.oblavan.fesco.jsonAnalytic.HotTabJsonAnalytic;
import com.oblavan.fesco.jsonAnalytic.JobPositionAnalytic;
import com.oblavan.fesco.jsonAnalytic.LocationJsonAnalytic;
import com.oblavan.fesco.net.volley.StringCallBack;
import com.oblavan.fesco.net.volley.VolleyUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * 搜索页
 *
 */
public class SearchActivity extends Activity {

    private LinearLayout back;
    private EditText searchEdit;
    private LinearLayout historyListViewLinear;
    private ListView historyListView;
    private ListView searchEndListView;
    private LinearLayout searchingLinear;
    private LinearLayout searchedBack;
    private RelativeLayout searchEndLinear;
    private LinearLayout searchEndConLinear;
    private RelativeLayout searchTopRelative;
    private TextView searchEndConAddText;
    private LinearLayout searchEndConAddress,searchEndConJob,searchEndConCompany;
    private LinearLayout dynamicSearchLinear;
    private LinearLayout hotTabLinear,hotTabLinearNoData;
    private RelativeLayout hotTabLinearTest;
    private LinearLayout clearRecordLinear;
    private ImageView searchEndConAddImage,searchEndConJobImage;
    private TextView searchEndConJobText;
    private LinearLayout search_no_data_linear;
    private LocationJsonAnalytic locationJsonAnalytic;
    private JobPositionAnalytic jobPositionAnalytic;
    private HotTabJsonAnalytic hotTabJsonAnalytic;

    /**
     * Holds the filter popup currently shown; it is set by initTopPopuptWindow and reset to null
     * whenever it is dismissed, so getPopupWindow can treat non-null and showing as open.
     */
    private PopupWindow popupWindow;
    private LinearLayout editClear,linearCrowdFrame;
    private Button jobReleaseButton;

    private AppContext appContext;
    private PopAddressListAdapter popAddressListAdapter;
    private SearchHistoryListAdapter searchHistoryListAdapter;
    private SearchListAdapter searchListAdapter;
    private InputMethodManager tempInputManager;

    private String tempSearchStr,searchJobName;
    /**
     * hotTabList stays null until the hot-tab request returns a parsed list, and loadNetJobData
     * checks it to decide whether to wait before drawing the no-result tabs; addressList is
     * created on the first address popup and handed to each new address adapter.
     */
    private List hotTabList,addressList;
    /**
     * Measured pixel widths of hot tabs, appended as each measurement callback fires and read back
     * by tab index in initHotTab; nothing clears it.
     */
    private List<Integer> hotTabWidthList=new ArrayList<Integer>();
    /**
     * Filters applied to every request built by loadNetJobData; an empty string leaves that filter
     * out of the request.
     */
    private String conAddress="",conWorkNature = "", conEdu = "",conMoney = "",conCompany="";
    /**
     * The temp* values are choices being edited in the job popup and reach conWorkNature, conEdu
     * and conMoney only through backJob; oldFlag holds the text of the option last clicked and
     * oldFlag1 is the marker job_condition checks to decide between its select and clear paths.
     */
    private String tempWorkNature="",tempEdu="",tempMoney="",oldFlag="",oldFlag1="";
    /**
     * Which popup was opened last (0 address, 1 job), so tapping the other filter swaps popups
     * instead of only closing the open one.
     */
    private int oldPopFlag;

    /**
     * One-based page counter: the request sends curPage-1, and it grows by one after each page
     * that is handed to the adapter.
     */
    private int curPage=1;
    private int searchFlag=0;//当前搜索是否带职位名称，同loadNetJobData的flag1

    /**
     * Backing list given to SearchListAdapter once in initData; results reach it only through the
     * adapter's reloadListView.
     */
    private List<Map<String,Object>> searchList=new ArrayList<Map<String,Object>>();

    /**
     * The order matters: initView finds the views that initEvent wires and initData fills, and
     * initData may start a search at once from the launching intent.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search);
        appContext = ((AppContext) getApplication());
        initView();
        initEvent();
        initData();
    }

    /**
     * 初始化view
     */
    public void initView() {
        // Every view used later is looked up here once; nothing in the activity checks these for
        // null, so each id must exist in R.layout.search.
        search_no_data_linear=(LinearLayout) findViewById(R.id.search_no_data_linear);//搜索无结果区域
        editClear = (LinearLayout) findViewById(R.id.edit_clear);
        back = (LinearLayout) findViewById(R.id.back);
        hotTabLinear = (LinearLayout) findViewById(R.id.search_hot_tab_linear);//热门标签区域
        hotTabLinearNoData = (LinearLayout) findViewById(R.id.search_hot_tab_linear1);//暂无结果时热门标签区域
        hotTabLinearTest = (RelativeLayout) findViewById(R.id.search_hot_tab_test);//测试热门标签长度
        clearRecordLinear = (LinearLayout) findViewById(R.id.search_record_clear_button);//清除历史记录
        searchedBack = (LinearLayout) findViewById(R.id.search_searched_back);
        searchingLinear = (LinearLayout) findViewById(R.id.search_searching);//搜索时背景
        searchEndLinear = (RelativeLayout) findViewById(R.id.search_search_end);//搜索结果页的结果背景
        searchTopRelative = (RelativeLayout) findViewById(R.id.search_top_relative);
        searchEdit = (EditText) findViewById(R.id.search_edit);
        dynamicSearchLinear = (LinearLayout) findViewById(R.id.search_dynamic_search);//动态搜索
        historyListViewLinear = (LinearLayout) findViewById(R.id.search_record);//搜索历史区域
        historyListView = (ListView) findViewById(R.id.search_record_list);//搜索历史列表
        searchEndConAddress = (LinearLayout) findViewById(R.id.search_end_condition_address);//搜索工作地区搜索条件
        searchEndConJob = (LinearLayout) findViewById(R.id.search_end_condition_job);//工作类型搜索条件
        searchEndConCompany = (LinearLayout) findViewById(R.id.search_end_condition_company);//公司名称
        searchEndConLinear = (LinearLayout) findViewById(R.id.search_condition);//搜索条件区域
        searchEndListView = (ListView) findViewById(R.id.search_end_listview);//搜索结果列表
        searchEndConAddText = (TextView) findViewById(R.id.search_end_condition_address_text);//工作地区搜索条件名称
        searchEndConJobText = (TextView) findViewById(R.id.search_end_condition_job_text);//工作类型搜索条件名称
        searchEndConAddImage = (ImageView) findViewById(R.id.search_end_condition_address_image);//工作地点搜索条件图标
        searchEndConJobImage = (ImageView) findViewById(R.id.search_end_condition_job_image);//工作类型搜索条件图标


    }

    /**
     * 绑定监听器
     */
    public void initEvent() {
        // All click events go through the single clickListener, which switches on the view id.
        back.setOnClickListener(clickListener);
        clearRecordLinear.setOnClickListener(clickListener);
        searchedBack.setOnClickListener(clickListener);
        searchEdit.setOnClickListener(clickListener);
        searchEndConAddress.setOnClickListener(clickListener);
        searchEndConJob.setOnClickListener(clickListener);
        searchEndConCompany.setOnClickListener(clickListener);
        editClear.setOnClickListener(clickListener);

        //绑定编辑框变化监听器
        searchEdit.addTextChangedListener(watcher);
        //绑定输入框的焦点监听器
        searchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus re-enables the watcher's clear-button logic and switches the top
                // bar to the pre-search back button; losing focus changes nothing here.
                if (hasFocus) {
                    //打开编辑状态开关
                    editWatcherStatus = true;
                    //改变编辑框的样式
                    changeTopLinear(0);
                    if (searchEdit.getText().length() != 0) {
                        editClear.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        //绑定键盘动作按钮监听器
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                boolean handled = false;
                // Both the IME send action and a hardware Enter key start a keyword search with
                // flag 0, so the word is saved to history and sent as job_name; returning true
                // marks the action as handled.
                if (actionId == EditorInfo.IME_ACTION_SEND
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    //触发搜索的方法
                    goToSearch(0);
                    handled=true;
                }
                return handled;
            }
        });

    }

    /**
     * 执行搜索前的准备动作
     * @param flag 0：编辑框中的搜索，保存历史记录；1：按传入的工作性质搜索，不保存历史记录
     */
    public void goToSearch(int flag){
        // The text is captured before clearFocus, and the watcher flag is cleared so the setText
        // below does not bring the clear button back; with flag 1 history is untouched and
        // startSearch omits job_name, so the box text is only a label.
        tempSearchStr = searchEdit.getText().toString();
        searchEdit.clearFocus();
        editWatcherStatus=false;
        if (flag==0){
            saveHistoryRecord(tempSearchStr);
        }
        searchingLinear.setVisibility(View.GONE);
        searchEndLinear.setVisibility(View.VISIBLE);
        changeTopLinear(1);
        // setText fires the watcher again; if the box was empty, its empty-text branch switches
        // back to the searching layout while the request still runs.
        searchEdit.setText(tempSearchStr);
        startSearch(flag);

    }

    /**
     * 初始化数据
     */
    public void initData() {
        // Kept to hide the soft keyboard after each successful result.
        tempInputManager = (InputMethodManager) searchEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);//设置键盘
        locationJsonAnalytic = new LocationJsonAnalytic();
        //判断是否存在职位数据解析类，不存在就创建
        if (jobPositionAnalytic == null) {
            jobPositionAnalytic = new JobPositionAnalytic();
        }
        hotTabJsonAnalytic = new HotTabJsonAnalytic();
        //为职位Listview设置adapter
        searchListAdapter = new SearchListAdapter(searchList, this, appContext);
        searchEndListView.setAdapter(searchListAdapter);
        searchEndListView.setDividerHeight(0);
        // Scroll friction is set to six times the platform default, so a fling through the results
        // stops sooner.
        searchEndListView.setFriction(ViewConfiguration.getScrollFriction() * 6);
        //监听scoll的状态
        searchEndListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // isLoading blocks a second page request while one is in flight, so settling at the
            // bottom twice cannot ask for the same page twice.
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                //如果滚到最底端且静止状态则获取下一页数据
                if (isBottom && !isLoading && scrollState == SCROLL_STATE_IDLE) {

                    // flag 1 appends to the current list. searchFlag sends job_name only when the
                    // search that filled the list did, so paging by work type alone sends none.
                    loadNetJobData(1,searchFlag);
                }
            }

            // isBottom is true when the last item is visible, e.g. first 5 plus 6 visible equals
            // 11 of 11 items; an empty list counts too, since 0 + 0 == 0.
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                //开关，表示是否滚到最底端
                isBottom = firstVisibleItem + visibleItemCount == totalItemCount;
            }
        });
        // The hot-tab fetch and the history display start before initData2, so a launch-time
        // search runs with the history adapter already set.
        getHotTab();
        initHistoryRecordShow();
        initData2();
    }

    /**
     * Launch extras carry flag "0" for full-time or "1" for intern/part-time; either sets the box
     * text and both work-nature fields, then searches by work type alone with flag 1, which
     * neither saves history nor sends job_name. Any other flag string leaves the screen in its
     * initial state.
     */
    public void initData2(){
        //获取传递过来的数据，进行赋值
        Intent intent =getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            String str = bundle.getString("flag");
            if (str.equals("0")) {
                searchEdit.setText("全职");
                conWorkNature ="全职";
                tempWorkNature ="全职";
                goToSearch(1);
            } else if (str.equals("1")){
                searchEdit.setText("实习/兼职");
                conWorkNature ="实习/兼职";
                tempWorkNature ="实习/兼职";
                goToSearch(1);
            }
        }
    }

    /**
     * Works as a toggle: with a popup open it closes it, and reopens only if the other filter was
     * tapped. Example: address popup open (oldPopFlag 0), tap work type (1): dismiss, 1 != 0, the
     * recursive call finds no popup and opens popup 1; tapping work type again then only closes
     * it.
     */
    private void getPopupWindow(int popFlag) {

        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
            if (popFlag != oldPopFlag) {
                getPopupWindow(popFlag);
            }
        } else {
            initTopPopuptWindow(popFlag);
            oldPopFlag = popFlag;
        }

    }

    /**
     * 初始化popupWindow
     *
     * @param popFlag 0：地点搜索选项；1：工作类型选项
     */
    protected void initTopPopuptWindow(int popFlag) {
        View popupWindow_view = null;
        // 获取自定义布局的视图
        switch (popFlag) {
            // The address adapter is rebuilt on each opening and given the current conAddress and
            // addressList; the network fetch runs only while addressList is empty.
            case 0:
                if (addressList == null) {
                    addressList = new ArrayList();
                }
                popupWindow_view = getLayoutInflater().inflate(R.layout.search_end_condition_pop_address, null);
                //地点选择项
                ListView listView = (ListView) popupWindow_view.findViewById(R.id.pop_address_listview);
                listView.setDividerHeight(0);
                popAddressListAdapter = new PopAddressListAdapter(popCallBack, conAddress, addressList, this, appContext);
                listView.setAdapter(popAddressListAdapter);
                //联网获取地址列表
                if (addressList.size() == 0) {
                    loadNetAddress();
                }
                break;
            case 1:
                // Each of the three option groups is first drawn with its applied value
                // highlighted and given click listeners (empty flag); clicks afterwards change
                // only tempWorkNature, tempEdu and tempMoney.
                popupWindow_view = getLayoutInflater().inflate(R.layout.search_end_condition_pop_job, null);
                //工作性质
                LinearLayout workNature = (LinearLayout) popupWindow_view.findViewById(R.id.work_nature);
                job_condition(workNature, "", conWorkNature, 0);
                //学历
                LinearLayout eduLinear = (LinearLayout) popupWindow_view.findViewById(R.id.edu);
                job_condition(eduLinear, "", conEdu, 1);
                //薪资
                LinearLayout moneyLinear = (LinearLayout) popupWindow_view.findViewById(R.id.money);
                job_condition(moneyLinear, "", conMoney, 2);
                jobReleaseButton = (Button) popupWindow_view.findViewById(R.id.job_condition_release);
                // Applying sends the temp values through backJob, which copies them into the
                // filters and restarts the search; getPopupWindow(1) then closes this popup
                // because it is showing with flag 1.
                jobReleaseButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //反馈选择的内容
                        popCallBack.backJob(tempWorkNature, tempEdu, tempMoney);
                        getPopupWindow(1);

                    }
                });
                break;
            default:
                break;
        }
        // 创建PopupWindow对象，指定宽度和高度
        popupWindow = new PopupWindow(popupWindow_view, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, true);
        popupWindow.setFocusable(false);
        popupWindow.showAsDropDown(searchEndConLinear, 100, 0);

        //设置点击其他区域关闭popupWindow
        popupWindow_view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    popupWindow = null;
                }

                return false;
            }
        });

    }

    /**
     * 设置工作条件选项的选中状态
     *
     * @param conditionLinear 装载条件的linearlayout
     * @param flag            被点击选项的tag，为空时只标出已选项并绑定点击监听
     * @param selectedStr     已经选中条件的名字
     * @param linearFlag      控制每个控件的选择以及外界的变量，0：工作性质；1：学历；2：薪资
     */
    private void job_condition(LinearLayout conditionLinear, String flag, String selectedStr, int linearFlag) {
        // Each row is tagged with its index and each visible text with its row and column indexes
        // joined as a string, e.g. row 1 column 2 gives "12"; invisible texts are skipped
        // completely.
        for (int i = 0; i < conditionLinear.getChildCount(); i++) {
            LinearLayout optionLinear = (LinearLayout) conditionLinear.getChildAt(i);
            optionLinear.setTag(i);
            for (int j = 0; j < optionLinear.getChildCount(); j++) {
                TextView textView = (TextView) optionLinear.getChildAt(j);
                if (textView.getVisibility() != View.INVISIBLE) {
                    textView.setTag("" + i + j);
                    //判定该选项文字是否和外界一样，一样就设置背景
                    if (textView.getText().equals(selectedStr) && (!textView.getText().equals(""))) {
                        textView.setBackgroundResource(R.drawable.bg_radius_blue);
                        textView.setTextColor(getResources().getColor(R.color.white));
                        oldFlag1 = textView.getTag().toString();
                    }

                    // Click mode: the clicked text either becomes or stops being the group's temp
                    // value, and every other visible text in the group is greyed, so at most one
                    // option per group looks selected.
                    if (!flag.equals("")) {
                        if (textView.getTag().toString().equals(flag)) {

                            if (oldFlag1 != oldFlag) {
                                oldFlag1 = "";
                            }
                            // On this path a click on the option that already equals the group's
                            // temp value clears it and greys it; otherwise the option becomes the
                            // new value. Example: with tempEdu "本科", tapping "本科" again sets
                            // tempEdu to "".
                            if (oldFlag1.equals("")) {
                                switch (linearFlag) {
                                    case 0:
                                        if (tempWorkNature.equals(oldFlag)) {
                                            tempWorkNature = "";
                                            textView.setBackgroundResource(R.drawable.bg_border_grey);
                                            textView.setTextColor(getResources().getColor(R.color.black_333333));
                                        } else {
                                            tempWorkNature = textView.getText().toString();
                                            textView.setBackgroundResource(R.drawable.bg_radius_blue);
                                            textView.setTextColor(getResources().getColor(R.color.white));
                                        }
                                        break;
                                    case 1:
                                        if (tempEdu.equals(oldFlag)) {
                                            tempEdu = "";
                                            textView.setBackgroundResource(R.drawable.bg_border_grey);
                                            textView.setTextColor(getResources().getColor(R.color.black_333333));
                                        } else {
                                            tempEdu = textView.getText().toString();
                                            textView.setBackgroundResource(R.drawable.bg_radius_blue);
                                            textView.setTextColor(getResources().getColor(R.color.white));
                                        }
                                        break;
                                    case 2:
                                        if (tempMoney.equals(oldFlag)) {
                                            tempMoney = "";
                                            textView.setBackgroundResource(R.drawable.bg_border_grey);
                                            textView.setTextColor(getResources().getColor(R.color.black_333333));
                                        } else {
                                            tempMoney = textView.getText().toString();
                                            textView.setBackgroundResource(R.drawable.bg_radius_blue);
                                            textView.setTextColor(getResources().getColor(R.color.white));
                                        }
                                        break;
                                }
                                oldFlag1 = oldFlag;
                            } else {
                                // The other path clears the clicked option and the group's temp
                                // value no matter what the temp value was.
                                textView.setBackgroundResource(R.drawable.bg_border_grey);
                                textView.setTextColor(getResources().getColor(R.color.black_333333));
                                oldFlag1 = "";
                                switch (linearFlag) {
                                    case 0:
                                        tempWorkNature = "";
                                        break;
                                    case 1:
                                        tempEdu = "";
                                        break;
                                    case 2:
                                        tempMoney = "";
                                        break;
                                }
                            }
                        } else {
                            textView.setBackgroundResource(R.drawable.bg_border_grey);
                            textView.setTextColor(getResources().getColor(R.color.black_333333));
                        }
                    } else {
                        // Listeners are bound only in setup mode; each click stores its text in
                        // oldFlag and walks the same group again with the clicked tag.
                        textView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                oldFlag = ((TextView) v).getText().toString();
                                job_condition(conditionLinear, v.getTag().toString(), "", linearFlag);
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * 初始化热门查询项
     *
     * @param hotTabLinear 热门查询布局容器
     */
    public void initHotTab(LinearLayout hotTabLinear) {
        // Row state is reset on each call because the same fields drive wrapping for both the main
        // and the no-result tab areas.
        hotTabFlag = 0;
        tempHotTabWidth = 0;
        final List list = hotTabList;

        // Phase one: each tab is inflated into hotTabLinearTest only to be laid out and measured;
        // the visible rows are built from fresh inflations in phase two.
        for (int i = 0; i < list.size(); i++) {
            getLayoutInflater();
            final View view = LayoutInflater.from(this).inflate(
                    R.layout.hot_tab_item, null);
            view.setTag(i);
            hotTabLinearTest.addView(view);
            TextView textView = (TextView) view
                    .findViewById(R.id.hot_tab_text);
            textView.setText(list.get(i).toString());
            view.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            view.getViewTreeObserver()
                                    .removeGlobalOnLayoutListener(this);
                            // Widths are appended in the order the callbacks fire and later read
                            // back by tab index, so the wrapping relies on tabs being measured in
                            // list order.
                            hotTabWidthList.add(view.getWidth());
                            // 最后一个标签测量完成后按屏幕宽度分行排列
                            if (Integer.parseInt(view.getTag().toString()) == list
                                    .size() - 1) {
                                // Rows are added until every tab is placed; a tab wider than
                                // the screen gets a row of its own.
                                while (hotTabFlag < list.size()) {
                                    LinearLayout tabLinear = createHotTabLinear();
                                    hotTabLinear.addView(tabLinear);
                                    for (int j = hotTabFlag; j < list.size(); j++) {
                                        // Example with screenWidth 1080 and widths 400, 500, 300:
                                        // row one takes tabs 0 and 1 (400, then 900); adding 300
                                        // gives 1200 ≥ 1080, so hotTabFlag stays 2, the sum resets
                                        // and a new row starts with tab 2. Margins are not counted
                                        // in the sum.
                                        tempHotTabWidth += hotTabWidthList
                                                .get(j);
                                        if (tempHotTabWidth >= AppContext.screenWidth && tabLinear.getChildCount() > 0) {
                                            hotTabFlag = j;
                                            tempHotTabWidth = 0;
                                            break;
                                        }
                                        getLayoutInflater();
                                        final View itemView = LayoutInflater.from(
                                                SearchActivity.this)
                                                .inflate(R.layout.hot_tab_item, null);
                                        TextView itemText = (TextView) itemView
                                                .findViewById(R.id.hot_tab_text);
                                        itemText.setText(list.get(j).toString());
                                        tabLinear.addView(itemView);
                                        // hotTabFlag is the index of the next tab to place; once
                                        // it reaches list.size() the outer loop ends.
                                        hotTabFlag = j + 1;

                                        itemView.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // A hot-tab search starts fresh: every filter, popup
                                                // choice and option marker is reset and the address
                                                // label restored, then the word is saved to history
                                                // and searched with job_name.
                                                conAddress = "";
                                                searchEndConAddText.setText("工作地区");
                                                conWorkNature = "";
                                                conEdu = "";
                                                conMoney = "";
                                                conCompany = "";
                                                tempWorkNature = "";
                                                tempEdu = "";
                                                tempMoney = "";
                                                oldFlag = "";
                                                oldFlag1 = "";
                                                // The watcher flag is cleared before setText so the
                                                // new text does not show the clear button.
                                                searchEdit.clearFocus();
                                                editWatcherStatus=false;
                                                TextView clickedText = (TextView) v.findViewById(R.id.hot_tab_text);
                                                saveHistoryRecord(clickedText.getText().toString());
                                                searchingLinear.setVisibility(View.GONE);
                                                searchEndLinear.setVisibility(View.VISIBLE);
                                                changeTopLinear(1);
                                                searchEdit.setText(clickedText.getText());
                                                tempSearchStr = clickedText.getText().toString();
                                                startSearch(0);
                                            }
                                        });
                                    }
                                }
                            }
                        }
                    });
        }

    }

    /**
     * 改变top区域的显示样式
     *
     * @param flag 搜索未开始和搜索状态之后 0：未开始之前 1：开始时
     */
    public void changeTopLinear(int flag) {
        // Only one back control shows: back while editing, which may return to results, and
        // searchedBack once results are shown, which always finishes.
        if (flag == 0) {
            back.setVisibility(View.VISIBLE);
            searchedBack.setVisibility(View.GONE);
        } else {
            back.setVisibility(View.GONE);
            searchedBack.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 保存历史记录
     *
     * @param str 要保存的搜索词
     */
    public void saveHistoryRecord(String str) {
        // History is kept as a JSON array string, newest first, holding at most three words.
        String historyRecord = appContext.sharedPreUtil.getValByKeyFromShared("historyRecord");
        try {
            // If the stored value cannot be parsed, the exception is swallowed and control drops
            // to the prepend step below.
            JSONArray tempJsonArray = new JSONArray(historyRecord);

            for (int i = 0; i < tempJsonArray.length(); i++) {
                // A word already in the history is not moved or added again.
                if (tempJsonArray.get(i).equals(str)) {
                    return;
                }
            }
            // 已满3条时只保留前两条，再重新保存
            if (tempJsonArray.length() == 3) {
                // Example: stored ["a","b","c"] with new word "d": ["a","b"] is saved, the
                // recursive call finds two entries and falls through, giving ["d","a","b"]; the
                // oldest word is dropped.
                JSONArray newTempJsonArray = new JSONArray();
                newTempJsonArray.put(tempJsonArray.get(0));
                newTempJsonArray.put(tempJsonArray.get(1));
                appContext.sharedPreUtil.saveToSharedSmall("historyRecord", "" + newTempJsonArray.toString());
                saveHistoryRecord(str);
                return;
            }
        } catch (Exception e) {

        }
        // The new word goes first, followed by the stored ones, which keeps the array newest
        // first.
        JSONArray newJsonArray = new JSONArray();
        newJsonArray.put(str);
        if (!historyRecord.equals("")) {
            try {
                JSONArray tempJsonArray = new JSONArray(historyRecord);
                for (int i = 0; i < tempJsonArray.length(); i++) {

                    newJsonArray.put(tempJsonArray.get(i));
                }
            } catch (Exception e) {
                Log.i("警告", "json数据拼装异常");
            }
        }
        appContext.sharedPreUtil.saveToSharedSmall("historyRecord", "" + newJsonArray.toString());
    }

    /**
     * 初始化显示历史记录
     */
    public void initHistoryRecordShow() {
        // historyList is one list object reused for every adapter, so it is cleared and refilled
        // in place rather than replaced.
        String historyRecord = appContext.sharedPreUtil.getValByKeyFromShared("historyRecord");
        //判定本地是否有历史记录的保存，没有就隐藏清除记录按钮
        if (historyRecord.equals("")) {
            historyList.clear();
            if (searchHistoryListAdapter != null) {
                searchHistoryListAdapter.reloadListView(historyList);
            }
            clearRecordLinear.setVisibility(View.GONE);
        } else {
            clearRecordLinear.setVisibility(View.VISIBLE);
            try {
                JSONArray jsonArray = new JSONArray(historyRecord);
                historyList.clear();
                for (int i = 0; i < jsonArray.length(); i++) {
                    historyList.add(jsonArray.get(i));
                }
            } catch (Exception e) {
                Log.i("异常", "缓存数组转存到list异常");
            }
            // A new adapter is built on every non-empty refresh and given popCallBack for its row
            // actions.
            searchHistoryListAdapter = new SearchHistoryListAdapter(historyList, this, appContext, popCallBack);
            historyListView.setAdapter(searchHistoryListAdapter);
            historyListView.setDividerHeight(0);
        }
    }

    /**
     * Writes an empty value rather than removing the key, so initHistoryRecordShow takes its empty
     * branch, clears the list and hides the clear button.
     */
    public void deleteHistoryRecord() {
        appContext.sharedPreUtil.saveToSharedSmall("historyRecord", "");
        initHistoryRecordShow();
    }

    /**
     * Each row is exactly screen wide with a 20-pixel top gap; setMargins takes pixels, not dp.
     */
    public LinearLayout createHotTabLinear() {
        LinearLayout hotTabLinear = new LinearLayout(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                AppContext.screenWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 20, 0, 0);
        hotTabLinear.setLayoutParams(layoutParams);
        return hotTabLinear;
    }

    /**
     * Request 0 returns a chosen city under "location"; it only updates conAddress and leaves the
     * label and the results as they are until the next search.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            switch (requestCode) {
                case 0:
                    Bundle bundle = data.getExtras();
                    String str = bundle.getString("location");
                    conAddress = str;
                    break;
            }
        }

    }

    /**
     * 开始搜索的方法
     */
    public void startSearch(int flag) {
        // Every fresh search restarts at page 1 and stores flag in searchFlag, so the scroll
        // listener pages with the same job_name rule.
        curPage = 1;
        searchFlag = flag;
        loadNetJobData(0,flag);
    }

    /**
     * 获取职位数据
     * @param flag 0：新数据；1：添加到原有数据之后；
     * @param flag1 0：带编辑框中的职位名称搜索；1：不带职位名称搜索；
     */
    public void loadNetJobData(int flag,int flag1){
        // Builds the POST form for one page: token, zero-based page index (curPage 1 sends "0")
        // and a page size of 10, plus each filter that is set.
        String url=AppContext.HOSTNAME_PORT+"/search";
        HashMap<String,String> map=new HashMap<String,String>();
        map.put("token", AppContext.TOKEN);
        map.put("page",(curPage-1)+"");
        map.put("num",10+"");
        if (flag1==0){
            // The keyword is read from the box at request time, so a later page sends whatever
            // text the box holds then.
            map.put("job_name", searchEdit.getText().toString() );
        }
        // "不限" (no limit) drops the city filter just as an empty value does.
        if (!conAddress.equals("") && !conAddress.equals("不限") ){
            map.put("job_city",conAddress);
        }
        if (!conWorkNature.equals("")) {
            if (conWorkNature.equals("全职")) {
                map.put("job_type", "fulltime");
            } else {
                // Any work nature other than 全职 sends the part-time and intern types together as
                // one list-shaped string.
                map.put("job_type", "['parttime','intern']");
            }
        }
        if (!conEdu.equals("")){
            // The raw education text goes in first and is then replaced by a level code for the
            // five known levels; any other text is sent as it is.
            map.put("education",conEdu);
            if (conEdu.equals("中专")){
                map.put("education","2");
            }else if (conEdu.equals("大专")){
                map.put("education","3");
            }else if (conEdu.equals("本科")){
                map.put("education","4");
            }else if (conEdu.equals("硕士")){
                map.put("education","5");
            }else if (conEdu.equals("博士")){
                map.put("education","6");
            }
        }
        if (!conMoney.equals("")){
            // Salary choices map to a start and end amount; 面议 (negotiable) sends 0 to 0, and the
            // top band ends at 100000.
            if (conMoney.equals("面议")){
                map.put("salary_start","0");
                map.put("salary_end","0");
            }else if (conMoney.equals("3k以下")){
                map.put("salary_start","0");
                map.put("salary_end","3000");
            }else if (conMoney.equals("3-5k")){
                map.put("salary_start","3000");
                map.put("salary_end","5000");
            }else if (conMoney.equals("5-8k")){
                map.put("salary_start","5000");
                map.put("salary_end","8000");
            }else if (conMoney.equals("8-12k")){
                map.put("salary_start","8000");
                map.put("salary_end","12000");
            }else if (conMoney.equals("12-15k")){
                map.put("salary_start","12000");
                map.put("salary_end","15000");
            }else if (conMoney.equals("15k以上")){
                map.put("salary_start","15000");
                map.put("salary_end","100000");
            }

        }

        Log.i("searchactivity", "" + map );
        // isLoading is raised before the request and lowered in both the result and the error
        // callbacks; the scroll listener waits on it.
        isLoading=true;

        VolleyUtils.getInstance().volleyPostMethod(url, map, new StringCallBack() {
            @Override
            public void getStringData(String str) {
                isLoading=false;
                List<Map<String,Object>> list=jobPositionAnalytic.getList(str);
                // && binds tighter than ||, so any page after the first takes this branch even
                // when it returns nothing, and curPage still advances; only an empty first page
                // shows the no-result view. Example: page 1 has results, curPage becomes 2 and the
                // next scroll asks for page "1".
                if (list!=null && list.size()!=0 || curPage!=1 ){
                    search_no_data_linear.setVisibility(View.GONE);
                    curPage++;
                    searchListAdapter.reloadListView(flag,list);
                }else{
                    // The no-result hot tabs are drawn only once; if the hot-tab request has not
                    // returned yet, one retry runs after 2000 ms and does nothing if the list is
                    // still null.
                    if (hotTabLinearNoData.getChildCount() == 0){
                        if (hotTabList==null){
                            Handler handler =new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (hotTabList!=null){
                                        initHotTab(hotTabLinearNoData);
                                    }
                                }
                            }, 2000);
                        }else{
                            initHotTab(hotTabLinearNoData);
                        }
                    }
                    search_no_data_linear.setVisibility(View.VISIBLE);
                }
                tempInputManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0); // 强制隐藏键盘
            }

            @Override
            public void getBitmapData(Bitmap bitmap) {

            }

            @Override
            public void errorMsg(String str) {
                // On error only the loading flag is reset; the list and curPage stay as they were,
                // so the next settle at the bottom retries the same page.
                isLoading=false;
            }
        });
    }

    /**
     * 获取地区选择数据
     */
    public void loadNetAddress(){
        // The token travels in the URL path; a parsed list goes to the current address adapter, a
        // null result shows a network-error toast, and a request error is ignored.
        String url=AppContext.HOSTNAME_PORT+"/hot_city/token-"+AppContext.TOKEN;
        VolleyUtils.getInstance().volleyGetMethod(url, new StringCallBack() {
            @Override
            public void getStringData(String str) {
                List list=locationJsonAnalytic.getList(str);
                if (list!=null){
                    popAddressListAdapter.reloadListView(list);
                }else{
                    Toast.makeText(SearchActivity.this,"网络异常",Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void getBitmapData(Bitmap bitmap) {

            }

            @Override
            public void errorMsg(String str) {

            }
        });
    }

    /**
     * 获取热门查询项数据
     *
     */
    public void getHotTab(){
        // On success the list is kept in hotTabList for the no-result view and the main hot-tab
        // area is laid out at once; an error leaves hotTabList null.
        String url=AppContext.HOSTNAME_PORT+"/hot_job/token-"+AppContext.TOKEN;
        VolleyUtils.getInstance().volleyGetMethod(url, new StringCallBack() {
            @Override
            public void getStringData(String str) {
                hotTabList=hotTabJsonAnalytic.getList(str);
                if (hotTabList!=null){
                    initHotTab(hotTabLinear);
                }
            }

            @Override
            public void getBitmapData(Bitmap bitmap) {

            }

            @Override
            public void errorMsg(String str) {

            }
        });
    }

    /**
     * Lets the adapters and the job popup hand choices back to the activity; the returned
     * PopCallBack is not used by the implementations here.
     */
    public interface PopCallBack {
        // 接口方法——输出工作地点条件选项
        public PopCallBack backAddress(String address);

        public PopCallBack backJob(String WorkNature, String edu, String money);

        public PopCallBack backCompany(String company);

        public PopCallBack backHistoryList(String str);
    }

    /**
     * Index of the next hot tab to place and the running width of the current row, shared between
     * initHotTab and its layout callback.
     */
    int hotTabFlag = 0;
    int tempHotTabWidth = 0;
    private List historyList = new ArrayList();
    private boolean editWatcherStatus=false;//标志位，防止对搜索编辑框的操作都会触发editWatcher
    /**
     * Every implementation returns null and ends by starting a new search from page 1 with
     * job_name taken from the box.
     */
    public PopCallBack popCallBack = new PopCallBack() {

        @Override
        public PopCallBack backAddress(String address) {
            // The address popup is still showing with flag 0 here, so getPopupWindow(0) closes it
            // before the search starts.
            conAddress = address;
            searchEndConAddText.setText(conAddress);
            getPopupWindow(0);
            startSearch(0);
            return null;
        }

        @Override
        public PopCallBack backJob(String WorkNature, String edu, String money) {

            // Empty strings from cleared groups switch the matching filters off in loadNetJobData.
            conWorkNature = WorkNature;
            conEdu = edu;
            conMoney = money;
            startSearch(0);
            return null;
        }

        @Override
        public PopCallBack backCompany(String company) {
            conCompany = company;
            startSearch(0);
            return null;
        }

        @Override
        public PopCallBack backHistoryList(String str) {
            // Same steps as a hot-tab click, but the current filters are kept; saving a word
            // already in history leaves the stored list unchanged.
            searchEdit.clearFocus();
            editWatcherStatus=false;
            saveHistoryRecord(str);
            searchingLinear.setVisibility(View.GONE);
            searchEndLinear.setVisibility(View.VISIBLE);
            changeTopLinear(1);
            searchEdit.setText(str);
            tempSearchStr = str;
            startSearch(0);
            return null;
        }
    };

    /**
     * Updated by onScroll on every scroll event and read only when scrolling stops.
     */
    private boolean isBottom=false;
    private boolean isLoading=false;//判断是否正在加载

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back://返回
                    // While the dynamic search panel is open after an earlier search, back returns
                    // to the results instead of closing the screen.
                    if (dynamicSearchLinear.getVisibility() == View.VISIBLE
                            && tempSearchStr !=null) {
                        searchEndLinear.setVisibility(View.VISIBLE);
                        dynamicSearchLinear.setVisibility(View.GONE);
                        searchEdit.clearFocus();
                        changeTopLinear(1);
                        break;
                    }else{
                        finish();
                    }
                    break;
                case R.id.search_searched_back://搜索结果页的返回值按钮
                    finish();
                    break;
                case R.id.search_edit://搜索编辑框
                    // Focus is requested explicitly, and the focus listener then re-enables the
                    // watcher and swaps the top bar.
                    searchEdit.setFocusable(true);
                    searchEdit.setFocusableInTouchMode(true);
                    searchEdit.requestFocus();
                    break;
                case R.id.edit_clear://清除编辑内容
                    // Clearing the text triggers the watcher's empty branch, which hides the clear
                    // button and returns to the history view.
                    searchEdit.setText("");
                    break;
                case R.id.search_record_clear_button://清除历史记录
                    deleteHistoryRecord();
                    break;
                case R.id.search_end_condition_address://搜索选项中的选择地区
                    getPopupWindow(0);
                    break;
                case R.id.search_end_condition_job://搜索选项中的选择工作条件
                    getPopupWindow(1);
                    break;
            }
        }
    };

    private TextWatcher watcher = new TextWatcher() {

        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // The clear button appears only for edits made while the box has focus; the setText
            // calls in the search paths run with the flag off.
            if (!s.equals("") && s != null && editWatcherStatus==true ) {
                editClear.setVisibility(View.VISIBLE);

            }
            // Emptying the box, by typing or through edit_clear, switches back to the searching
            // layout and rereads history from storage.
            if (s.length() == 0) {
                editClear.setVisibility(View.GONE);
                searchingLinear.setVisibility(View.VISIBLE);
                searchEndLinear.setVisibility(View.GONE);
                initHistoryRecordShow();
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * 监听activity关闭
     */
    @Override
    public void finish() {
        // Every finish, including from both back buttons, also passes the activity to
        // appContext.activity_out.
        super.finish();
        appContext.activity_out(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The onResume and onPause calls are paired so the Umeng analytics agent can time this
        // screen's sessions.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
