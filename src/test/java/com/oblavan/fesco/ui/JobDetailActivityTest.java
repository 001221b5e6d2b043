package com.oblavan.fesco.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.oblavan.fesco.Backend;
import com.oblavan.fesco.R;
import com.oblavan.fesco.ui.companyDetail.CompanyDetailActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class JobDetailActivityTest {
    @Rule
    public Backend backend = new Backend();

    public static JobDetailActivity open(String id, String jobName) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), JobDetailActivity.class)
                .putExtra("id", id).putExtra("jobName", jobName);
        final JobDetailActivity activity = Robolectric.buildActivity(JobDetailActivity.class, intent).setup().get();
        Backend.waitUntil(() -> text(activity, R.id.job_detail_name).length() > 0);
        return activity;
    }

    static String text(JobDetailActivity activity, int id) {
        return JobScreens.text(activity.getWindow().getDecorView(), id);
    }

    @Test
    public void detailShowsTheJobItsRelatedJobsAndItsCompany() {
        JobDetailActivity activity = open("116", "质量工程师");
        assertEquals("6k-10k", text(activity, R.id.job_detail_money));
        assertEquals("蜀川智造重工集团有限公司", text(activity, R.id.job_detail_company_name));
        assertEquals("机械制造国有企业 | 10000人以上", text(activity, R.id.job_detail_company_trade));
        LinearLayout welfare = (LinearLayout) activity.findViewById(R.id.job_detail_welfare_linear);
        Backend.waitUntil(() -> welfare.getChildCount() > 0);

        LinearLayout related = (LinearLayout) activity.findViewById(R.id.job_detail_recommend);
        Backend.waitUntil(() -> related.getChildCount() > 0);
        assertEquals("质量工程师", JobScreens.text(related.getChildAt(0), R.id.job_name));
        related.getChildAt(0).findViewById(R.id.item_linear).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(JobDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("116", next.getStringExtra("id"));

        activity.findViewById(R.id.job_detail_company_detail).performClick();
        next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CompanyDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("4", next.getStringExtra("cyId"));
    }

    @Test
    public void collectNeedsLoginThenTogglesBothWays() {
        JobDetailActivity activity = open("101", "Java开发工程师");
        activity.findViewById(R.id.job_collection).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        JobScreens.login();
        activity = open("101", "Java开发工程师");
        ImageView star = (ImageView) activity.findViewById(R.id.job_collection_image);
        activity.findViewById(R.id.job_collection).performClick();
        Backend.waitUntil(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(R.drawable.shoucang1, shadowOf(star.getDrawable()).getCreatedFromResId());
        activity.findViewById(R.id.job_collection).performClick();
        Backend.waitUntil(() -> "取消成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(R.drawable.shoucang, shadowOf(star.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void deliveryAnswersSuccessAlreadyDeliveredAndIncompleteResume() {
        JobScreens.login();
        JobDetailActivity activity = open("102", "Android开发工程师");
        activity.findViewById(R.id.job_detail_release).performClick();
        Backend.waitUntil(() -> "投递成功".equals(JobScreens.popupText(R.id.pop_msg)));
        assertEquals("已投递", text(activity, R.id.job_detail_release));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
        activity.findViewById(R.id.job_detail_release).performClick();
        Backend.waitUntil(() -> "职位已投递".equals(JobScreens.popupText(R.id.pop_msg)));

        JobScreens.registerWithoutResume(backend);
        activity = open("103", "产品经理");
        activity.findViewById(R.id.job_detail_release).performClick();
        Backend.waitUntil(() -> JobScreens.popupText(R.id.go_to_resume).length() > 0);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.go_to_resume).performClick();
        assertEquals(ResumeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void shareAnswersThroughTheListener() {
        JobDetailActivity activity = open("101", "Java开发工程师");
        activity.findViewById(R.id.share).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.them_detail_share_wxcircle).performClick();
        Backend.waitUntil(() -> " 分享成功".equals(ShadowToast.getTextOfLatestToast()));
    }
}
