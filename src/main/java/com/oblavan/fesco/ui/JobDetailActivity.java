/*
 * Shows one job posting. The job id and name arrive as intent extras. A GET request fetches the
 * full detail, and a parallel POST search fills a list of related jobs with the same name. A
 * progress HUD covers the load; the parsed map then drives showData, which fills the text views,
 * builds the share popup and wraps the welfare tags into rows as wide as the screen. One click
 * listener, dispatching by view id, handles back, share, save toggling, company detail and résumé
 * posting; every request carries jobId and the AppContext token, and every close passes through
 * activity_out.
 */
package com.oblavan.fesco.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.umeng.analytics.MobclickAgent;
import com.oblavan.fesco.R;
import com.oblavan.fesco.app.AppContext;
import com.oblavan.fesco.common.Share;
import com.oblavan.fesco.jsonAnalytic.JobDetailAnalytic;
import com.oblavan.fesco.jsonAnalytic.JobPositionAnalytic;
import com.oblavan.fesco.net.volley.StringCallBack;
import com.oblavan.fesco.net.volley.VolleyUtils;
import com.oblavan.fesco.ui.companyDetail.CompanyDetailActivity;
import com.oblavan.fesco.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class JobDetailActivity extends Activity {
    private AppContext appContext;
    /**
     * Tags are inflated here first only so their widths can be measured; the visible rows get
     * fresh copies of each tag.
     */
    private RelativeLayout hotTabLinearTest; // 测试的
    private LinearLayout jobWelfareLinear;
    /**
     * Measured tag widths in pixels, appended as each layout callback fires and later read back by
     * tag index.
     */
    private List hotTabWidthList = new ArrayList();
    /**
     * Index of the next tag not yet placed in a row; kept as a field so the row loop can resume
     * from it after closing a full row.
     */
    int hotTabFlag = 0;
    /**
     * Running width of the row being filled, reset to 0 whenever a row is closed.
     */
    int tempHotTabWidth = 0;
    private LinearLayout shareLinear;
    /**
     * Assigned in showData once the detail arrives; the share click reads its popup from here.
     */
    private Share share;
    private LinearLayout back;
    private LinearLayout collection;
    private TextView jobName;
    private TextView jobMoney;
    private TextView jobTime;
    private TextView jobLocation;
    private TextView jobDegree;
    private TextView jobStatus;
    private TextView jobNeedNum;
    private LinearLayout jobCompanyDetail; // 公司详情
    private TextView jobCompanyName;
    private TextView jobCompanyTrade;
    private TextView jobCompanyLocation;
    private ImageView jobCompanyImage;
    private TextView jobDesc;
    private LinearLayout jobRecommendLinear; // 相关职位父容器
    private TextView releaseText;
    private ImageView collectImage;
    private JobDetailAnalytic jobDetailAnalytic;
    private JobPositionAnalytic jobPositionAnalytic;
    /**
     * Résumé prompt popup: null until first built, and set back to null when a touch on its
     * content dismisses it.
     */
    private PopupWindow popupWindow;
    /**
     * Read from the intent in initData and used by every request and by the share link.
     */
    private String jobId;
    private SVProgressHUD mSVProgressHUD;// 加载圈

    /**
     * The HUD is shown before the views are bound and the requests start, so it covers the whole
     * load; initView must run before initEvent, which attaches listeners to the fields initView
     * sets.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.job_detail);
        appContext = (AppContext) getApplication();
        mSVProgressHUD = new SVProgressHUD(this);
        mSVProgressHUD.showWithStatus("加载中...");
        initView();
        initEvent();
        initData();
    }

    /**
     * Splits a comma-separated list into tags and wraps them into screen-wide rows; a null or
     * empty string adds nothing.
     */
    public void initHotTab(String s) {
        if (s == null || s.length() == 0) {
            return;
        }
        String[] splits = s.split(",");
        List list = new ArrayList();
        for (String split : splits) {
            list.add(split);
        }
        for (int i = 0; i < list.size(); i++) {
            LayoutInflater inflater = getLayoutInflater();
            // Each measuring view is tagged with its index so its layout callback can tell whether
            // it is the last tag.
            final View view = LayoutInflater.from(this).inflate(R.layout.job_welfare_item, null);
            view.setTag(i);
            hotTabLinearTest.addView(view);
            TextView textView = (TextView) view.findViewById(R.id.hot_tab_text);
            textView.setText(list.get(i).toString());
            ViewTreeObserver viewTreeObserver = view.getViewTreeObserver();
            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                public void onGlobalLayout() {
                    // The listener removes itself first so each view records its width only once.
                    view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    hotTabWidthList.add(view.getWidth());
                    // 最后一个标签测量完后按屏幕宽度分行排列，直到标签全部放下；比屏幕宽的标签独占一行
                    if (Integer.parseInt(view.getTag().toString()) == (list.size() - 1)) {
                        // Example with a 720 px screen and widths 300, 300, 300: the first row
                        // takes tags 0 and 1 (sum 600), adding tag 2 brings the sum to 900 so the
                        // row closes with hotTabFlag 2, and a second row holds tag 2 alone.
                        while (hotTabFlag < list.size()) {
                            LinearLayout linearLayout = createHotTabLinear();
                            jobWelfareLinear.addView(linearLayout);
                            for (int j = hotTabFlag; j < list.size(); j++) {
                                tempHotTabWidth += (Integer) hotTabWidthList.get(j);
                                // The child-count check lets an empty row accept a tag even when
                                // that tag alone reaches the screen width, so every pass of the
                                // while loop places at least one tag and hotTabFlag always
                                // advances.
                                if (tempHotTabWidth >= appContext.screenWidth && linearLayout.getChildCount() > 0) {
                                    // The tag that overflowed is not added to this row; it starts
                                    // the next one because hotTabFlag points at it and the width
                                    // sum restarts at 0.
                                    hotTabFlag = j;
                                    tempHotTabWidth = 0;
                                    break;
                                } else {
                                    LayoutInflater inflater = getLayoutInflater();
                                    // A new view is inflated for the row because each measuring
                                    // view already has hotTabLinearTest as its parent.
                                    final View view = LayoutInflater.from(JobDetailActivity.this).inflate(R.layout.job_welfare_item, null);
                                    TextView textView = (TextView) view.findViewById(R.id.hot_tab_text);
                                    textView.setText(list.get(j).toString());
                                    linearLayout.addView(view);
                                    hotTabFlag = j + 1;
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Builds one welfare row exactly as wide as the screen, with a 20 px top margin separating it
     * from the row above.
     */
    public LinearLayout createHotTabLinear() {
        LinearLayout linearLayout = new LinearLayout(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(appContext.screenWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 20, 0, 0);
        linearLayout.setLayoutParams(params);
        return linearLayout;
    }

    /**
     * Fills the detail screen from the parsed map; toString is called on each value read, so every
     * key used here is expected to be present.
     */
    private void showData(Map<String, Object> map) {
        /* 详情 */
        String money = "面议";
        // A salary_end of "0" means no range is given and the negotiable text stays; otherwise a
        // start of 8 and an end of 12 show as "8k-12k".
        if (!map.get("salary_end").equals("0")) {
            money = map.get("salary_start").toString() + "k-" + map.get("salary_end").toString() + "k";
        }
        jobMoney.setText(money);
		/* 弹窗 */
        String shareUrl = "";
        // The share link embeds the current jobId, and the computed money string is passed to the
        // share popup as well.
        shareUrl = "http://www.jobsite.example/job_detail?job_id=" + jobId;
        share = new Share(JobDetailActivity.this, appContext, map.get("job_name").toString(), map.get("position_des").toString(),
                shareUrl, "http://jobsite.example/static/mobile/images/logo_shareApp.png", money);
        initHotTab(map.get("boom").toString()); // 添加福利
        jobName.setText(map.get("job_name").toString());
        jobTime.setText(StringUtils.date3Time(map.get("dt_update").toString()));
        jobLocation.setText(map.get("job_city").toString());
        jobDegree.setText(map.get("education_str").toString());
        jobStatus.setText(map.get("job_type").toString());
        jobNeedNum.setText(map.get("need_num").toString());
        // Trade and company type are joined with no separator, then the scale follows after a bar.
        String s = map.get("trade").toString() + map.get("company_type").toString() + " | " + map.get("scale_str").toString();
        jobCompanyName.setText(map.get("company_name").toString());
        jobCompanyTrade.setText(s);
        jobCompanyLocation.setText(map.get("company_address").toString());
        String imageUrl = map.get("company_logo").toString();
        // An empty logo URL shows the placeholder; otherwise the URL is stored as the view's tag
        // before the cache load is requested for it.
        if (imageUrl == null || imageUrl.length() == 0) {
            jobCompanyImage.setImageDrawable(getResources().getDrawable(R.drawable.image_place));
        } else {
            jobCompanyImage.setTag(imageUrl);
            appContext.getHeadBitmapFromCache(imageUrl, jobCompanyImage, false);
        }
        // The company id kept as this tag is what the company-detail click later sends as "cyId".
        jobCompanyDetail.setTag(map.get("company_id"));
        jobDesc.setText(map.get("position_des").toString());
        // A collect value of "1" means the job is already saved, shown with the filled icon.
        if (map.get("collect").toString().equals("1")) {
            collectImage.setImageResource(R.drawable.shoucang1);
        } else {
            collectImage.setImageResource(R.drawable.shoucang);
        }
        // A resume_post value of "1" gives the send button the same delivered look that
        // sendLoadNet applies on success; its click listener stays attached.
        if (map.get("resume_post").toString().equals("1")) {
            releaseText.setText("已投递");
            releaseText.setTextColor(getResources().getColor(R.color.white));
            releaseText.setBackgroundResource(R.color.grey_CCCCCC);
        }
    }

    /**
     * Binds every view field from the job_detail layout; must run before initEvent and before any
     * response callback touches the views.
     */
    public void initView() {
        shareLinear = (LinearLayout) findViewById(R.id.share);
        hotTabLinearTest = (RelativeLayout) findViewById(R.id.search_hot_tab_test);
        back = (LinearLayout) findViewById(R.id.back);
        collection = (LinearLayout) findViewById(R.id.job_collection);
        jobName = (TextView) findViewById(R.id.job_detail_name);
        jobMoney = (TextView) findViewById(R.id.job_detail_money);
        jobTime = (TextView) findViewById(R.id.job_detail_time);
        jobLocation = (TextView) findViewById(R.id.job_detail_location);
        jobDegree = (TextView) findViewById(R.id.job_detail_degree);
        jobStatus = (TextView) findViewById(R.id.job_detail_status);
        jobNeedNum = (TextView) findViewById(R.id.job_detail_need_num);
        jobWelfareLinear = (LinearLayout) findViewById(R.id.job_detail_welfare_linear);
        jobCompanyDetail = (LinearLayout) findViewById(R.id.job_detail_company_detail);
        jobCompanyName = (TextView) findViewById(R.id.job_detail_company_name);
        jobCompanyTrade = (TextView) findViewById(R.id.job_detail_company_trade);
        jobCompanyLocation = (TextView) findViewById(R.id.job_detail_company_location);
        jobCompanyImage = (ImageView) findViewById(R.id.job_detail_company_image);
        jobDesc = (TextView) findViewById(R.id.job_detail_desc);
        jobRecommendLinear = (LinearLayout) findViewById(R.id.job_detail_recommend);
        releaseText = (TextView) findViewById(R.id.job_detail_release);
        collectImage = (ImageView) findViewById(R.id.job_collection_image);
    }

    /**
     * All five clickable views share buttonListener, which tells them apart by view id.
     */
    public void initEvent() {
        back.setOnClickListener(buttonListener);
        collection.setOnClickListener(buttonListener);
        releaseText.setOnClickListener(buttonListener);
        shareLinear.setOnClickListener(buttonListener);
        jobCompanyDetail.setOnClickListener(buttonListener);
    }

    /**
     * Expects the extras "id" and "jobName"; the detail and recommendation requests start together
     * and may complete in either order.
     */
    public void initData() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        jobId = bundle.getString("id");
        String jobName = bundle.getString("jobName");
        jobDetailAnalytic = new JobDetailAnalytic();
        jobPositionAnalytic = new JobPositionAnalytic();
        loadNet();
        recommendLoadNet(jobName);
    }

    private void loadNet() {
        // The job id and token are placed in the URL path rather than sent as parameters.
        String url = appContext.HOSTNAME_PORT + "/position-full/job-" + jobId + "/token-" + appContext.TOKEN;
        VolleyUtils.getInstance().volleyGetMethod(url, new StringCallBack() {
            @Override
            public void getStringData(String result) {
                Map<String, Object> map = jobDetailAnalytic.getMap(result);
                // Only a successfully parsed map dismisses the HUD and fills the screen.
                if (map != null) {
                    mSVProgressHUD.dismiss();
                    showData(map);
                } else {
                    // The HUD stays up in this branch, so a later back press is handled by the
                    // first branch of onKeyDown.
                    Toast.makeText(JobDetailActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void errorMsg(String msg) {
                mSVProgressHUD.dismiss();
                Toast.makeText(JobDetailActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void getBitmapData(Bitmap bitmap) {
            }
        });
    }

    private void collectLoadNet() {
        // Posts the token and job id so the server toggles the saved state; the reply's
        // data.collect gives the new state, "0" unsaved and "1" saved, and the icon and toast
        // follow it.
        String url = appContext.HOSTNAME_PORT + "/add_or_del_collect";
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("token", appContext.TOKEN);
        hashMap.put("job_id", jobId);
        VolleyUtils.getInstance().volleyPostMethod(url, hashMap, new StringCallBack() {
            @Override
            public void getStringData(String result) {
                Log.i("asasdasda", result + "");
                try {
                    JSONObject jsonOb = new JSONObject(result);
                    if (jsonOb.getString("status").equals("success")) {
                        JSONObject jsonObject = jsonOb.getJSONObject("data");
                        if (jsonObject.getString("collect").equals("0")) {
                            collectImage.setImageResource(R.drawable.shoucang);
                            Toast.makeText(JobDetailActivity.this, "取消成功", Toast.LENGTH_SHORT).show();
                        } else if (jsonObject.getString("collect").equals("1")) {
                            collectImage.setImageResource(R.drawable.shoucang1);
                            Toast.makeText(JobDetailActivity.this, "收藏成功", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(JobDetailActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(JobDetailActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void errorMsg(String msg) {
                Toast.makeText(JobDetailActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void getBitmapData(Bitmap bitmap) {
            }
        });
    }

    /* 发送 */
    private void sendLoadNet() {
        // Posts the résumé for this job; on success the send button switches to the delivered
        // style and a hint popup appears anchored to the back view.
        String url = appContext.HOSTNAME_PORT + "/post-resume";
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("token", appContext.TOKEN);
        hashMap.put("job_id", jobId);
        VolleyUtils.getInstance().volleyPostMethod(url, hashMap, new StringCallBack() {
            @Override
            public void getStringData(String result) {
                if (jobDetailAnalytic.getStatus(result)) {
                    releaseText.setText("已投递");
                    releaseText.setTextColor(getResources().getColor(R.color.white));
                    releaseText.setBackgroundResource(R.color.grey_CCCCCC);
                    appContext.hint.getPopupWindow("投递成功", back);
                } else {
                    // On failure the errorcode from the error map picks the response: 10 opens the
                    // résumé prompt, 20 reports already delivered, 500 reports a server error, and
                    // any other code shows nothing.
                    Map<String, Object> map = jobDetailAnalytic.getErrorMap(result);
                    int errorCode = Integer.parseInt(map.get("errorcode").toString());
                    switch (errorCode) {
                        case 10:
                            // getPopupWindow builds the window when the field is null; the field
                            // itself is then shown full screen anchored to the back view.
                            getPopupWindow("1");
                            popupWindow.showAtLocation(back, Gravity.NO_GRAVITY, 0, 0);
                            break;
                        case 20:
                            appContext.hint.getPopupWindow("职位已投递", back);
                            break;
                        case 500:
                            appContext.hint.getPopupWindow("服务器异常", back);
                            break;
                    }
                }
            }

            @Override
            public void errorMsg(String msg) {
                Toast.makeText(JobDetailActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void getBitmapData(Bitmap bitmap) {

            }
        });
    }

    /* 加载推荐 */
    public void recommendLoadNet(String job_name) {
        // Searches page 0 for up to 10 jobs with the same name; errors are ignored, so the related
        // section simply stays empty.
        String url = appContext.HOSTNAME_PORT + "/search";
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("token", appContext.TOKEN);
        hashMap.put("page", "0");
        hashMap.put("num", 10 + "");
        hashMap.put("job_name", job_name);
        VolleyUtils.getInstance().volleyPostMethod(url, hashMap, new StringCallBack() {
            @Override
            public void getStringData(String result) {
                List<Map<String, Object>> list = jobPositionAnalytic.getList(result);
                if (list != null) {
                    showRecommend(list);
                }
            }

            @Override
            public void errorMsg(String msg) {

            }

            @Override
            public void getBitmapData(Bitmap bitmap) {
            }
        });
    }

    /**
     * Adds at most six related jobs (indices 0 to 5) into jobRecommendLinear, even though up to
     * ten may be returned.
     */
    public void showRecommend(List<Map<String, Object>> list) {
        for (int i = 0; i < list.size(); i++) {
            if (i <= 5) {
                View view = LayoutInflater.from(this).inflate(R.layout.home_frag_list_item, null);
                jobRecommendLinear.addView(view);
                LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.item_linear);
                ImageView imageView = (ImageView) view.findViewById(R.id.image);
				/* 信息显示 */
                TextView jobName = (TextView) view.findViewById(R.id.job_name);
                TextView companyName = (TextView) view.findViewById(R.id.company_name);
                TextView companyAddEdu = (TextView) view.findViewById(R.id.company_address_edu);
                TextView releaseTime = (TextView) view.findViewById(R.id.release_time);
                TextView money = (TextView) view.findViewById(R.id.money);
				/* 增加id */
                linearLayout.setTag(list.get(i).get("id"));
				/* 增加职位tag */
                linearLayout.setTag(R.id.tag_job_name, list.get(i).get("job_name"));
                jobName.setText(list.get(i).get("job_name").toString());
                companyName.setText(list.get(i).get("company_name").toString());
                // City, education and job type are joined with two spaces; missing values are
                // concatenated as "null" rather than failing.
                String s = list.get(i).get("job_city") + "  " + list.get(i).get("education_str") + "  " + list.get(i).get("job_type");
                companyAddEdu.setText(s);
                releaseTime.setText(StringUtils.date4Time(list.get(i).get("dt_update").toString()));
                String salary = "";
                // Same salary rule as showData: an end of "0" shows the negotiable text.
                if (list.get(i).get("salary_end").equals("0")) {
                    salary = "面议";
                } else {
                    salary = list.get(i).get("salary_start").toString() + "k-" + list.get(i).get("salary_end").toString() + "k";
                }
                money.setText(salary);
				/* 图片加载 */
                final String imageUrl = list.get(i).get("image").toString();
                if (imageUrl == null || imageUrl.length() == 0) {
                    imageView.setImageDrawable(this.getResources().getDrawable(R.drawable.image_place));
                } else {
                    imageView.setTag(imageUrl);
                    appContext.getHeadBitmapFromCache(imageUrl, imageView, false);
                }
                linearLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opening a related job starts another instance of this activity on top of
                        // the current one, passing the same two extras this screen reads.
                        Intent intent = new Intent(JobDetailActivity.this, JobDetailActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("id", view.getTag().toString());
                        bundle.putString("jobName", view.getTag(R.id.tag_job_name).toString());
                        intent.putExtras(bundle);
                        startActivity(intent);
                        appContext.activity_in(JobDetailActivity.this);
                    }
                });
            }
        }
    }

    /**
     * Acts as a toggle: while a window is held it dismisses it and returns null, leaving the field
     * set; with none it builds a new one and returns it.
     */
    public PopupWindow getPopupWindow(String num) {
        if (null != popupWindow) {
            popupWindow.dismiss();
            return null;
        } else {
            initPopupWindow(num);
            return popupWindow;
        }
    }

    protected void initPopupWindow(String num) {
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View popupWindow_view = layoutInflater.inflate(R.layout.pop_go_to_resume, null);
        TextView hintMsg = (TextView) popupWindow_view.findViewById(R.id.go_to_resume);
        // The window fills the screen and is focusable, so it takes input until dismissed.
        popupWindow = new PopupWindow(popupWindow_view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
                true);
        popupWindow.setAnimationStyle(R.style.AnimationPop2);
        hintMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses the prompt through the toggle before moving to the résumé screen.
                getPopupWindow("1");
                Intent intent = new Intent(JobDetailActivity.this, ResumeActivity.class);
                startActivity(intent);
                appContext.activity_in(JobDetailActivity.this);
            }
        });
        popupWindow_view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A touch on the content dismisses the window and clears the field so the next
                // error-10 reply builds a fresh one; returning false leaves the event unconsumed.
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    popupWindow = null;
                }
                return false;
            }
        });
    }

    /**
     * Dispatches clicks by view id; saving and sending open LoginActivity instead when
     * appContext.isLogin() is false.
     */
    private View.OnClickListener buttonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back:
                    finish();
                    break;
                case R.id.share:
				/* 分享 */
                    PopupWindow popupWindow = share.getPopupWindow();
                    // share.getPopupWindow may return null, in which case the click shows nothing.
                    if (popupWindow != null) {
                        int[] location = new int[2];
                        v.getLocationOnScreen(location);
                        // Places the popup directly above the button using the popup's reported
                        // height: with the button top at y 1800 and a height of 400, the popup is
                        // drawn at y 1400.
                        popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, location[0], location[1] - popupWindow.getHeight());
                    }
                    break;
                case R.id.job_collection:
				/* 收藏职位 */
                    if (appContext.isLogin()) {
                        collectLoadNet();
                    } else {
                        Intent intent = new Intent(JobDetailActivity.this, LoginActivity.class);
                        startActivity(intent);
                    }
                    break;
                case R.id.job_detail_company_detail:
					/* 公司详情 */
                    Intent intent = new Intent(JobDetailActivity.this, CompanyDetailActivity.class);
                    Bundle b = new Bundle();
                    // Uses the company id stored on this view by showData.
                    b.putString("cyId", jobCompanyDetail.getTag().toString());
                    intent.putExtras(b);
                    startActivity(intent);
                    appContext.activity_in(JobDetailActivity.this);
                    break;
                case R.id.job_detail_release:
                    if (appContext.isLogin()) {
					/* 投递简历 */
                        sendLoadNet();
                    } else {
                        Intent intent1 = new Intent(JobDetailActivity.this, LoginActivity.class);
                        startActivity(intent1);
                    }
                    break;
            }
        }
    };

    /**
     * Handles only the first back key event, ignoring repeats. While the HUD is still showing,
     * back dismisses it and closes the screen; otherwise the screen closes only when
     * appContext.hint.isTimeIce is set.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            if (mSVProgressHUD.isShowing()) {
                mSVProgressHUD.dismiss();
                finish();
            } else {
                if (appContext.hint.isTimeIce) {
                    finish();
                    return true;
                }
            }
            // In the remaining back cases the handler returns false without calling super, so it
            // does not close the screen itself.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Every close, whether from the back view, the key handler or the HUD path, passes through
     * here, so appContext.activity_out runs for this activity each time.
     */
    @Override
    public void finish() {
        super.finish();
        appContext.activity_out(this);
    }

    @Override
    public void onResume() {
        // The MobclickAgent resume call here is paired with the pause call in onPause.
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
