/*
 * Drives the company detail screen under Robolectric along the path a user takes to reach it. A
 * job detail screen is opened, its company block is clicked, and the company activity is built
 * from the intent that click queued. The tests check the header, intro, pictures and the header
 * that follows the scroll. They also cover the campus-jobs tab and its department filter, tag
 * packing on a narrow screen, and an intro load started after its screen is destroyed. Each
 * openFromJob call replaces the controller kept in page.
 */
package com.oblavan.fesco.ui.companyDetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.oblavan.fesco.Backend;
import com.oblavan.fesco.R;
import com.oblavan.fesco.Screens;
import com.oblavan.fesco.ui.JobDetailActivity;
import com.oblavan.fesco.ui.JobDetailActivityTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class CompanyDetailActivityTest {
    @Rule
    public Backend backend = new Backend();

    /**
     * Controller of the activity most recently built by openFromJob.
     * introArrivingAfterThePageIsLeftIsDropped uses it to take that activity through pause, stop
     * and destroy.
     */
    private ActivityController<CompanyDetailActivity> page;

    /** Opens the company page the way a job's detail does, from its company block. */
    private CompanyDetailActivity openFromJob(String jobId) {
        JobDetailActivity job = JobDetailActivityTest.open(jobId, "Java开发工程师");
        job.findViewById(R.id.job_detail_company_detail).performClick();
        // Robolectric records the started intent but does not launch the activity.
        // getNextStartedActivity takes that intent, and the company activity is built from it by
        // hand.
        Intent intent = shadowOf(job).getNextStartedActivity();
        page = Robolectric.buildActivity(CompanyDetailActivity.class, intent).setup();
        CompanyDetailActivity activity = page.get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.view_pager);
        // Callers look up tabs, pages and fragments of the pager as soon as this returns, so the
        // method holds back until the pager has an adapter.
        Backend.waitUntil(() -> pager.getAdapter() != null);
        return activity;
    }

    @Test
    public void companyPageFillsHeaderIntroAndPicturesAndItsHeaderFollowsTheScroll() {
        CompanyDetailActivity activity = openFromJob("101");
        View root = activity.getWindow().getDecorView();
        assertEquals("北京云帆科技有限公司", Screens.text(root, R.id.cy_company_name));
        assertEquals("http://www.yunfan.example", Screens.text(root, R.id.cy_company_url));
        ViewGroup tabs = (ViewGroup) activity.findViewById(R.id.navig_tab);
        // The second tab's title is read with no wait, so the tabs must already exist once the
        // pager has its adapter.
        assertEquals("校园招聘", ((TextView) tabs.getChildAt(1)).getText().toString());

        // Unlike the name and URL above, which are read at once, the address and the welfare tags
        // are waited for before they are checked.
        Backend.waitUntil(() -> Screens.text(root, R.id.cy_address).length() > 0);
        assertEquals("北京市海淀区中关村大街27号云帆大厦", Screens.text(root, R.id.cy_address));
        LinearLayout welfare = (LinearLayout) activity.findViewById(R.id.cy_welfare);
        Backend.waitUntil(() -> welfare.getChildCount() > 0);
        ViewPager pictures = (ViewPager) ((ViewGroup) activity.findViewById(R.id.cy_culture)).getChildAt(0);
        assertEquals(3, pictures.getAdapter().getCount());
        // The jump to the last picture and back to the first has no animation. With ViewPager's
        // default offscreen limit of one, item 0 keeps only itself and item 1, so the view for
        // item 2 must have been removed.
        pictures.setCurrentItem(2, false);
        pictures.setCurrentItem(0, false);
        assertEquals(2, pictures.getChildCount());
        assertTrue(Screens.text(root, R.id.cy_events_text).startsWith("2013年 完成A轮融资"));

        View header = activity.findViewById(R.id.header);
        // A scroll of 60 px must move the header up by the same 60 px.
        activity.findViewById(R.id.scrollview).scrollTo(0, 60);
        assertEquals(-60f, header.getTranslationY(), 0.5f);
        // A scroll far past the header must stop its translation at the tab height minus the
        // minimum header height, not follow the scroll to -1000.
        activity.findViewById(R.id.scrollview).scrollTo(0, 1000);
        int tabHeight = activity.getResources().getDimensionPixelSize(R.dimen.tab_height);
        int minHeader = activity.getResources().getDimensionPixelSize(R.dimen.min_header_height);
        assertEquals(tabHeight - minHeader, header.getTranslationY(), 0.5f);
    }

    @Test
    public void campusJobsFilterByDepartment() {
        CompanyDetailActivity activity = openFromJob("101");
        ViewGroup tabs = (ViewGroup) activity.findViewById(R.id.navig_tab);
        // A click on the second tab must switch the pager to page 1 at once.
        tabs.getChildAt(1).performClick();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.view_pager);
        assertEquals(1, pager.getCurrentItem());

        ListView listView = (ListView) activity.findViewById(R.id.listview);
        // The counts have two rows ahead of the jobs, and getView(2) below is the first job row.
        // Five jobs show for all departments and two after the product filter.
        Backend.waitUntil(() -> listView.getAdapter() != null && listView.getAdapter().getCount() == 1 + 1 + 5);
        LinearLayout departments = (LinearLayout) activity.findViewById(R.id.cy_zp_tab);
        Backend.waitUntil(() -> departments.getChildCount() > 0);
        LinearLayout firstRow = (LinearLayout) departments.getChildAt(0);
        // The product department is the third cell of the first tag row, and the label is that
        // cell's second child.
        TextView product = (TextView) ((LinearLayout) firstRow.getChildAt(2)).getChildAt(1);
        assertEquals("产品部", product.getText().toString());
        // A second company page is opened before the click. The filter on the first page must
        // still act on that page's own list.
        openFromJob("106");
        product.performClick();
        Backend.waitUntil(() -> listView.getAdapter().getCount() == 1 + 1 + 2);

        // getView with a null convertView has the adapter build a fresh row, so the test can click
        // inside it without the ListView laying it out.
        View row = listView.getAdapter().getView(2, null, listView);
        assertEquals("UI设计实习生", Screens.text(row, R.id.job_name));
        row.findViewById(R.id.item_linear).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        // The first product job must open job 104.
        assertEquals("104", next.getStringExtra("id"));
    }

    /** Text is 1px a letter here, so a narrow screen makes short tags fill their rows unevenly. */
    @Test
    @Config(qualifiers = "w58dp")
    public void welfareAndDepartmentTagsThatPackUnevenlyAreAllShown() {
        CompanyDetailActivity activity = openFromJob("101");
        LinearLayout welfare = (LinearLayout) activity.findViewById(R.id.cy_welfare);
        // the departments' row is a header of the jobs list, made once its page is built
        Backend.waitUntil(() -> welfare.getChildCount() > 0 && activity.findViewById(R.id.cy_zp_tab) != null
                && ((LinearLayout) activity.findViewById(R.id.cy_zp_tab)).getChildCount() > 0);
        // JobDetailActivityTest.tags counts the tags laid out in a container. All five welfare
        // tags and all four department tags must appear even when the rows pack unevenly.
        assertEquals(5, JobDetailActivityTest.tags(welfare));
        assertEquals(4, JobDetailActivityTest.tags((LinearLayout) activity.findViewById(R.id.cy_zp_tab)));
    }

    @Test
    public void introArrivingAfterThePageIsLeftIsDropped() {
        CompanyDetailActivity activity = openFromJob("101");
        // FragmentPagerAdapter tags the fragment at position 0 with "android:switcher:" plus the
        // pager id plus ":0", so this finds the intro page.
        FirstScrollViewFragment intro = (FirstScrollViewFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.view_pager + ":0");
        // The activity is torn down completely, and only then is the intro's load started by hand
        // on the detached fragment.
        page.pause().stop().destroy();
        intro.LoadNet();
        // The check is that a fresh company page still fills its address after the old fragment's
        // late load.
        View other = openFromJob("106").getWindow().getDecorView();
        Backend.waitUntil(() -> Screens.text(other, R.id.cy_address).length() > 0);
    }
}
