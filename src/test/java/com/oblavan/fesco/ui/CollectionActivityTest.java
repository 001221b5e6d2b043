/*
 * Drives the saved-jobs list screen under Robolectric as a logged-in user. It loads the first page
 * and sends an application from the first row. It then removes that row, scrolls past the end to
 * get the no-more notice, and taps a row to start its detail screen. The list is scrolled to its
 * end before the activity starts, so the test also checks that this early scroll does not add a
 * second copy of the first page.
 */
package com.oblavan.fesco.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CollectionActivityTest {
    @Rule
    public Backend backend = new Backend();

    @Test
    public void listsCollectionsThenDeliversUncollectsAndFindsNoMore() {
        Backend.login();
        ActivityController<CollectionActivity> screen = Robolectric.buildActivity(CollectionActivity.class).create();
        ListView listView = (ListView) screen.get().findViewById(R.id.listView);
        Screens.scrollToEnd(listView); // before the first page has come: it is asked for only once
        CollectionActivity activity = screen.start().postCreate(null).resume().visible().get();
        // The 300 ms margin keeps the wait going after the count first reaches 3. If a second copy
        // of the page arrives in that window, the count rises above 3 and the condition stops
        // holding.
        long settled = System.currentTimeMillis() + 300;
        Backend.waitUntil(() -> System.currentTimeMillis() > settled && listView.getAdapter().getCount() == 3);
        View row = listView.getAdapter().getView(0, null, listView);
        assertEquals("机械设计工程师", Screens.text(row, R.id.job_name));

        row.findViewById(R.id.collection_send).performClick();
        Backend.waitUntil(() -> "投递成功".equals(Screens.popupText(R.id.pop_msg)));
        row.findViewById(R.id.collection_delete).performClick();
        // Deleting row 0 drops the count from 3 to 2, so the former second row moves to index 0.
        Backend.waitUntil(() -> listView.getAdapter().getCount() == 2);
        assertEquals("管理培训生", Screens.text(listView.getAdapter().getView(0, null, listView), R.id.job_name));

        Screens.scrollToEnd(listView);
        Backend.waitUntil(() -> "无更多收藏".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, listView.getAdapter().getCount());

        // After the deletion, index 1 holds the entry whose id the next screen receives in its
        // "id" extra.
        listView.getAdapter().getView(1, null, listView).findViewById(R.id.item_linear).performClick();
        assertEquals("102", shadowOf(activity).getNextStartedActivity().getStringExtra("id"));
    }
}
