/*
 * Runs the recommended-jobs screen first against a port with nothing listening, so its network
 * error panel shows. It then restores the server address and taps retry. The retry hides the panel
 * at once and loads a page of 10 rows. Two scrolls to the end before the next page arrives must
 * give exactly 20 rows, with page one still in front.
 */
package com.oblavan.fesco.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.view.View;
import android.widget.ListView;

import com.oblavan.fesco.Backend;
import com.oblavan.fesco.R;
import com.oblavan.fesco.Screens;
import com.oblavan.fesco.app.AppContext;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecommendJobActivityTest {
    @Rule
    public Backend backend = new Backend();

    @Test
    public void networkErrorPanelRetriesThenPagesOnScroll() {
        String server = AppContext.HOSTNAME_PORT;
        // HOSTNAME_PORT is a static that requests read when they are made, so the real address is
        // kept to restore before the retry.
        AppContext.HOSTNAME_PORT = "http://127.0.0.1:1";
        RecommendJobActivity activity = Robolectric.buildActivity(RecommendJobActivity.class).setup().get();
        View errorPanel = activity.findViewById(R.id.net_error_linear);
        Backend.waitUntil(() -> errorPanel.getVisibility() == View.VISIBLE);

        AppContext.HOSTNAME_PORT = server;
        activity.findViewById(R.id.net_error_button).performClick();
        // The panel is already gone right after the tap, before any reply has come.
        assertEquals(View.GONE, errorPanel.getVisibility());
        ListView listView = (ListView) activity.findViewById(R.id.listView);
        Backend.waitUntil(() -> listView.getAdapter().getCount() == 10);
        String first = Screens.text(listView.getAdapter().getView(0, null, listView), R.id.job_name);
        assertEquals("快递分拣员(兼职)", first);

        // a second stop before the page has come asks for it only once
        Screens.scrollToEnd(listView);
        Screens.scrollToEnd(listView);
        long settled = System.currentTimeMillis() + 300;
        // The 300 ms margin gives a duplicate request from the second scroll time to land. A third
        // page would push the count past 20, and the condition would then stop holding.
        Backend.waitUntil(() -> System.currentTimeMillis() > settled && listView.getAdapter().getCount() == 20);
        assertEquals(first, Screens.text(listView.getAdapter().getView(0, null, listView), R.id.job_name));
        // Index 10 is the first row of page two, so it must differ from page one's first row.
        assertNotEquals(first, Screens.text(listView.getAdapter().getView(10, null, listView), R.id.job_name));
    }
}
