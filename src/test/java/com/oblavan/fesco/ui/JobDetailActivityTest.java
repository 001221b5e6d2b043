/*
 * Exercises the job detail screen. It checks the text fields, the related-job and company links,
 * how welfare tags fill their rows, the collect toggle that first asks for a login, the delivery
 * replies and the share popup. Every test opens the screen through open(), which builds the
 * activity from "id" and "jobName" extras and returns once the name view has text, so later
 * assertions read loaded data. tags() counts the welfare tags across the rows the screen lays them
 * out in.
 */
package com.oblavan.fesco.ui;

import static com.oblavan.fesco.Screens.click;
import static com.oblavan.fesco.Screens.popupText;
import static com.oblavan.fesco.Screens.started;
import static com.oblavan.fesco.Screens.text;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class JobDetailActivityTest {
    @Rule
    public Backend backend = new Backend();

    /**
     * Builds the detail screen from the job's "id" and "jobName" extras and runs it through setup.
     * It returns only after the name view holds text, so the assertions that follow see loaded
     * fields rather than empty views.
     */
    public static JobDetailActivity open(String id, String jobName) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), JobDetailActivity.class)
                .putExtra("id", id).putExtra("jobName", jobName);
        final JobDetailActivity activity = Robolectric.buildActivity(JobDetailActivity.class, intent).setup().get();
        Backend.waitUntil(() -> text(activity, R.id.job_detail_name).length() > 0);
        return activity;
    }

    /** How many tags the rows of a welfare area show. */
    public static int tags(LinearLayout rows) {
        // Each child of the welfare area is a row LinearLayout whose children are the tags. For
        // example, rows holding 2 and 1 tags give 3.
        int tags = 0;
        for (int i = 0; i < rows.getChildCount(); i++) {
            tags += ((LinearLayout) rows.getChildAt(i)).getChildCount();
        }
        return tags;
    }

    @Test
    public void detailShowsTheJobItsRelatedJobsAndItsCompany() {
        JobDetailActivity activity = open("116", "质量工程师");
        assertEquals("6k-10k", text(activity, R.id.job_detail_money));
        assertEquals("蜀川智造重工集团有限公司", text(activity, R.id.job_detail_company_name));
        assertEquals("机械制造国有企业 | 10000人以上", text(activity, R.id.job_detail_company_trade));
        LinearLayout welfare = (LinearLayout) activity.findViewById(R.id.job_detail_welfare_linear);
        // The welfare area fills apart from the text field that open() waits on, so it needs its
        // own wait.
        Backend.waitUntil(() -> welfare.getChildCount() > 0);

        LinearLayout related = (LinearLayout) activity.findViewById(R.id.job_detail_recommend);
        Backend.waitUntil(() -> related.getChildCount() > 0);
        assertEquals("质量工程师", text(related.getChildAt(0), R.id.job_name));
        click(related.getChildAt(0), R.id.item_linear);
        // The first related job is this same job, so tapping it starts a detail screen for id 116.
        assertEquals("116", started(activity, JobDetailActivity.class).getStringExtra("id"));

        click(activity, R.id.job_detail_company_detail);
        // The company link passes its id as "cyId", not as "id".
        assertEquals("4", started(activity, CompanyDetailActivity.class).getStringExtra("cyId"));
    }

    /** Text is 1px a letter here, so a narrow screen makes short tags fill their rows unevenly. */
    @Test
    @Config(qualifiers = "w58dp")
    public void welfareTagsThatPackUnevenlyAreAllShown() {
        LinearLayout welfare = (LinearLayout) open("101", "Java开发工程师").findViewById(R.id.job_detail_welfare_linear);
        Backend.waitUntil(() -> welfare.getChildCount() > 0);
        // However many rows the narrow width produces, all three of job 101's tags must appear in
        // them.
        assertEquals(3, tags(welfare));
    }

    @Test
    public void collectNeedsLoginThenTogglesBothWays() {
        JobDetailActivity activity = open("101", "Java开发工程师");
        click(activity, R.id.job_collection);
        // Without a login, the collect button starts the login screen instead of sending a
        // request.
        started(activity, LoginActivity.class);

        Backend.login();
        // The screen is opened again after logging in, so it loads with the session.
        activity = open("101", "Java开发工程师");
        ImageView star = (ImageView) activity.findViewById(R.id.job_collection_image);
        click(activity, R.id.job_collection);
        Backend.waitUntil(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        // The star's source resource shows the state: shoucang1 after collecting, shoucang after
        // cancelling.
        assertEquals(R.drawable.shoucang1, shadowOf(star.getDrawable()).getCreatedFromResId());
        click(activity, R.id.job_collection);
        Backend.waitUntil(() -> "取消成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(R.drawable.shoucang, shadowOf(star.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void deliveryAnswersSuccessAlreadyDeliveredAndIncompleteResume() {
        Backend.login();
        JobDetailActivity activity = open("102", "Android开发工程师");
        click(activity, R.id.job_detail_release);
        Backend.waitUntil(() -> "投递成功".equals(popupText(R.id.pop_msg)));
        assertEquals("已投递", text(activity, R.id.job_detail_release));

        // Advances the main looper by 1400 ms of simulated time, so delayed work from the first
        // delivery runs before the second tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
        click(activity, R.id.job_detail_release);
        Backend.waitUntil(() -> "职位已投递".equals(popupText(R.id.pop_msg)));

        // After registerWithoutResume, delivering job 103 shows a popup that holds a go_to_resume
        // view instead of a pop_msg message.
        backend.registerWithoutResume();
        activity = open("103", "产品经理");
        click(activity, R.id.job_detail_release);
        Backend.waitUntil(() -> popupText(R.id.go_to_resume).length() > 0);
        // The button lives in the latest popup's content view, not in the activity's view tree.
        click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), R.id.go_to_resume);
        started(activity, ResumeActivity.class);
    }

    @Test
    public void sharePopupOpensAgainAfterBack() {
        Backend.login();
        JobDetailActivity activity = open("101", "Java开发工程师");
        // the link others receive carries no session token
        assertEquals("http://www.jobsite.example/job_detail?job_id=101",
                ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "share"), "url"));
        click(activity, R.id.share);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // The popup is dismissed by hand, and the next tap must show a popup again.
        popup.dismiss();
        click(activity, R.id.share);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }
}
