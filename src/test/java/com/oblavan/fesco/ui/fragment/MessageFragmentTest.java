/*
 * Checks the third main tab. Logged out, it must offer login and register. Logged in, it opens
 * recommended jobs and the application records, a five-page pager filtered by status. The tests
 * also check that a page's rows are fetched once, and that a record's detail shows the contact and
 * interview data.
 */
package com.oblavan.fesco.ui.fragment;

import static com.oblavan.fesco.Screens.started;
import static com.oblavan.fesco.MainActivityTest.tab;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.oblavan.fesco.Backend;
import com.oblavan.fesco.MainActivity;
import com.oblavan.fesco.MainActivityTest;
import com.oblavan.fesco.R;
import com.oblavan.fesco.Screens;
import com.oblavan.fesco.ui.SendRecordActivity;
import com.oblavan.fesco.ui.SendRecordDetailActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Set;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class MessageFragmentTest {
    @Rule
    public Backend backend = new Backend();

    @Test
    public void loggedOutOffersLoginAndRegister() {
        MainActivity activity = MainActivityTest.start(null);
        tab(activity, 2).findViewById(R.id.login_button).performClick();
        assertEquals(".ui.LoginActivity", started(activity).getComponent().getShortClassName());
        tab(activity, 2).findViewById(R.id.register_button).performClick();
        assertEquals(".ui.RegisterActivity", started(activity).getComponent().getShortClassName());
    }

    /** The status texts on the rows of a records tab, once its page has come. */
    private static Set<String> states(ViewPager pager, int page) {
        // Each page's view is tagged with its index, so findViewWithTag finds the page's list once
        // setCurrentItem has built the page.
        pager.setCurrentItem(page, false);
        ListView list = pager.findViewWithTag(page).findViewById(R.id.listView);
        Backend.waitUntil(() -> list.getCount() > 0);
        Set<String> states = new TreeSet<>();
        for (int i = 0; i < list.getCount(); i++) {
            // Rows are built through getView with a null convertView, so every row is read, not
            // only the ones on screen. Repeated statuses collapse in the set.
            states.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.resume_state)).getText().toString());
        }
        return states;
    }

    @Test
    public void recordsTabsRowsAndDetail() {
        MainActivity activity = MainActivityTest.start("123456");
        tab(activity, 2).findViewById(R.id.message_recommend).performClick();
        assertEquals(".ui.RecommendJobActivity", started(activity).getComponent().getShortClassName());
        tab(activity, 2).findViewById(R.id.message_sendrecord).performClick();
        Intent open = started(activity);
        assertEquals(".ui.SendRecordActivity", open.getComponent().getShortClassName());

        SendRecordActivity records = Robolectric.buildActivity(SendRecordActivity.class, open).setup().get();
        ViewPager pager = records.findViewById(R.id.viewPager);
        // Page 0 must show every status and each of the other pages a single one.
        assertEquals(Set.of("发送", "被查看", "简历通过", "邀请面试", "不合适"), states(pager, 0));
        assertEquals(Set.of("被查看"), states(pager, 1));
        assertEquals(Set.of("简历通过"), states(pager, 2));
        // a stop on a page whose rows have not come yet asks for them only once
        pager.setCurrentItem(4, false);
        // The scroll to the end comes before page 4's rows have arrived. Page 4 has one row, so
        // the 300 ms settle below would expose a doubled load as a count of 2.
        ListView improper = pager.findViewWithTag(4).findViewById(R.id.listView);
        Screens.scrollToEnd(improper);
        assertEquals(Set.of("不合适"), states(pager, 4));
        long settled = System.currentTimeMillis() + 300;
        Backend.waitUntil(() -> System.currentTimeMillis() > settled && improper.getCount() == 1);
        assertEquals(Set.of("邀请面试"), states(pager, 3));
        // The adapter's title for page 3 must match the status text on that page's rows.
        assertEquals("邀请面试", pager.getAdapter().getPageTitle(3));

        ListView interviews = pager.findViewWithTag(3).findViewById(R.id.listView);
        // Clicking the first interview row must start the record detail with the job id in the
        // jobId extra.
        interviews.getAdapter().getView(0, null, interviews).findViewById(R.id.item_linear).performClick();
        Intent detailIntent = started(records);
        assertEquals("123", detailIntent.getStringExtra("jobId"));
        SendRecordDetailActivity detail = Robolectric.buildActivity(SendRecordDetailActivity.class, detailIntent).setup().get();
        TextView linkman = detail.findViewById(R.id.send_linkman);
        // Only the contact name is waited for. The interview panel, time and first-step text are
        // read straight after, so they must be filled along with it.
        Backend.waitUntil(() -> linkman.getText().length() > 0);
        assertEquals("王女士", linkman.getText().toString());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.send_interview_detail_linear).getVisibility());
        assertEquals("2026-12-15 14:00", ((TextView) detail.findViewById(R.id.send_interview_time)).getText().toString());
        assertEquals(detail.getString(R.string.send_first_ok), ((TextView) detail.findViewById(R.id.send_first_text)).getText().toString());
    }
}
