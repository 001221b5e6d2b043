/*
 * Checks the second main tab and its full-time and part-time job lists. It covers their first
 * pages, loading one more page at the list's end, and the reload when the tab is shown again. It
 * also covers the tip panel, switching sub-tabs, opening a job, and the rebuild after a login.
 */
package com.oblavan.fesco.ui.fragment;

import static com.oblavan.fesco.Screens.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.oblavan.fesco.Backend;
import com.oblavan.fesco.MainActivity;
import com.oblavan.fesco.MainActivityTest;
import com.oblavan.fesco.R;
import com.oblavan.fesco.Screens;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FastJobFragmentTest {
    @Rule
    public Backend backend = new Backend();

    @Test
    public void fullTimeAndPartTimeListsWithPagingAndTheTip() {
        MainActivity activity = MainActivityTest.start(null);
        View fast = MainActivityTest.tab(activity, 1);
        ViewGroup container = fast.findViewById(R.id.container);
        // The container's first child is the full-time list and its second the part-time list.
        // tab_second hides the first and shows the second.
        ListView fullTime = (ListView) container.getChildAt(0);
        ListView partTime = (ListView) container.getChildAt(1);
        // The first pages hold 10 full-time and 7 part-time rows.
        Backend.waitUntil(() -> fullTime.getCount() == 10 && partTime.getCount() == 7);
        // stopping at the end of the list loads the next page, once however often it stops before it comes
        Screens.scrollToEnd(fullTime);
        // The second call comes before the next page arrives. The count must still grow only from
        // 10 to 13, one page of three rows.
        Screens.scrollToEnd(fullTime);
        // Accepting 13 only after at least 300 ms gives a repeated request time to land, so a
        // count above 13 would no longer match.
        long settled = System.currentTimeMillis() + 300;
        Backend.waitUntil(() -> System.currentTimeMillis() > settled && fullTime.getCount() == 13);

        // showing the tab reloads both lists from their first page
        activity.findViewById(R.id.main_activity_second_linear).performClick();
        // Falling back to 10 shows that the 13 loaded rows were replaced, not added to.
        Backend.waitUntil(() -> fullTime.getCount() == 10);
        View tip = fast.findViewById(R.id.tip_linear);
        assertEquals(View.VISIBLE, tip.getVisibility());
        tip.performClick();
        assertEquals(View.GONE, tip.getVisibility());

        TextView second = fast.findViewById(R.id.tab_second);
        second.performClick();
        assertEquals(activity.getResources().getColor(R.color.black_333333), second.getCurrentTextColor());
        assertEquals(View.GONE, fullTime.getVisibility());
        assertEquals(View.VISIBLE, partTime.getVisibility());

        View row = partTime.getAdapter().getView(0, null, partTime);
        assertTrue(((TextView) row.findViewById(R.id.fast_job_name)).getText().length() > 0);
        row.findViewById(R.id.fast_item_linear).performClick();
        assertEquals(".ui.JobDetailActivity", started(activity).getComponent().getShortClassName());

        // the views rebuilt after a login show the part-time list's first page again
        activity.silenceLogin("13800138000", "123456");
        // silenceLogin must rebuild the tab views, so the wait is for tab 1 to give a view other
        // than fast.
        Backend.waitUntil(() -> MainActivityTest.tab(activity, 1) != fast);
        ListView rebuilt = (ListView) ((ViewGroup) MainActivityTest.tab(activity, 1).findViewById(R.id.container)).getChildAt(1);
        // The same 300 ms settle applies after the rebuild, so the new part-time list must stay at
        // its first 7 rows.
        long rebuiltAt = System.currentTimeMillis() + 300;
        Backend.waitUntil(() -> System.currentTimeMillis() > rebuiltAt && rebuilt.getCount() == 7);
    }
}
