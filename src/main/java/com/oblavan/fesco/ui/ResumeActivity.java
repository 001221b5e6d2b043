/*
 * Shows the résumé fetched from the server with the app token, section by section: base info,
 * expected job, education, school duties, awards, practice, certificates, work and
 * self-evaluation. onCreate finds and wires the views, then requests the data; the parsed map goes
 * to showResume, which picks a filled or placeholder layout for each section and rebuilds the list
 * rows. Taps open an editor activity, passing the shared support object and a position string.
 * Coming back through onRestart either uploads a cached avatar photo, with a handler polling the
 * shared progress field into a HUD and updateHead posting the new file name, or reloads the
 * résumé.
 */
package com.oblavan.fesco.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.umeng.analytics.MobclickAgent;
import com.oblavan.fesco.R;
import com.oblavan.fesco.app.AppContext;
import com.oblavan.fesco.bean.Support;
import com.oblavan.fesco.common.pictureSelect.PictureSelectMain;
import com.oblavan.fesco.inter.OSSUnitInter;
import com.oblavan.fesco.jsonAnalytic.ResumeAnalytic;
import com.oblavan.fesco.net.volley.StringCallBack;
import com.oblavan.fesco.net.volley.VolleyUtils;
import com.oblavan.fesco.util.FileUtils;
import com.oblavan.fesco.util.OSSUnit;
import com.oblavan.fesco.util.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * State shared across callbacks: support carries the latest response map to every editor,
 * imageName links the upload started in onRestart to the later server update, and progress is
 * written by the upload callback and read by the polling handler.
 */
public class ResumeActivity extends Activity {
    /**
     * Each section has a filled layout and a placeholder; showResume sets one of the pair to
     * VISIBLE and the other to GONE for base info and expected job. For the evaluation section it
     * only makes the filled layout visible.
     */
    private RelativeLayout baseYesDataRelative;
    private LinearLayout baseNoDataLinear;
    private RelativeLayout professionYesDataRelative;
    private LinearLayout professionNoDataLinear;
    private RelativeLayout evaYesDataRelative;
    private LinearLayout evaNoDataLinear;

    private LinearLayout back;
    private LinearLayout resumePreview;
    /**
     * resume_user_base_modify is looked up into both userBaseLinear and userBaseModify, so both
     * fields hold the same view; the click listener is attached through userBaseLinear.
     */
    private LinearLayout userBaseLinear;
    private ImageView userImage;

    /**
     * These nine texts are filled only when at least one base field in the map is non-empty; any
     * empty field then shows as blank text in its row.
     */
    private TextView userNameText;
    private TextView userSexText;
    private TextView userBirthText;
    private TextView userEduText;
    private TextView userMarryText;
    private TextView userAddressText;
    private TextView userPolityText;
    private TextView userMobileText;
    private TextView userEmailText;
    private TextView expectIntent;
    private TextView expectAddress;
    private TextView expectJob;
    private TextView expectTrade;
    private TextView expectSalary;
    /**
     * Row containers for the list sections; showResume clears each one and inflates one item
     * layout per list entry, so the rows mirror the latest response.
     */
    private LinearLayout eduLinear;
    private LinearLayout schoolDutyLinear;
    private LinearLayout schoolAwardLinear;
    private LinearLayout schoolProLinear;
    private LinearLayout schoolCertificateLinear;
    private LinearLayout workLinear;
    private TextView evaText;

    /**
     * Placeholders shown when a list is missing, empty or has a blank first entry; tapping one
     * opens the matching editor, in most cases with position "" and no support extra.
     */
    private LinearLayout eduNoDataLinear;
    private LinearLayout schoolDutyNoDataLinear;
    private LinearLayout schoolAwardNoDataLinear;
    private LinearLayout schoolProNoDataLinear;
    private LinearLayout schoolCertificateNoDataLinear;
    private LinearLayout workNoDataLinear;
    /**
     * Hidden once five or more certificates are shown, so no more can be added from this screen.
     */
    private LinearLayout certificateAdd;

    private LinearLayout userBaseModify;
    private LinearLayout professionModify;
    private LinearLayout evaModify;
    private LinearLayout eduAdd;
    private LinearLayout workAdd;
    private LinearLayout schoolDutyAdd;
    private LinearLayout schoolAwardAdd;
    private LinearLayout schoolProAdd;

    /**
     * Holds the last map passed to showResume and is sent as the "support" extra to the editors;
     * initData creates an empty one if none exists yet.
     */
    private Support support;
    /**
     * Tapping tipImage hides tipLinear; the hidden state is not saved, so the tip shows again
     * whenever the activity is created anew.
     */
    private ImageView tipImage;
    private LinearLayout tipLinear;

    private ResumeAnalytic resumeAnalytic;
    private Map<String, Object> tempMap;
    private AppContext appContext;
    /**
     * Photo read from the app memory cache under "tempPhoto" in onRestart; deleteImageUrl removes
     * that cache entry only when this field is non-null.
     */
    private Bitmap tempBitmap;
    private SVProgressHUD mSVProgressHUD;

    /**
     * One listener serves all fixed buttons and placeholders, dispatching on the view id. Every
     * branch that starts an activity calls appContext.activity_in right after startActivity. "Add"
     * buttons send position "add" plus support. Most placeholders send position "" without
     * support; the certificate placeholder sends "add" and support, as its add button does.
     */
    private View.OnClickListener buttonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back:// 返回键
                    // finish is overridden below, so this also runs appContext.activity_out.
                    ResumeActivity.this.finish();
                    break;
                case R.id.resume_preview:// 预览
                    Intent preview = new Intent(ResumeActivity.this, ResumePreviewActivity.class);
                    startActivity(preview);
                    appContext.activity_in(ResumeActivity.this);
                    break;
                case R.id.resume_tip_image:// 提示按钮
                    tipLinear.setVisibility(View.GONE);
                    break;
                case R.id.resume_image:// 用户头像
                    // The picker is started for one picture with cropping. No result is requested,
                    // so this screen gets the photo only in onRestart, by reading the "tempPhoto"
                    // memory-cache entry.
                    Intent images = new Intent(ResumeActivity.this, PictureSelectMain.class);
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("flagMoreSelect", false);// 是否多选
                    bundle.putBoolean("flagCrop", true);// 是否剪切
                    images.putExtras(bundle);
                    startActivity(images);
                    appContext.activity_in(ResumeActivity.this);
                    break;
                case R.id.resume_user_base_modify:// 修改用户基本信息
                    Intent user = new Intent(ResumeActivity.this, ResumeUserBase.class);
                    // The bundle is empty; putExtras adds nothing, so the editor receives only the
                    // support extra. The same holds for the profession and evaluation branches.
                    Bundle bundleUser = new Bundle();
                    user.putExtra("support", support);
                    user.putExtras(bundleUser);
                    startActivity(user);
                    appContext.activity_in(ResumeActivity.this);
                    break;
                case R.id.resume_base_linear_nodate:
                    // Opens the same editor as the modify button, starting from the placeholder
                    // shown when all base fields are empty.
                    Intent userBase = new Intent(ResumeActivity.this, ResumeUserBase.class);
                    userBase.putExtra("support", support);
                    startActivity(userBase);
                    appContext.activity_in(ResumeActivity.this);
                    break;
                case R.id.resume_profession_modify:// 修改期望职业
                    Intent professionModify = new Intent(ResumeActivity.this, ResumeProfessionIntent.class);
                    Bundle bundleProfession = new Bundle();
                    professionModify.putExtra("support", support);
                    professionModify.putExtras(bundleProfession);
                    startActivity(professionModify);
                    appContext.activity_in(ResumeActivity.this);
                    break;
                case R.id.resume_profession_linear_nodate:
                    Intent professionNoDate = new Intent(ResumeActivity.this, ResumeProfessionIntent.class);
                    professionNoDate.putExtra("support", support);
                    startActivity(professionNoDate);
                    appContext.activity_in(ResumeActivity.this);
                    break;
                case R.id.resume_edu_add:// 添加教育背景
                    // Position "add" tells the editor to append an entry; the row listeners in
                    // showResume send the row index instead, such as "0" for the first entry.
                    Intent addEdu = new Intent(ResumeActivity.this, ResumeEduActivity.class);
                    Bundle bundleAddEdu = new Bundle();
                    bundleAddEdu.putString("position", "add");
                    addEdu.putExtra("support", support);
                    addEdu.putExtras(bundleAddEdu);
                    startActivity(addEdu);
                    appContext.activity_in(ResumeActivity.this);
                    break;
                case R.id.resume_education_linear_nodate:// 添加教育背景
                    // Sent from the education placeholder with an empty position and no support
                    // extra.
                    Intent eduIntent = new Intent(ResumeActivity.this, ResumeEduActivity.class);
                    Bundle eduBundle = new Bundle();
                    eduBundle.putString("position", "");
                    eduIntent.putExtras(eduBundle);
                    startActivity(eduIntent);
                    appContext.activity_in(ResumeActivity.this);
                    break;
                case R.id.resume_school_duty_add:// 添加校内职务
                    Intent addDuty = new Intent(ResumeActivity.this, ResumeSchoolDutyActivity.class);
                    Bundle bundleAddDuty = new Bundle();
                    bundleAddDuty.putString("position", "add");
                    addDuty.putExtra("support", support);
                    addDuty.putExtras(bundleAddDuty);
                    startActivity(addDuty);
                    appContext.activity_in(ResumeActivity.this);
                    break;
                case R.id.resume_school_duty_linear_nodate:
                    Intent schoolDuty = new Intent(ResumeActivity.this, ResumeSchoolDutyActivity.class);
                    Bundle schoolDutyBundle = new Bundle();
                    schoolDutyBundle.putString("position", "");
                    schoolDuty.putExtras(schoolDutyBundle);
                    startActivity(schoolDuty);
                    appContext.activity_in(ResumeActivity.this);
                    break;
                case R.id.resume_school_award_add:// 添加校内奖励
                    Intent addAward = new Intent(ResumeActivity.this, ResumeSchoolAwardActivity.class);
                    Bundle bundleAddAward = new Bundle();
                    bundleAddAward.putString("position", "add");
                    addAward.putExtra("support", support);
                    addAward.putExtras(bundleAddAward);
                    startActivity(addAward);
                    appContext.activity_in(ResumeActivity.this);
                    break;
                case R.id.resume_school_award_linear_nodate:
                    Intent schoolAward = new Intent(ResumeActivity.this, ResumeSchoolAwardActivity.class);
                    Bundle schoolAwardBundle = new Bundle();
                    schoolAwardBundle.putString("position", "");
                    schoolAward.putExtras(schoolAwardBundle);
                    startActivity(schoolAward);
                    appContext.activity_in(ResumeActivity.this);
                    break;
                case R.id.resume_school_social_practice_add:// 添加学校社会实践
                    Intent addPro = new Intent(ResumeActivity.this, ResumeSchoolProActivity.class);
                    Bundle bundleAddPro = new Bundle();
                    bundleAddPro.putString("position", "add");
                    addPro.putExtra("support", support);
                    addPro.putExtras(bundleAddPro);
                    startActivity(addPro);
                    appContext.activity_in(ResumeActivity.this);
                    break;
                case R.id.resume_school_social_practice_linear_nodate:
                    Intent schoolPro = new Intent(ResumeActivity.this, ResumeSchoolProActivity.class);
                    Bundle schoolProBundle = new Bundle();
                    schoolProBundle.putString("position", "");
                    schoolPro.putExtras(schoolProBundle);
                    startActivity(schoolPro);
                    appContext.activity_in(ResumeActivity.this);
                    break;
                case R.id.resume_work_add: // 添加工作经历
                    Intent addWork = new Intent(ResumeActivity.this, ResumeWorkActivity.class);
                    Bundle bundleAddWork = new Bundle();
                    bundleAddWork.putString("position", "add");
                    addWork.putExtra("support", support);
                    addWork.putExtras(bundleAddWork);
                    startActivity(addWork);
                    appContext.activity_in(ResumeActivity.this);
                    break;
                case R.id.resume_work_linear_nodata:
                    Intent work = new Intent(ResumeActivity.this, ResumeWorkActivity.class);
                    Bundle workBundle = new Bundle();
                    workBundle.putString("position", "");
                    work.putExtras(workBundle);
                    startActivity(work);
                    appContext.activity_in(ResumeActivity.this);
                    break;
                case R.id.resume_school_certificate_add:// 添加执业证书
                    // The certificate add button is hidden from five certificates upward, so this
                    // path is reachable only when fewer are shown.
                    Intent addCertificate = new Intent(ResumeActivity.this, ResumeCertificateActivity.class);
                    Bundle bundleAddCertificate = new Bundle();
                    bundleAddCertificate.putString("position", "add");
                    addCertificate.putExtra("support", support);
                    addCertificate.putExtras(bundleAddCertificate);
                    startActivity(addCertificate);
                    appContext.activity_in(ResumeActivity.this);
                    break;
                case R.id.resume_school_certificate_linear_nodate:
                    // Unlike the other list placeholders, this one sends position "add" and the
                    // support object.
                    Intent certificateNoDate = new Intent(ResumeActivity.this, ResumeCertificateActivity.class);
                    Bundle certificateNoDateBundle = new Bundle();
                    certificateNoDateBundle.putString("position", "add");
                    certificateNoDate.putExtra("support", support);
                    certificateNoDate.putExtras(certificateNoDateBundle);
                    startActivity(certificateNoDate);
                    appContext.activity_in(ResumeActivity.this);
                    break;
                case R.id.resume_eva_modify: // 自我评价
                    // Both evaluation entry points open the same editor with support; the modify
                    // button sends an extra empty bundle.
                    Intent evaIntent = new Intent(ResumeActivity.this, ResumeEvaActivity.class);
                    Bundle bundleEva = new Bundle();
                    evaIntent.putExtra("support", support);
                    evaIntent.putExtras(bundleEva);
                    startActivity(evaIntent);
                    appContext.activity_in(ResumeActivity.this);
                    break;
                case R.id.resume_evaluate_nodata:
                    Intent evaNodataIntent = new Intent(ResumeActivity.this, ResumeEvaActivity.class);
                    evaNodataIntent.putExtra("support", support);
                    startActivity(evaNodataIntent);
                    appContext.activity_in(ResumeActivity.this);
                    break;
            }
        }
    };

    /**
     * Last upload percentage; changeProgress writes it and the handler copies it into the HUD bar
     * on each tick. showWithProgress resets it to 0 for each new upload.
     */
    private int progress = 0;

    /**
     * The upload reports percentages here; the value is only stored for the polling handler to
     * pick up, and reaching exactly 100 triggers the server-side avatar update. A failed upload
     * reports -1, which stops the polling, closes the HUD and drops the temporary photo.
     */
    public OSSUnitInter ossUnitInter = new OSSUnitInter() {
        // Stores the value first, so the handler's next tick shows it. At 100 the server update
        // starts while the HUD can still be visible. Values from 1 to 99 only update the stored
        // progress. The method returns null in every case.
        @Override
        public OSSUnit updateProgress(int progress) {
            // 更新进度
            changeProgress(progress);
            if (progress == 100) {
                // 更新头像地址
                updateHead();
            } else if (progress < 0) {
                // 上传失败：停止轮询，丢弃临时头像，之后回到本页照常刷新
                mHandler.removeMessages(0);
                // Polling has been cancelled just before, so the HUD is dismissed here directly;
                // otherwise it would stay up with a stalled bar.
                mSVProgressHUD.dismiss();
                // Clearing the cached photo means the next onRestart finds no "tempPhoto" and
                // reloads the résumé instead of starting the same upload again.
                deleteImageUrl();
                Toast.makeText(ResumeActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
            }
            return null;
        }
    };

    /**
     * Created without a Looper argument, so it binds to the thread that builds the activity and
     * handles messages on the UI thread, where touching the HUD is allowed.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The loop polls rather than being pushed: it redraws every 500 ms from the shared
            // progress field and stops once the bar's value equals its maximum, at which point the
            // HUD is dismissed, or when the upload reports a failure.
            if (mSVProgressHUD.getProgressBar().getMax() != mSVProgressHUD.getProgressBar().getProgress()) {
                // Trace, assuming the bar's maximum is 100: the bar shows 80 and the upload
                // reports 100; this tick sees 100 != 80, sets the bar to 100 and schedules another
                // tick; the next tick sees 100 == 100 and dismisses. The HUD therefore closes one
                // tick, about 500 ms, after completion.
                mSVProgressHUD.getProgressBar().setProgress(progress);
                mSVProgressHUD.setText("进度 " + progress + "%");
                // Message what 0 is the only code used; onDestroy and the failure path call
                // removeMessages(0) to cut the chain.
                mHandler.sendEmptyMessageDelayed(0, 500);
            } else {
                // 进度消失
                mSVProgressHUD.dismiss();

            }
        }
    };

    /**
     * Order matters: appContext and the HUD must exist before any listener or callback uses them,
     * views must be found before initEvent attaches listeners, and initData runs last because it
     * starts the network request.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.resume);

        appContext = (AppContext) getApplication();
        mSVProgressHUD = new SVProgressHUD(this);
        initView();
        initEvent();
        initData();
    }

    /**
     * Only looks up views; visibility is decided later by showResume. evaNoDataLinear is looked up
     * twice with the same id, which yields the same view.
     */
    public void initView() {
        baseYesDataRelative = (RelativeLayout) findViewById(R.id.resume_base_linear_yesdate);
        baseNoDataLinear = (LinearLayout) findViewById(R.id.resume_base_linear_nodate);
        professionYesDataRelative = (RelativeLayout) findViewById(R.id.resume_profession_linear_yesdate);
        professionNoDataLinear = (LinearLayout) findViewById(R.id.resume_profession_linear_nodate);
        evaYesDataRelative = (RelativeLayout) findViewById(R.id.resume_evaluate_yesdata);
        evaNoDataLinear = (LinearLayout) findViewById(R.id.resume_evaluate_nodata);

        back = (LinearLayout) findViewById(R.id.back);
        resumePreview = (LinearLayout) findViewById(R.id.resume_preview);

        userImage = (ImageView) findViewById(R.id.resume_image);
        tipImage = (ImageView) findViewById(R.id.resume_tip_image);
        tipLinear = (LinearLayout) findViewById(R.id.resume_tip_linear);
        userBaseLinear = (LinearLayout) findViewById(R.id.resume_user_base_modify);

        userNameText = (TextView) findViewById(R.id.resume_user_name);
        userSexText = (TextView) findViewById(R.id.resume_user_sex);
        userBirthText = (TextView) findViewById(R.id.resume_user_birth);
        userEduText = (TextView) findViewById(R.id.resume_user_education);
        userMarryText = (TextView) findViewById(R.id.resume_user_marry);
        userAddressText = (TextView) findViewById(R.id.resume_user_address);
        userPolityText = (TextView) findViewById(R.id.resume_user_polity);
        userMobileText = (TextView) findViewById(R.id.resume_user_mobile);
        userEmailText = (TextView) findViewById(R.id.resume_user_email);

        expectIntent = (TextView) findViewById(R.id.resume_profession_intent);
        expectAddress = (TextView) findViewById(R.id.resume_profession_address);
        expectJob = (TextView) findViewById(R.id.resume_profession_profession);
        expectTrade = (TextView) findViewById(R.id.resume_profession_business);
        expectSalary = (TextView) findViewById(R.id.resume_profession_money);

        eduLinear = (LinearLayout) findViewById(R.id.resume_education_linear);
        schoolDutyLinear = (LinearLayout) findViewById(R.id.resume_school_duty_linear);
        schoolAwardLinear = (LinearLayout) findViewById(R.id.resume_school_award_linear);
        schoolProLinear = (LinearLayout) findViewById(R.id.resume_school_social_practice_linear);
        schoolCertificateLinear = (LinearLayout) findViewById(R.id.resume_school_certificate_linear);
        workLinear = (LinearLayout) findViewById(R.id.resume_work_linear);
        evaText = (TextView) findViewById(R.id.resume_evaluate);

        eduNoDataLinear = (LinearLayout) findViewById(R.id.resume_education_linear_nodate);
        schoolDutyNoDataLinear = (LinearLayout) findViewById(R.id.resume_school_duty_linear_nodate);
        schoolAwardNoDataLinear = (LinearLayout) findViewById(R.id.resume_school_award_linear_nodate);
        schoolProNoDataLinear = (LinearLayout) findViewById(R.id.resume_school_social_practice_linear_nodate);
        schoolCertificateNoDataLinear = (LinearLayout) findViewById(R.id.resume_school_certificate_linear_nodate);
        workNoDataLinear = (LinearLayout) findViewById(R.id.resume_work_linear_nodata);
        evaNoDataLinear = (LinearLayout) findViewById(R.id.resume_evaluate_nodata);

        userBaseModify = (LinearLayout) findViewById(R.id.resume_user_base_modify);
        professionModify = (LinearLayout) findViewById(R.id.resume_profession_modify);
        evaModify = (LinearLayout) findViewById(R.id.resume_eva_modify);
        eduAdd = (LinearLayout) findViewById(R.id.resume_edu_add);
        schoolDutyAdd = (LinearLayout) findViewById(R.id.resume_school_duty_add);
        schoolAwardAdd = (LinearLayout) findViewById(R.id.resume_school_award_add);
        schoolProAdd = (LinearLayout) findViewById(R.id.resume_school_social_practice_add);
        certificateAdd = (LinearLayout) findViewById(R.id.resume_school_certificate_add);
        workAdd = (LinearLayout) findViewById(R.id.resume_work_add);
    }

    /**
     * Attaches the shared listener to the fixed views. The base-info modify button is reached
     * through userBaseLinear, which is the same view. The per-row modify listeners are attached
     * later, in showResume.
     */
    public void initEvent() {
        back.setOnClickListener(buttonListener);
        userImage.setOnClickListener(buttonListener);
        tipImage.setOnClickListener(buttonListener);
        userBaseLinear.setOnClickListener(buttonListener);
        resumePreview.setOnClickListener(buttonListener);
        baseNoDataLinear.setOnClickListener(buttonListener);
        professionNoDataLinear.setOnClickListener(buttonListener);
        eduNoDataLinear.setOnClickListener(buttonListener);
        workNoDataLinear.setOnClickListener(buttonListener);
        evaNoDataLinear.setOnClickListener(buttonListener);
        professionModify.setOnClickListener(buttonListener);
        eduAdd.setOnClickListener(buttonListener);
        workAdd.setOnClickListener(buttonListener);
        evaModify.setOnClickListener(buttonListener);
        schoolDutyAdd.setOnClickListener(buttonListener);
        schoolAwardAdd.setOnClickListener(buttonListener);
        schoolProAdd.setOnClickListener(buttonListener);
        certificateAdd.setOnClickListener(buttonListener);
        schoolDutyNoDataLinear.setOnClickListener(buttonListener);
        schoolAwardNoDataLinear.setOnClickListener(buttonListener);
        schoolProNoDataLinear.setOnClickListener(buttonListener);
        schoolCertificateNoDataLinear.setOnClickListener(buttonListener);
    }

    /**
     * The request is issued before support is created, and showResume calls support.setMap. The
     * response must therefore arrive after this method returns, or support would still be null
     * there.
     */
    public void initData() {
        // 初始化解析器
        resumeAnalytic = new ResumeAnalytic();
        // 加载网络数据
        loadNet();
        if (support == null) {
            support = new Support();
        }
    }

    /**
     * Hides the parent of the given view when the text is exactly "" and returns "", otherwise
     * returns the text unchanged; for example ("", v) hides v's parent row, while ("abc", v)
     * returns "abc" and leaves the row alone. A null string throws on equals.
     */
    public String hideRowIfEmpty(View view, String string) {
        if (string.equals("")) {
            ((View) view.getParent()).setVisibility(View.GONE);
            return "";
        } else {
            return string;
        }
    }

    /**
     * Entry point for each response. It stores the map in support first, including a null map,
     * then decides every section independently, so a filled section and a placeholder can sit side
     * by side. With a null map only base info, expected job, education, work and evaluation get
     * placeholders; the duty, award, practice and certificate sections keep their previous state.
     */
    public void showResume(Map<String, Object> map) {
        support.setMap(map);
        Log.i("asdasdwasd", map + "");
        if (map == null) {
            // 隐藏基本信息
            baseYesDataRelative.setVisibility(View.GONE);
            // 隐藏期望职业和自我评价
            professionYesDataRelative.setVisibility(View.GONE);
            evaYesDataRelative.setVisibility(View.GONE);
            // 显示没有数据
            baseNoDataLinear.setVisibility(View.VISIBLE);
            professionNoDataLinear.setVisibility(View.VISIBLE);
            eduNoDataLinear.setVisibility(View.VISIBLE);
            workNoDataLinear.setVisibility(View.VISIBLE);
            evaNoDataLinear.setVisibility(View.VISIBLE);
            // With a null map these two add buttons are made visible even though their lists show
            // placeholders.
            eduAdd.setVisibility(View.VISIBLE);
            workAdd.setVisibility(View.VISIBLE);
        } else {
            // The avatar value is required: calling toString on a missing key would throw before
            // any section is drawn.
            String imageUrl = map.get("avatar").toString();
            Log.i("imageUrl", imageUrl + "");
            if (imageUrl == null || imageUrl.length() == 0) {
                userImage.setImageDrawable(getResources().getDrawable(R.drawable.morentouxiang));
            } else {
                // The URL is stored as the view's tag before the view is handed to the cache
                // loader, together with the URL.
                userImage.setTag(imageUrl);
                appContext.getHeadBitmapFromCache(imageUrl, userImage, false);
            }
            // The placeholder appears only when all nine base fields are exactly "". For example,
            // a map with name "Li" and every other field "" shows the filled block with just the
            // name set.
            if (map.get("name").equals("") && map.get("sex").equals("") && map.get("birth_year").equals("")
                    && map.get("education").equals("") && map.get("marriage").equals("") && map.get("place").equals("")
                    && map.get("polity_face").equals("") && map.get("mobile").equals("") && map.get("email").equals("")) {
                baseNoDataLinear.setVisibility(View.VISIBLE);
                baseYesDataRelative.setVisibility(View.GONE);
            } else {
                baseNoDataLinear.setVisibility(View.GONE);
                baseYesDataRelative.setVisibility(View.VISIBLE);
                // 加载基本信息的数据
                userNameText.setText(map.get("name").toString());
                userSexText.setText(map.get("sex").toString());
                userBirthText.setText(map.get("birth_year").toString());
                userEduText.setText(map.get("education").toString());
                userMarryText.setText(map.get("marriage").toString());
                userAddressText.setText(map.get("place").toString());
                userPolityText.setText(map.get("polity_face").toString());
                userMobileText.setText(map.get("mobile").toString());
                userEmailText.setText(map.get("email").toString());
            }
            // 期望职业全部为空时显示占位，否则加载期望职业的数据
            if (map.get("expect_intent").equals("") && map.get("expect_city").equals("") && map.get("expect_job").equals("")
                    && map.get("expect_trade").equals("") && map.get("expect_salary").equals("")) {
                // Same all-empty rule as base info, over the five expectation fields.
                professionNoDataLinear.setVisibility(View.VISIBLE);
                professionYesDataRelative.setVisibility(View.GONE);
            } else {
                professionNoDataLinear.setVisibility(View.GONE);
                professionYesDataRelative.setVisibility(View.VISIBLE);
                expectIntent.setText(map.get("expect_intent").toString());
                expectAddress.setText(map.get("expect_city").toString());
                expectJob.setText(map.get("expect_job").toString());
                expectTrade.setText(map.get("expect_trade").toString());
                expectSalary.setText(map.get("expect_salary").toString());
            }
            // 判断是否显示教育背景
            List<Map<String, Object>> eduList = (List<Map<String, Object>>) map.get("edu");
            // A missing or empty "edu" list hides both the rows and the add button and shows the
            // placeholder.
            if (eduList == null || eduList.size() == 0) {
                eduLinear.setVisibility(View.GONE);
                eduAdd.setVisibility(View.GONE);
                eduNoDataLinear.setVisibility(View.VISIBLE);
            } else {
                // Only the first entry is tested for blankness. A list whose first entry has all
                // six fields "" shows the placeholder even if later entries hold data; a non-blank
                // first entry shows every entry.
                if (eduList.get(0).get("school").equals("") && eduList.get(0).get("major").equals("")
                        && eduList.get(0).get("start_time").equals("") && eduList.get(0).get("end_time").equals("")
                        && eduList.get(0).get("degree").equals("") && eduList.get(0).get("classroom").equals("")) {
                    eduLinear.setVisibility(View.GONE);
                    eduAdd.setVisibility(View.GONE);
                    eduNoDataLinear.setVisibility(View.VISIBLE);
                } else {
                    eduLinear.setVisibility(View.VISIBLE);
                    eduAdd.setVisibility(View.VISIBLE);
                    eduNoDataLinear.setVisibility(View.GONE);
                    // 加载和显示教育背景
                    eduLinear.removeAllViews();
                    for (int i = 0; i < eduList.size(); i++) {
                        View eduView = LayoutInflater.from(this).inflate(R.layout.resume_edu_item, null);
                        eduLinear.addView(eduView);
                        LinearLayout eduReplace = (LinearLayout) eduView.findViewById(R.id.resume_edu_item_replace);
                        LinearLayout eduLinearModify = (LinearLayout) eduView.findViewById(R.id.resume_edu_item_modify);
                        TextView eduSchoolName = (TextView) eduView.findViewById(R.id.resume_edu_item_school_name);
                        TextView eduMajor = (TextView) eduView.findViewById(R.id.resume_edu_item_major);
                        TextView eduClass = (TextView) eduView.findViewById(R.id.resume_edu_item_class);
                        TextView eduEntrance = (TextView) eduView.findViewById(R.id.resume_edu_item_entrance1);
                        TextView eduEduText = (TextView) eduView.findViewById(R.id.resume_edu_item_edu);
                        // The separator view is shown for every row except the first, so
                        // separators appear only between entries.
                        if (i != 0) {
                            eduReplace.setVisibility(View.VISIBLE);
                        }
                        eduSchoolName.setText(eduList.get(i).get("school").toString());
                        eduMajor.setText(eduList.get(i).get("major").toString());
                        eduClass.setText(eduList.get(i).get("classroom").toString());
                        // String concatenation converts both values with String.valueOf, so a
                        // start "2010.09" and end "2014.06" give "2010.09-2014.06", and a null
                        // value prints "null" instead of throwing.
                        eduEntrance.setText(eduList.get(i).get("start_time") + "-" + eduList.get(i).get("end_time"));
                        eduEduText.setText(eduList.get(i).get("degree").toString());
                        // The row index is stored as an Integer tag; the click turns it into a
                        // string, so the third row sends position "2".
                        eduLinearModify.setTag(i);
                        eduLinearModify.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Edits the entry at the tagged position, passing the same support
                                // object that holds the full map.
                                Intent editIntent = new Intent(ResumeActivity.this, ResumeEduActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("position", v.getTag() + "");
                                editIntent.putExtra("support", support);
                                editIntent.putExtras(bundle);
                                startActivity(editIntent);
                                appContext.activity_in(ResumeActivity.this);
                            }
                        });
                    }
                }
            }
            // 判断校内职务是否显示
            List<Map<String, Object>> schoolJobList = (List<Map<String, Object>>) map.get("schoolJob");
            if (schoolJobList == null || schoolJobList.size() == 0) {
                schoolDutyLinear.setVisibility(View.GONE);
                schoolDutyAdd.setVisibility(View.GONE);
                schoolDutyNoDataLinear.setVisibility(View.VISIBLE);
            } else {
                // Blank test for the first duty entry over all five of its fields; the rows and
                // add button are hidden when every one is "".
                if (schoolJobList.get(0).get("job_info").equals("") && schoolJobList.get(0).get("start_time").equals("")
                        && schoolJobList.get(0).get("end_time").equals("") && schoolJobList.get(0).get("job_name").equals("")
                        && schoolJobList.get(0).get("school_name").equals("")) {
                    schoolDutyLinear.setVisibility(View.GONE);
                    schoolDutyAdd.setVisibility(View.GONE);
                    schoolDutyNoDataLinear.setVisibility(View.VISIBLE);
                } else {
                    schoolDutyLinear.setVisibility(View.VISIBLE);
                    schoolDutyAdd.setVisibility(View.VISIBLE);
                    schoolDutyNoDataLinear.setVisibility(View.GONE);
                    // 加载和显示校内职务
                    schoolDutyLinear.removeAllViews();
                    // One duty row per entry, with the same clear, separator and tag pattern as
                    // education.
                    for (int i = 0; i < schoolJobList.size(); i++) {
                        View dutyView = LayoutInflater.from(this).inflate(R.layout.resume_school_duty_item, null);
                        schoolDutyLinear.addView(dutyView);
                        LinearLayout dutyReplace = (LinearLayout) dutyView.findViewById(R.id.resume_school_duty_item_replace);
                        LinearLayout dutyLinearModify = (LinearLayout) dutyView.findViewById(R.id.resume_school_duty_modify);
                        TextView dutyName = (TextView) dutyView.findViewById(R.id.resume_school_duty_item_duty_name);
                        TextView dutySchoolName = (TextView) dutyView.findViewById(R.id.resume_school_duty_item_school_name);
                        TextView dutyTime = (TextView) dutyView.findViewById(R.id.resume_school_duty_item_time);
                        TextView dutyDesc = (TextView) dutyView.findViewById(R.id.resume_school_duty_item_desc);
                        if (i != 0) {
                            dutyReplace.setVisibility(View.VISIBLE);
                        }
                        dutyName.setText(schoolJobList.get(i).get("job_name").toString());
                        dutySchoolName.setText(schoolJobList.get(i).get("school_name").toString());
                        // Time shown as start and end joined by "-", e.g. "2012-2013".
                        dutyTime.setText(schoolJobList.get(i).get("start_time") + "-" + schoolJobList.get(i).get("end_time"));
                        dutyDesc.setText(schoolJobList.get(i).get("job_info").toString());
                        dutyLinearModify.setTag(i);
                        dutyLinearModify.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent editIntent = new Intent(ResumeActivity.this, ResumeSchoolDutyActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("position", v.getTag() + "");
                                editIntent.putExtra("support", support);
                                editIntent.putExtras(bundle);
                                startActivity(editIntent);
                                appContext.activity_in(ResumeActivity.this);

                            }
                        });
                    }
                }
            }
            // 判断校内奖励是否显示
            List<Map<String, Object>> schoolAwardList = (List<Map<String, Object>>) map.get("schoolAward");
            if (schoolAwardList == null || schoolAwardList.size() == 0) {
                schoolAwardLinear.setVisibility(View.GONE);
                schoolAwardAdd.setVisibility(View.GONE);
                schoolAwardNoDataLinear.setVisibility(View.VISIBLE);
            } else {
                // Blank test for the first award entry over five fields; one non-empty field is
                // enough to show all rows.
                if (schoolAwardList.get(0).get("rewards_name").equals("")
                        && schoolAwardList.get(0).get("rewards_info").equals("") && schoolAwardList.get(0).get("start_time").equals("")
                        && schoolAwardList.get(0).get("end_time").equals("") && schoolAwardList.get(0).get("school_name").equals("")) {
                    schoolAwardLinear.setVisibility(View.GONE);
                    schoolAwardAdd.setVisibility(View.GONE);
                    schoolAwardNoDataLinear.setVisibility(View.VISIBLE);
                } else {
                    schoolAwardLinear.setVisibility(View.VISIBLE);
                    schoolAwardAdd.setVisibility(View.VISIBLE);
                    schoolAwardNoDataLinear.setVisibility(View.GONE);
                    // 加载和显示校内奖励
                    schoolAwardLinear.removeAllViews();
                    for (int i = 0; i < schoolAwardList.size(); i++) {
                        View awardView = LayoutInflater.from(this).inflate(R.layout.resume_school_award_item, null);
                        schoolAwardLinear.addView(awardView);
                        LinearLayout awardReplace = (LinearLayout) awardView.findViewById(R.id.resume_school_award_item_replace);
                        LinearLayout awardLinearModify = (LinearLayout) awardView.findViewById(R.id.resume_school_award_modify);
                        TextView awardName = (TextView) awardView.findViewById(R.id.resume_school_award_item_award_name);
                        TextView awardSchoolName = (TextView) awardView.findViewById(R.id.resume_school_award_item_school_name);
                        TextView awardTime = (TextView) awardView.findViewById(R.id.resume_school_award_item_time);
                        TextView awardDesc = (TextView) awardView.findViewById(R.id.resume_school_award_item_desc);
                        if (i != 0) {
                            awardReplace.setVisibility(View.VISIBLE);
                        }
                        // The tag is set before the texts; its value, the row index, is what the
                        // click listener reads.
                        awardLinearModify.setTag(i);
                        awardName.setText(schoolAwardList.get(i).get("rewards_name").toString());
                        awardSchoolName.setText(schoolAwardList.get(i).get("school_name").toString());
                        // Awards show only the start time, whereas the other list sections show a
                        // start-end range.
                        awardTime.setText(schoolAwardList.get(i).get("start_time").toString());
                        awardDesc.setText(schoolAwardList.get(i).get("rewards_info").toString());
                        awardLinearModify.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent editIntent = new Intent(ResumeActivity.this, ResumeSchoolAwardActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("position", v.getTag() + "");
                                editIntent.putExtra("support", support);
                                editIntent.putExtras(bundle);
                                startActivity(editIntent);
                                appContext.activity_in(ResumeActivity.this);

                            }
                        });
                    }
                }
            }
            // 判断校内社会实践是否显示
            List<Map<String, Object>> experienceList = (List<Map<String, Object>>) map.get("experience");
            if (experienceList == null || experienceList.size() == 0) {
                schoolProLinear.setVisibility(View.GONE);
                schoolProAdd.setVisibility(View.GONE);
                schoolProNoDataLinear.setVisibility(View.VISIBLE);
            } else {
                // Practice entries are tested over end time, start time, project name, description
                // and title.
                if (experienceList.get(0).get("end_time").equals("") && experienceList.get(0).get("start_time").equals("")
                        && experienceList.get(0).get("project_name").equals("") && experienceList.get(0).get("description").equals("")
                        && experienceList.get(0).get("title").equals("")) {
                    schoolProLinear.setVisibility(View.GONE);
                    schoolProAdd.setVisibility(View.GONE);
                    schoolProNoDataLinear.setVisibility(View.VISIBLE);
                } else {
                    schoolProLinear.setVisibility(View.VISIBLE);
                    schoolProAdd.setVisibility(View.VISIBLE);
                    schoolProNoDataLinear.setVisibility(View.GONE);

                    // 加载和显示校内社会实践
                    schoolProLinear.removeAllViews();
                    for (int i = 0; i < experienceList.size(); i++) {
                        View proView = LayoutInflater.from(this).inflate(R.layout.resume_school_social_pro_item, null);
                        schoolProLinear.addView(proView);
                        LinearLayout proReplace = (LinearLayout) proView.findViewById(R.id.resume_school_social_pro_replace);
                        LinearLayout proLinearModify = (LinearLayout) proView.findViewById(R.id.resume_school_social_pro_modify);
                        TextView proName = (TextView) proView.findViewById(R.id.resume_school_social_pro_item_pro_name);
                        TextView proRole = (TextView) proView.findViewById(R.id.resume_school_social_pro_item_role);
                        TextView proTime = (TextView) proView.findViewById(R.id.resume_school_social_pro_item_time);
                        TextView proDesc = (TextView) proView.findViewById(R.id.resume_school_social_pro_item_desc);
                        if (i != 0) {
                            proReplace.setVisibility(View.VISIBLE);
                        }
                        proName.setText(experienceList.get(i).get("project_name").toString());
                        // The entry's title field fills the role text of the row.
                        proRole.setText(experienceList.get(i).get("title").toString());
                        proDesc.setText(experienceList.get(i).get("description").toString());
                        proTime.setText(experienceList.get(i).get("start_time") + "-" + experienceList.get(i).get("end_time"));
                        proLinearModify.setTag(i);
                        proLinearModify.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent editIntent = new Intent(ResumeActivity.this, ResumeSchoolProActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("position", v.getTag() + "");
                                editIntent.putExtra("support", support);
                                editIntent.putExtras(bundle);
                                startActivity(editIntent);
                                appContext.activity_in(ResumeActivity.this);
                            }
                        });
                    }
                }
            }
            // 判断执业证书是否显示
            List<Map<String, Object>> certificateList = (List<Map<String, Object>>) map.get("certificate");
            // As with every list, an empty one shows the placeholder here.
            if (certificateList == null || certificateList.size() == 0) {
                schoolCertificateLinear.setVisibility(View.GONE);
                certificateAdd.setVisibility(View.GONE);
                schoolCertificateNoDataLinear.setVisibility(View.VISIBLE);
            } else {
                // The certificate blank test includes the id field; an entry with any non-empty id
                // counts as data and shows the rows.
                if (certificateList.get(0).get("id").equals("") && certificateList.get(0).get("certificate_name").equals("")
                        && certificateList.get(0).get("certificate_image").equals("")) {
                    schoolCertificateLinear.setVisibility(View.GONE);
                    certificateAdd.setVisibility(View.GONE);
                    schoolCertificateNoDataLinear.setVisibility(View.VISIBLE);
                } else {
                    schoolCertificateLinear.setVisibility(View.VISIBLE);
                    certificateAdd.setVisibility(View.VISIBLE);
                    schoolCertificateNoDataLinear.setVisibility(View.GONE);

                    // 加载执业证书，显示
                    schoolCertificateLinear.removeAllViews();
                    // Runs after the add button was made visible above. Five certificates hide it
                    // again; four leave it visible.
                    if (certificateList.size() >= 5) {
                        certificateAdd.setVisibility(View.GONE);
                    }

                    // Certificate rows have no separator view, unlike the other list sections.
                    for (int i = 0; i < certificateList.size(); i++) {
                        View certificateView = LayoutInflater.from(this).inflate(R.layout.resume_certificate_item, null);
                        schoolCertificateLinear.addView(certificateView);
                        LinearLayout certificateLinearModify = (LinearLayout) certificateView
                                .findViewById(R.id.resume_certificate_item_modify);
                        TextView certificateName = (TextView) certificateView.findViewById(R.id.resume_certificate_item_name);
                        ImageView certificateImage = (ImageView) certificateView.findViewById(R.id.resume_certificate_item_image);
                        certificateLinearModify.setTag(i);
                        certificateName.setText(certificateList.get(i).get("certificate_name").toString());
                        // The image value goes through toString, so it cannot be null at the check
                        // below; an empty string selects the default drawable.
                        String certificateImageUrl = certificateList.get(i).get("certificate_image").toString();
                        if (certificateImageUrl == null || certificateImageUrl.length() == 0) {
                            certificateImage.setImageDrawable(getResources().getDrawable(R.drawable.morentouxiang));
                        } else {
                            certificateImage.setTag(certificateImageUrl);
                            // Certificate images use the same loader as the avatar, with the URL
                            // set as the tag first.
                            appContext.getHeadBitmapFromCache(certificateImageUrl, certificateImage, false);
                        }

                        certificateLinearModify.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent editIntent = new Intent(ResumeActivity.this, ResumeCertificateActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("position", v.getTag() + "");
                                editIntent.putExtra("support", support);
                                editIntent.putExtras(bundle);
                                startActivity(editIntent);
                                appContext.activity_in(ResumeActivity.this);

                            }
                        });
                    }
                }
            }
            // 判断工作经历是否显示
            List<Map<String, Object>> workList = (List<Map<String, Object>>) map.get("work");
            if (workList == null || workList.size() == 0) {
                workLinear.setVisibility(View.GONE);
                workAdd.setVisibility(View.GONE);
                workNoDataLinear.setVisibility(View.VISIBLE);
            } else {
                // The work blank test covers seven fields of the first entry: company, trade,
                // title, area, start time, end time and duty.
                if (workList.get(0).get("company").equals("") && workList.get(0).get("trade").equals("")
                        && workList.get(0).get("title").equals("") && workList.get(0).get("area").equals("")
                        && workList.get(0).get("start_time").equals("") && workList.get(0).get("end_time").equals("")
                        && workList.get(0).get("duty").equals("")) {
                    workLinear.setVisibility(View.GONE);
                    workAdd.setVisibility(View.GONE);
                    workNoDataLinear.setVisibility(View.VISIBLE);
                } else {
                    workLinear.setVisibility(View.VISIBLE);
                    workAdd.setVisibility(View.VISIBLE);
                    workNoDataLinear.setVisibility(View.GONE);
                    // 加载和显示工作经历
                    workLinear.removeAllViews();
                    for (int i = 0; i < workList.size(); i++) {
                        View workView = LayoutInflater.from(this).inflate(R.layout.resume_work_item, null);
                        workLinear.addView(workView);
                        LinearLayout workReplace = (LinearLayout) workView.findViewById(R.id.resume_work_item_replace);
                        LinearLayout workLinearModify = (LinearLayout) workView.findViewById(R.id.resume_work_item_modify);
                        TextView workCompanyName = (TextView) workView.findViewById(R.id.resume_work_item_company_name);
                        TextView workCompanyIndustry = (TextView) workView.findViewById(R.id.resume_work_item_company_industry);
                        TextView workJobName = (TextView) workView.findViewById(R.id.resume_work_item_job_name);
                        TextView workJobAddress = (TextView) workView.findViewById(R.id.resume_work_item_address);
                        TextView workJobEntry = (TextView) workView.findViewById(R.id.resume_work_item_entry);
                        TextView workJobDuty = (TextView) workView.findViewById(R.id.resume_work_item_duty);
                        if (i != 0) {
                            workReplace.setVisibility(View.VISIBLE);
                        }
                        // The index tag is read back by the listener below as the "position"
                        // extra.
                        workLinearModify.setTag(i);
                        workCompanyName.setText(workList.get(i).get("company").toString());
                        workCompanyIndustry.setText(workList.get(i).get("trade").toString());
                        workJobName.setText(workList.get(i).get("title").toString());
                        workJobAddress.setText(workList.get(i).get("area").toString());
                        // The entry date is shown as start and end joined by "-".
                        workJobEntry.setText(workList.get(i).get("start_time") + "-" + workList.get(i).get("end_time"));
                        workJobDuty.setText(workList.get(i).get("duty").toString());

                        workLinearModify.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent editIntent = new Intent(ResumeActivity.this, ResumeWorkActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("position", v.getTag() + "");
                                editIntent.putExtra("support", support);
                                editIntent.putExtras(bundle);
                                startActivity(editIntent);
                                appContext.activity_in(ResumeActivity.this);
                            }
                        });
                    }
                }
            }
            // 判断自我评价是否显示
            String eva = map.get("evaluation").toString();
            if (eva.length() == 0) {
                evaText.setVisibility(View.GONE);
                evaModify.setVisibility(View.GONE);
                evaNoDataLinear.setVisibility(View.VISIBLE);
            } else {
                // evaYesDataRelative is made visible again here, because a null map hid it.
                evaYesDataRelative.setVisibility(View.VISIBLE);
                evaText.setVisibility(View.VISIBLE);
                evaModify.setVisibility(View.VISIBLE);
                evaNoDataLinear.setVisibility(View.GONE);
                evaText.setText(eva);
            }
        }
    }

    /**
     * 加载网络数据
     */
    public void loadNet() {
        // The URL is built from the static host and token in AppContext; a change to either takes
        // effect on the next call.
        String url = AppContext.HOSTNAME_PORT + "/resume-view/v1/cv-Noneid/token-" + AppContext.TOKEN;
        VolleyUtils.getInstance().volleyGetMethod(url, new StringCallBack() {
            @Override
            public void getStringData(String dataString) {
                // 对返回数据进行解析
                Map<String, Object> map = resumeAnalytic.getMap(dataString);
                if (map != null) {
                    showResume(map);
                }
            }

            // Request errors show nothing and leave the screen unchanged.
            @Override
            public void errorMsg(String msg) {
            }

            @Override
            public void getBitmapData(Bitmap bitmap) {
                Log.i("333", "333");
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // umeng统计
        MobclickAgent.onResume(this);
    }

    /**
     * Runs whenever the user comes back from any activity started here. If the picker left a photo
     * in the cache, the photo is shown at once and uploaded, and the résumé is not reloaded on
     * this pass. Otherwise the whole résumé is fetched again so edits made in the editors appear.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        tempBitmap = appContext.lruCache.getBitmapFromMemCache("tempPhoto");
        if (tempBitmap != null) {
            // The HUD and polling start before the upload, so progress reports from the very start
            // are displayed.
            showWithProgress();
            // 设置头像
            userImage.setImageBitmap(tempBitmap);
            // 图片名字
            imageName = "avatar_" + UUID.randomUUID() + StringUtils.getCurrentTime() + ".png";
            // 上传图片
            OSSUnit update = new OSSUnit(ossUnitInter);
            // 获取头像图片数据
            byte[] image = FileUtils.getByteFromBitmap(tempBitmap, 100);
            // Progress, completion and failure of this upload arrive through
            // ossUnitInter.updateProgress.
            update.setPutImage(image, ResumeActivity.this, imageName);
        } else {
            // 加载网络数据
            loadNet();
        }
    }

    /**
     * Written in onRestart and read in updateHead; another upload started before the update would
     * replace it.
     */
    private String imageName;

    /**
     * Resetting progress and the bar to 0 matters: if the bar were still at its maximum from an
     * earlier upload, the first tick would see max == progress and dismiss the HUD at once.
     */
    public void showWithProgress() {
        progress = 0;
        mSVProgressHUD.getProgressBar().setProgress(progress);
        mSVProgressHUD.showWithProgress("进度 " + progress + "%", SVProgressHUD.SVProgressHUDMaskType.Black);
        // First tick after 500 ms; each tick schedules the next until the bar is full or the
        // messages are removed.
        mHandler.sendEmptyMessageDelayed(0, 500);
    }

    /**
     * Only stores the value; the handler's next tick shows it, so the HUD updates at most every
     * 500 ms whatever the upload's reporting rate.
     */
    public void changeProgress(int progress) {
        this.progress = progress;
    }

    /**
     * 更新图像到后台
     */
    public void updateHead() {
        // Posts the token and the uploaded file name so the server links the new avatar to the
        // résumé. The displayed image is the local bitmap set in onRestart; the résumé is not
        // reloaded here.
        String url = AppContext.HOSTNAME_PORT + "/resume-edit-avatar";
        HashMap<String, String> maps = new HashMap<String, String>();
        maps.put("token", AppContext.TOKEN);
        maps.put("avatar", imageName);
        VolleyUtils.getInstance().volleyPostMethod(url, maps, new StringCallBack() {
            @Override
            public void getStringData(String dataString) {
                try {
                    JSONObject jsonObject = new JSONObject(dataString);
                    String statusString = jsonObject.getString("status");
                    // Only status "success" clears the cached photo; any other status keeps it and
                    // shows a network-error toast.
                    if (statusString.equals("success")) {
                        deleteImageUrl();
                    } else {
                        Toast.makeText(ResumeActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {

                }
            }

            @Override
            public void errorMsg(String msg) {
                // Transport failures keep the cached photo as well, so the upload runs again on
                // the next onRestart.
                Toast.makeText(ResumeActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void getBitmapData(Bitmap bitmap) {

            }
        });
    }

    /**
     * Stopping the polling comes first so no tick touches the HUD after destruction; the temporary
     * photo is then dropped whatever the upload's outcome.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 停止进度轮询
        mHandler.removeMessages(0);
        deleteImageUrl();
    }

    /**
     * 清除临时头像缓存
     */
    public void deleteImageUrl() {
        if (tempBitmap != null) {
            appContext.lruCache.removeImageCache("tempPhoto");
        }
        appContext.sharedPreUtil.saveToSharedSmall("tempPhotoUrl", "");
    }

    /**
     * Every exit through finish, including the back button in buttonListener, runs super.finish
     * and then activity_out.
     */
    @Override
    public void finish() {
        super.finish();
        appContext.activity_out(this);
    }

    /**
     * Paired with MobclickAgent.onResume above so the analytics library records the time this
     * screen was shown.
     */
    @Override
    public void onPause() {
        super.onPause();
        // umeng统计
        MobclickAgent.onPause(this);
    }
}
