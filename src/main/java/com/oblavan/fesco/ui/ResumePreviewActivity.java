/*
 * Shows a read-only preview of the signed-in user's résumé, fetched from the server on open.
 * onCreate binds every view, wires the back button and then sends a GET request carrying the app
 * token. The response string is parsed by ResumeAnalytic into a map, and showResume renders it.
 * Basic and expectation fields go into fixed TextViews, and a row is hidden when its value is
 * empty. Each list section (education, school duties, awards, social practice, certificates, work)
 * inflates one item view per entry and appends it to its own container, while images go through
 * AppContext's head-bitmap cache.
 */
package com.oblavan.fesco.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.oblavan.fesco.R;
import com.oblavan.fesco.app.AppContext;
import com.oblavan.fesco.jsonAnalytic.ResumeAnalytic;
import com.oblavan.fesco.net.volley.StringCallBack;
import com.oblavan.fesco.net.volley.VolleyUtils;

import java.util.List;
import java.util.Map;

/**
 * Fields hold views looked up once in initView and filled later by showResume when the network
 * response arrives.
 */
public class ResumePreviewActivity extends Activity {

    private LinearLayout back;
    //基本信息的对象
    private ImageView userImage;
    private Bitmap bitmap;
    private TextView userNameText;
    private TextView userSexText;
    private TextView userAgeText;
    private TextView userEduText;
    private TextView userMarryText;
    private TextView userAddressText;
    private TextView userPolityText;
    private TextView userMobileText;
    private TextView userEmailText;
    //期望信息对象
    private TextView expectIntent;
    private TextView expectAddress;
    private TextView expectJob;
    private TextView expectTrade;
    private TextView expectSalary;
    //教育经历布局
    private LinearLayout eduLinear;
    //学校的布局
    private LinearLayout schoolAwardLinear;
    private LinearLayout schoolDutyLinear;
    private LinearLayout schoolProLinear;
    private LinearLayout schoolCertificateLinear;
    //工作经验相关布局
    private LinearLayout workLinear;
    //自我评价
    private TextView evaText;

    //应用全局对象
    private AppContext appContext;
    //自己的解析工具类
    private ResumeAnalytic resumeAnalytic;

    /**
     * The order matters: setContentView must come before initView so findViewById can see the
     * layout, and appContext must be set before the request whose callback loads images through
     * it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.resume_preview);
        appContext = (AppContext) getApplication();
        initView();
        initEvent();
        initData();
    }

    /**
     * Every id looked up here must exist in resume_preview, otherwise the field stays null and the
     * first setText or addView on it in showResume throws.
     */
    public void initView () {

        back = (LinearLayout)findViewById(R.id.back);

        //基本信息的对象
        userImage = (ImageView)findViewById(R.id.resume_image);
        userNameText = (TextView)findViewById(R.id.resume_user_name);
        userSexText = (TextView)findViewById(R.id.resume_user_sex);
        userAgeText = (TextView)findViewById(R.id.resume_user_birth);
        userEduText = (TextView)findViewById(R.id.resume_user_education);
        userMarryText = (TextView)findViewById(R.id.resume_user_marry);
        userAddressText = (TextView)findViewById(R.id.resume_user_address);
        userPolityText = (TextView)findViewById(R.id.resume_user_polity);
        userMobileText = (TextView)findViewById(R.id.resume_user_mobile);
        userEmailText = (TextView)findViewById(R.id.resume_user_email);

        //期望信息对象
        expectIntent = (TextView)findViewById(R.id.resume_profession_intent);
        expectAddress = (TextView)findViewById(R.id.resume_profession_address);
        expectJob = (TextView)findViewById(R.id.resume_profession_profession);
        expectTrade = (TextView)findViewById(R.id.resume_profession_business);
        expectSalary = (TextView)findViewById(R.id.resume_profession_money);

        //教育经历布局
        eduLinear = (LinearLayout)findViewById(R.id.resume_education_linear);

        //工作经验相关布局
        workLinear = (LinearLayout)findViewById(R.id.resume_work_linear);
        //自我评价
        evaText = (TextView)findViewById(R.id.resume_evaluate);

        //学校的布局
        schoolDutyLinear = (LinearLayout)findViewById(R.id.resume_school_duty_linear);
        schoolAwardLinear = (LinearLayout)findViewById(R.id.resume_school_award_linear);
        schoolProLinear = (LinearLayout)findViewById(R.id.resume_school_social_practice_linear);
        schoolCertificateLinear = (LinearLayout)findViewById(R.id.resume_school_certificate_linear);

    }

    /**
     * The back control calls the overridden finish, so AppContext is also told the activity is
     * leaving.
     */
    public void initEvent () {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * resumeAnalytic is created before loadNet because the response callback parses with it.
     */
    public void initData () {
        resumeAnalytic = new ResumeAnalytic();
        loadNet();
    }

    /**
     * Returns text unchanged. When text is empty, it hides the parent of v so that the label and
     * its value disappear together. This relies on each basic-info TextView sitting directly
     * inside its own row container. text must be non-null, or equals throws.
     */
    public String hideRowIfEmpty(View v, String text) {
        String result = text;
        if (result.equals("")) {
            ((View)v.getParent()).setVisibility(View.GONE);
            result = "";
        }
        return result;
    }
    //加载数据
    public void showResume (Map<String, Object> map) {
        // A null map renders nothing and the views keep their layout defaults. Every
        // map.get(...).toString() below needs its key present with a non-null value, or it throws
        // NullPointerException.
        if (map != null) {
            String imageUrl = map.get("avatar").toString();
            // After toString the URL cannot be null, so the length test decides: an empty avatar
            // URL shows the bundled default drawable.
            if (imageUrl == null || imageUrl.length() == 0) {
                userImage.setImageDrawable(getResources().getDrawable(R.drawable.morentouxiang));
            } else {
                // The URL is stored on the ImageView as its tag before the same view is passed to
                // the cache loader.
                userImage.setTag(imageUrl);
                appContext.getHeadBitmapFromCache(imageUrl, userImage, false);
            }
            //基本信息赋值
            userNameText.setText(hideRowIfEmpty(userNameText, map.get("name").toString()));
            userSexText.setText(hideRowIfEmpty(userSexText, map.get("sex").toString()));
            userAgeText.setText(hideRowIfEmpty(userAgeText, map.get("birth_year").toString()));
            userEduText.setText(hideRowIfEmpty(userEduText, map.get("education").toString()));
            userMarryText.setText(hideRowIfEmpty(userMarryText, map.get("marriage").toString()));
            userAddressText.setText(hideRowIfEmpty(userAddressText, map.get("place").toString()));
            userPolityText.setText(hideRowIfEmpty(userPolityText, map.get("polity_face").toString()));
            userMobileText.setText(hideRowIfEmpty(userMobileText, map.get("mobile").toString()));
            userEmailText.setText(hideRowIfEmpty(userEmailText, map.get("email").toString()));
            //期望信息赋值
            expectIntent.setText(hideRowIfEmpty(expectIntent, map.get("expect_intent").toString()));
            expectAddress.setText(hideRowIfEmpty(expectAddress, map.get("expect_city").toString()));
            expectJob.setText(hideRowIfEmpty(expectJob, map.get("expect_job").toString()));
            expectTrade.setText(hideRowIfEmpty(expectTrade, map.get("expect_trade").toString()));
            expectSalary.setText(hideRowIfEmpty(expectSalary, map.get("expect_salary").toString()));


            //教育经历
            List<Map<String, Object>> eduList = (List<Map<String, Object>>)map.get("edu");
            // A section is rendered only when its first entry has at least one non-empty field, so
            // a server "blank" placeholder row suppresses the whole section. Later entries are not
            // checked. An empty list, like a missing one, shows no section.
            if (eduList != null && eduList.size() != 0 &&
                    (!eduList.get(0).get("school").equals("") ||
                            !eduList.get(0).get("major").equals("") ||
                            !eduList.get(0).get("start_time").equals("") ||
                            !eduList.get(0).get("end_time").equals("") ||
                            !eduList.get(0).get("degree").equals(""))) {
                // Item views are only ever appended and never cleared, so calling showResume a
                // second time would add a second copy of every entry.
                for (int i = 0; i < eduList.size(); i++) {
                    // Inflating with a null root means the item's own root layout params are not
                    // resolved against eduLinear. addView then applies default params.
                    View v = LayoutInflater.from(this).inflate(R.layout.resume_edu_item, null);
                    eduLinear.addView(v);
                    LinearLayout eduReplace = (LinearLayout) v.findViewById(R.id.resume_edu_item_replace);
                    LinearLayout eduModify = (LinearLayout) v.findViewById(R.id.resume_edu_item_modify);
                    TextView schoolText = (TextView) v.findViewById(R.id.resume_edu_item_school_name);
                    TextView majorText = (TextView) v.findViewById(R.id.resume_edu_item_major);
                    TextView classText = (TextView) v.findViewById(R.id.resume_edu_item_class);
                    TextView entrance1Text = (TextView) v.findViewById(R.id.resume_edu_item_entrance1);
                    TextView eduText = (TextView) v.findViewById(R.id.resume_edu_item_edu);
                    // The item layout's modify container is hidden here, leaving only the
                    // displayed fields.
                    eduModify.setVisibility(View.GONE);
                    // The replace container is shown only from the second entry on. With three
                    // entries, it is visible on items 1 and 2 and stays as the layout sets it on
                    // item 0.
                    if (i != 0) {
                        eduReplace.setVisibility(View.VISIBLE);
                    }
                    schoolText.setText(eduList.get(i).get("school").toString());
                    majorText.setText(eduList.get(i).get("major").toString());
                    classText.setText(eduList.get(i).get("classroom").toString());
                    StringBuilder sb = new StringBuilder();
                    // StringBuilder.append(Object) writes "null" for a missing key instead of
                    // throwing. For example, a start_time of 2010 and an end_time of 2014 give
                    // "2010-2014", and an absent end_time gives "2010-null".
                    String dateStr = sb.append(eduList.get(i).get("start_time")).append("-").append(eduList.get(i).get("end_time")).toString();
                    entrance1Text.setText(dateStr);
                    eduText.setText(eduList.get(i).get("degree").toString());

                }
            }
            //学校职务
            List<Map<String, Object>> schoolJobList = (List<Map<String, Object>>)map.get("schoolJob");
            // School duties are gated the same way: the section renders only if any of the first
            // entry's job_info, start_time, end_time, job_name or school_name is non-empty.
            if (schoolJobList != null && schoolJobList.size() != 0 &&
                            (!schoolJobList.get(0).get("job_info").equals("") ||
                            !schoolJobList.get(0).get("start_time").equals("") ||
                            !schoolJobList.get(0).get("end_time").equals("") ||
                            !schoolJobList.get(0).get("job_name").equals("") ||
                            !schoolJobList.get(0).get("school_name").equals(""))) {
                for (int i = 0; i < schoolJobList.size(); i++) {
                    View v = LayoutInflater.from(this).inflate(R.layout.resume_school_duty_preview_item, null);
                    schoolDutyLinear.addView(v);
                    LinearLayout duties = (LinearLayout) v.findViewById(R.id.resume_school_duty_item_replace);
                    TextView dutyTitle = (TextView) v.findViewById(R.id.resume_school_duty_item_duty_name);
                    TextView schoolTitle = (TextView) v.findViewById(R.id.resume_school_duty_item_school_name);
                    TextView timerTitle = (TextView) v.findViewById(R.id.resume_school_duty_item_time);
                    TextView dutyDesc = (TextView) v.findViewById(R.id.resume_school_duty_item_desc);
                    // The replace container is shown on every item except the first, as in
                    // education.
                    if (i != 0) {
                        duties.setVisibility(View.VISIBLE);
                    }
                    dutyTitle.setText(schoolJobList.get(i).get("job_name").toString());
                    schoolTitle.setText(schoolJobList.get(i).get("school_name").toString());
                    StringBuilder dateSb = new StringBuilder();
                    // The time is shown as "start-end", with the same "null" behavior for a
                    // missing key as the education dates.
                    String dateStr = dateSb.append(schoolJobList.get(i).get("start_time")).append("-").append(schoolJobList.get(i).get("end_time")).toString();
                    timerTitle.setText(dateStr);
                    dutyDesc.setText(schoolJobList.get(i).get("job_info").toString());
                }
            }

            //在校奖项
            List<Map<String, Object>> schoolAwardList = (List<Map<String, Object>>)map.get("schoolAward");
            // Awards are gated on the first entry's rewards_name, rewards_info, start_time,
            // end_time or school_name.
            if (schoolAwardList != null && schoolAwardList.size() != 0 && (!schoolAwardList.get(0).get("rewards_name").equals("") ||
                            !schoolAwardList.get(0).get("rewards_info").equals("") ||
                            !schoolAwardList.get(0).get("start_time").equals("") ||
                            !schoolAwardList.get(0).get("end_time").equals("") ||
                            !schoolAwardList.get(0).get("school_name").equals(""))) {
                for (int i = 0; i < schoolAwardList.size(); i++) {
                    View v = LayoutInflater.from(this).inflate(R.layout.resume_school_award_preview_item, null);
                    schoolAwardLinear.addView(v);
                    LinearLayout awardReplace = (LinearLayout)v.findViewById(R.id.resume_school_award_item_replace);
                    TextView awardTitle = (TextView) v.findViewById(R.id.resume_school_award_item_award_name);
                    TextView schoolTitle = (TextView) v.findViewById(R.id.resume_school_award_item_school_name);
                    TextView timerTitle = (TextView) v.findViewById(R.id.resume_school_award_item_time);
                    TextView awardDesc = (TextView) v.findViewById(R.id.resume_school_award_item_desc);
                    if (i != 0) {
                        awardReplace.setVisibility(View.VISIBLE);
                    }
                    awardTitle.setText(schoolAwardList.get(i).get("rewards_name").toString());
                    schoolTitle.setText(schoolAwardList.get(i).get("school_name").toString());
                    // Only start_time is shown for an award. Unlike the other sections, no range
                    // is shown, and end_time is used only in the gate above.
                    timerTitle.setText(schoolAwardList.get(i).get("start_time").toString());
                    awardDesc.setText(schoolAwardList.get(i).get("rewards_info").toString());
                }
            }

            //社会实践
            List<Map<String, Object>> experienceList = (List<Map<String, Object>>)map.get("experience");
            // Social practice is gated on the first entry's end_time, start_time, project_name,
            // description or title.
            if (experienceList != null && experienceList.size() != 0 && (!experienceList.get(0).get("end_time").equals("") ||
                    !experienceList.get(0).get("start_time").equals("") ||
                    !experienceList.get(0).get("project_name").equals("") ||
                    !experienceList.get(0).get("description").equals("") ||
                    !experienceList.get(0).get("title").equals(""))) {
                for (int i = 0; i < experienceList.size(); i++) {
                    View v = LayoutInflater.from(this).inflate(R.layout.resume_school_social_pro_preview_item, null);
                    schoolProLinear.addView(v);
                    LinearLayout proReplace = (LinearLayout)v.findViewById(R.id.resume_school_social_pro_replace);
                    TextView proTitle = (TextView) v.findViewById(R.id.resume_school_social_pro_item_pro_name);
                    TextView roleTitle = (TextView) v.findViewById(R.id.resume_school_social_pro_item_role);
                    TextView timerTitle = (TextView) v.findViewById(R.id.resume_school_social_pro_item_time);
                    TextView proDesc = (TextView) v.findViewById(R.id.resume_school_social_pro_item_desc);
                    if (i != 0) {
                        proReplace.setVisibility(View.VISIBLE);
                    }
                    proTitle.setText(experienceList.get(i).get("project_name").toString());
                    // The entry's "title" value is shown in the role view.
                    roleTitle.setText(experienceList.get(i).get("title").toString());
                    proDesc.setText(experienceList.get(i).get("description").toString());
                    StringBuilder locTimerSb = new StringBuilder();
                    String dateStr = locTimerSb.append(experienceList.get(i).get("start_time")).append("-").append(experienceList.get(i).get("end_time")).toString();
                    timerTitle.setText(dateStr);
                }
            }

            //证书
            List<Map<String, Object>> certificateList = (List<Map<String, Object>>) map.get("certificate");
            // As in every section, an empty list is checked before reading index 0.
            if (certificateList != null && certificateList.size() != 0) {
                // Certificates are gated on the first entry's id, certificate_name or
                // certificate_image. A non-empty id alone is enough to render the section.
                if (!certificateList.get(0).get("id").equals("") ||
                        !certificateList.get(0).get("certificate_name").equals("") ||
                        !certificateList.get(0).get("certificate_image").equals("")) {
                    for (int i = 0; i < certificateList.size(); i++) {
                        View v = LayoutInflater.from(this).inflate(R.layout.resume_certificate_preview_item, null);
                        schoolCertificateLinear.addView(v);
                        LinearLayout certificateReplace = (LinearLayout)v.findViewById(R.id.resume_certificate_item_replace);
                        TextView certificateName = (TextView) v.findViewById(R.id.resume_certificate_item_name);
                        ImageView certificateImage = (ImageView) v.findViewById(R.id.resume_certificate_item_image);
                        if (i != 0) {
                            certificateReplace.setVisibility(View.VISIBLE);
                        }
                        certificateName.setText(certificateList.get(i).get("certificate_name").toString());
                        String certificateImageUrl = certificateList.get(i).get("certificate_image").toString();
                        Log.i("imageUrl", imageUrl + "");
                        // This follows the same rule as the avatar: an empty certificate URL shows
                        // the default drawable, and otherwise the URL is set as the tag and loaded
                        // through the cache into this item's ImageView.
                        if (certificateImageUrl == null || certificateImageUrl.length() == 0) {
                            certificateImage.setImageDrawable(getResources().getDrawable(R.drawable.morentouxiang));
                        } else {
                            certificateImage.setTag(certificateImageUrl);
                            appContext.getHeadBitmapFromCache(certificateImageUrl, certificateImage, false);
                        }
                    }
                }
            }
            //工作经验
            List<Map<String, Object>> workList = (List<Map<String, Object>>)map.get("work");
            // Work is gated on seven fields of the first entry: company, trade, title, area,
            // start_time, end_time and duty.
            if (workList != null && workList.size() != 0 && (!workList.get(0).get("company").equals("") ||
                    !workList.get(0).get("trade").equals("") ||
                    !workList.get(0).get("title").equals("") ||
                    !workList.get(0).get("area").equals("") ||
                    !workList.get(0).get("start_time").equals("") ||
                    !workList.get(0).get("end_time").equals("") ||
                    !workList.get(0).get("duty").equals(""))) {
                for (int i = 0; i < workList.size(); i++) {
                    View v = LayoutInflater.from(this).inflate(R.layout.resume_work_preview_item, null);
                    workLinear.addView(v);
                    LinearLayout workReplace = (LinearLayout) v.findViewById(R.id.resume_work_item_replace);
                    LinearLayout workModify = (LinearLayout)v.findViewById(R.id.resume_work_item_modify);
                    TextView companyName = (TextView) v.findViewById(R.id.resume_work_item_company_name);
                    TextView companyIndustry = (TextView) v.findViewById(R.id.resume_work_item_company_industry);
                    TextView itemName = (TextView)v.findViewById(R.id.resume_work_item_job_name);
                    TextView itemAddress = (TextView)v.findViewById(R.id.resume_work_item_address);
                    TextView entry = (TextView)v.findViewById(R.id.resume_work_item_entry);
                    TextView dutyText = (TextView)v.findViewById(R.id.resume_work_item_duty);
                    // The modify container is hidden and the replace container is shown from the
                    // second entry on, matching the education items.
                    workModify.setVisibility(View.GONE);
                    if (i != 0) {
                        workReplace.setVisibility(View.VISIBLE);
                    }
                    companyName.setText(workList.get(i).get("company").toString());
                    companyIndustry.setText(workList.get(i).get("trade").toString());
                    itemName.setText(workList.get(i).get("title").toString());
                    itemAddress.setText(workList.get(i).get("area").toString());
                    StringBuilder sb = new StringBuilder();
                    // The entry period is built as "start-end". For example, "2015.3" and "2018.6"
                    // give "2015.3-2018.6".
                    String dateStr = sb.append(workList.get(i).get("start_time")).append("-").append(workList.get(i).get("end_time")).toString();
                    entry.setText(dateStr);
                    dutyText.setText(workList.get(i).get("duty").toString());
                }
            }

            //自我评价
            String eva = map.get("evaluation").toString();
            // The evaluation is set only when non-empty. An empty one leaves evaText with whatever
            // text the layout gives it.
            if (eva.length() != 0) {
                evaText.setText(eva);
            }
        }
    }

    //加载数据
    public void loadNet () {

        // The URL joins the host, a fixed path and the current token, which is read at call time
        // rather than when the activity was created.
        String url = AppContext.HOSTNAME_PORT + "/resume-view/v1/cv-Noneid/token-" + AppContext.TOKEN;
        // This is a GET through the VolleyUtils singleton. The bitmap and error callbacks do
        // nothing for this request, so a failed request leaves the screen showing only layout
        // defaults.
        VolleyUtils.getInstance().volleyGetMethod(url, new StringCallBack() {
            @Override
            public void getBitmapData(Bitmap bitmap) {
                Log.i("333", "333");
            }

            @Override
            public void getStringData(String answer) {
                // The parsed map goes straight to showResume, which ignores a null map.
                Map<String, Object> map = resumeAnalytic.getMap(answer);
                showResume(map);
            }
            @Override
            public void errorMsg(String answer) {

            }
        });
    }

    /**
     * super.finish runs first, then AppContext.activity_out is notified. The system back key also
     * reaches here, because Activity's default back handling calls finish.
     */
    @Override
    public void finish() {
        super.finish();
        appContext.activity_out(this);
    }

    /**
     * MobclickAgent.onResume and onPause are paired in each visible activity so analytics can time
     * the page session.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    /**
     * This pairs with the MobclickAgent.onResume call above.
     */
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
