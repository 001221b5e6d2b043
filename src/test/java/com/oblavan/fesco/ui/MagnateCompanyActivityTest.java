/*
 * Checks the big-company screen. The first page holds 10 rows. Tapping a tile sends a logged-out
 * user to the login screen and a logged-in one to an ACTION_VIEW intent for the company page.
 * Scrolling loads a second page of 2 rows, and a further scroll gives a no-more toast with the
 * count left at 12.
 */
package com.oblavan.fesco.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.oblavan.fesco.Backend;
import com.oblavan.fesco.R;
import com.oblavan.fesco.Screens;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MagnateCompanyActivityTest {
    @Rule
    public Backend backend = new Backend();

    @Test
    public void tilesOpenTheCompanyPageWhenLoggedInAndPagingEnds() {
        MagnateCompanyActivity activity = Robolectric.buildActivity(MagnateCompanyActivity.class).setup().get();
        ListView listView = (ListView) activity.findViewById(R.id.listView);
        Backend.waitUntil(() -> listView.getAdapter().getCount() == 10);
        View row = listView.getAdapter().getView(0, null, listView);
        assertEquals("中国石油化工集团", Screens.text(row, R.id.magnate_rel_second_text));
        row.findViewById(R.id.magnate_rel_second).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        Backend.login();
        // The same row view is tapped again after login and now opens the browser intent, so the
        // login check happens at tap time, not when the row was bound.
        row.findViewById(R.id.magnate_rel_second).performClick();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.jobsite.example/top500/2", browser.getDataString());

        Screens.scrollToEnd(listView);
        // The second page takes the count from 10 to 12.
        Backend.waitUntil(() -> listView.getAdapter().getCount() == 12);
        Screens.scrollToEnd(listView);
        Backend.waitUntil(() -> "无更多公司".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(12, listView.getAdapter().getCount());
    }
}
