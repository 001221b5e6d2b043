/*
 * Drives SearchActivity under Robolectric against the Backend rule's server, covering keyword
 * search, the home shortcut flags, paging, search history, hot keywords and the city and condition
 * filters. open builds the activity and hooks an observer that counts result-adapter changes into
 * replies. await relies on that counter, or on the no-result panel, to know a /search reply has
 * arrived. search and condition drive the UI through await, and the tests read results back
 * through rows and ids or through the last form the server received.
 */
package com.oblavan.fesco.ui;

import static com.oblavan.fesco.Screens.find;
import static com.oblavan.fesco.Screens.scrollToEnd;
import static com.oblavan.fesco.Screens.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.DataSetObserver;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.oblavan.fesco.Backend;
import com.oblavan.fesco.R;
import com.oblavan.fesco.app.AppContext;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    @Rule
    public Backend backend = new Backend();

    private SearchActivity activity;
    /**
     * Number of onChanged calls on the result adapter since the first open. It is never reset, so
     * await compares against a snapshot rather than zero.
     */
    private int replies;

    /**
     * A null flag starts the activity without the "flag" extra, as a plain keyword search.
     */
    private void open(String flag) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class);
        if (flag != null) {
            intent.putExtra("flag", flag);
        }
        activity = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        // The observer is registered only after setup, so adapter changes made while the activity
        // starts are not counted. Tests that open with a flag therefore wait on the list count
        // instead of using await.
        list().getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                replies++;
            }
        });
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private ListView list() {
        return (ListView) view(R.id.search_end_listview);
    }

    /**
     * Reads the stored history from the app's shared preferences. The tests expect a JSON-style
     * array string, or "" when nothing has been saved.
     */
    private String history() {
        return ((AppContext) activity.getApplication()).sharedPreUtil.getValByKeyFromShared("historyRecord");
    }

    /** Runs the action and waits until /search answers with rows, or with none (the no-result panel). */
    private void await(Runnable action) {
        int before = replies;
        // Hides the no-result panel first, so a panel left visible by an earlier empty search
        // cannot satisfy the wait before the new reply arrives.
        view(R.id.search_no_data_linear).setVisibility(View.GONE);
        action.run();
        // Ends once the adapter has been notified at least once more, or once the panel is shown
        // again for an empty result.
        Backend.waitUntil(() -> replies > before || view(R.id.search_no_data_linear).getVisibility() == View.VISIBLE);
    }

    private void search(String word) {
        EditText edit = (EditText) view(R.id.search_edit);
        edit.setText(word);
        // Submits the text the same way the keyboard's send key would.
        await(() -> edit.onEditorAction(EditorInfo.IME_ACTION_SEND));
    }

    private List<Map<String, Object>> rows() {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (int i = 0; i < list().getCount(); i++) {
            rows.add((Map<String, Object>) list().getItemAtPosition(i));
        }
        return rows;
    }

    /**
     * Joins the "id" of every row with spaces. For example, rows 101 and 102 give "101 102", and
     * an empty list gives "".
     */
    private String ids() {
        StringBuilder s = new StringBuilder();
        for (Map<String, Object> row : rows()) {
            s.append(row.get("id")).append(' ');
        }
        return s.toString().trim();
    }

    /** Opens the condition popup, taps the options and applies them. */
    private void condition(String... options) {
        // With no options, this still presses release, which resends the search with the current
        // filters; the shortcut test uses it to capture the request form.
        view(R.id.search_end_condition_job).performClick();
        // Assumes the latest popup Robolectric recorded is the condition popup just opened by the
        // click above.
        View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (String option : options) {
            find(pop, option).performClick();
        }
        await(() -> pop.findViewById(R.id.job_condition_release).performClick());
    }

    @Test
    public void keywordSearchListsJobsThatOpenTheirDetail() {
        open(null);
        search("Java");
        assertEquals(View.GONE, view(R.id.search_searching).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.search_search_end).getVisibility());
        assertEquals("101", ids());
        // Builds row 0's view directly through the adapter, so its bound texts and its click
        // handler can be checked.
        View row = list().getAdapter().getView(0, null, list());
        assertEquals("Java开发工程师", ((TextView) row.findViewById(R.id.job_name)).getText().toString());
        assertEquals("12k-20k", ((TextView) row.findViewById(R.id.money)).getText().toString());
        row.findViewById(R.id.item_linear).performClick();
        Intent started = started(activity, JobDetailActivity.class);
        assertEquals("101", started.getStringExtra("id"));
        assertEquals("Java开发工程师", started.getStringExtra("jobName"));

        // A keyword with no matches must show the no-result panel, and that panel fills its own
        // hot-keyword row once the hot list loads.
        search("潜水员");
        assertEquals(View.VISIBLE, view(R.id.search_no_data_linear).getVisibility());
        Backend.waitUntil(() -> ((LinearLayout) view(R.id.search_hot_tab_linear1)).getChildCount() > 0);
    }

    @Test
    public void homeShortcutSearchesTheWorkTypeAtOnce() {
        open("1");
        Backend.waitUntil(() -> list().getCount() > 0);
        // Flag "1" prefills the box with the work type and searches at once, without the user
        // pressing send.
        assertEquals("实习/兼职", ((EditText) view(R.id.search_edit)).getText().toString());
        // job_type ['parttime','intern']: every intern and part-time job, nothing else
        assertEquals("132 128 104 121 110 114 117 122", ids());
        // A shortcut search must not be written to the history.
        assertEquals("", history());
        condition();
        assertEquals("['parttime','intern']", backend.server.lastForm("/search").get("job_type"));
    }

    @Test
    public void scrollingToTheEndAppendsTheNextPage() {
        // Flag "0" lists full-time jobs with no keyword. The first page holds 10 rows, and
        // scrolling to the end must add 10 more.
        open("0");
        Backend.waitUntil(() -> list().getCount() > 0);
        String firstPage = ids();
        assertEquals(10, list().getCount());
        await(() -> scrollToEnd(list()));
        assertEquals(20, list().getCount());
        // The trailing space proves the second page was appended after the first instead of
        // replacing it.
        assertTrue(ids().startsWith(firstPage + " "));
        assertNull(backend.server.lastForm("/search").get("job_name"));
        for (Map<String, Object> row : rows()) {
            assertEquals("全职", row.get("job_type"));
        }
    }

    @Test
    public void historyEntriesSearchAgainAndCanBeCleared() {
        open(null);
        search("会计");
        search("销售");
        // Clearing the box brings back the searching panel, which lists history newest first.
        view(R.id.edit_clear).performClick();
        assertEquals(View.VISIBLE, view(R.id.search_searching).getVisibility());
        ListView history = (ListView) view(R.id.search_record_list);
        assertEquals(2, history.getCount());
        assertEquals("销售", history.getItemAtPosition(0));
        View row = history.getAdapter().getView(1, null, history);
        assertEquals("会计", ((TextView) row.findViewById(R.id.search_history_text)).getText().toString());
        // Tapping a history row searches that word again and puts it back in the box.
        await(row::performClick);
        assertEquals("会计", ((EditText) view(R.id.search_edit)).getText().toString());
        assertEquals("127", ids());

        view(R.id.edit_clear).performClick();
        // The clear button empties the stored value and the list, then hides itself.
        view(R.id.search_record_clear_button).performClick();
        assertEquals("", history());
        assertEquals(0, history.getCount());
        assertEquals(View.GONE, view(R.id.search_record_clear_button).getVisibility());
    }

    @Test
    public void historyKeepsThreeNewestWithoutRepeatsAndAnEmptyKeywordShowsIt() {
        open(null);
        // Calls saveHistoryRecord directly. Four words keep only the three newest, so "a" drops
        // out and "d" comes first.
        for (String word : new String[]{"a", "b", "c", "d"}) {
            activity.saveHistoryRecord(word);
        }
        assertEquals("[\"d\",\"c\",\"b\"]", history());
        // Re-saving words already present leaves the order unchanged. "b" is not moved to the
        // front.
        activity.saveHistoryRecord("d");
        activity.saveHistoryRecord("b");
        assertEquals("[\"d\",\"c\",\"b\"]", history());

        search("会计");
        // An empty keyword shows the history panel instead of sending a search.
        search("");
        assertEquals(View.VISIBLE, view(R.id.search_searching).getVisibility());
        assertEquals(View.GONE, view(R.id.search_search_end).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.search_record_clear_button).getVisibility());
    }

    /** Text is 1px a letter here, so a narrow screen makes the keywords fill their rows unevenly. */
    @Test
    @Config(qualifiers = "w58dp")
    public void hotKeywordSearchesAndGoesIntoTheHistory() {
        open(null);
        LinearLayout hot = (LinearLayout) view(R.id.search_hot_tab_linear);
        Backend.waitUntil(() -> hot.getChildCount() > 0);
        // JobDetailActivityTest.tags counts the keyword tabs across every row of the container.
        assertEquals(11, JobDetailActivityTest.tags(hot));
        View tab = ((LinearLayout) hot.getChildAt(0)).getChildAt(0);
        assertEquals("Java", ((TextView) tab.findViewById(R.id.hot_tab_text)).getText().toString());
        // Tapping the first tab of the first row searches that keyword and records it as history.
        await(tab::performClick);
        assertEquals("Java", ((EditText) view(R.id.search_edit)).getText().toString());
        assertEquals("101", ids());
        assertEquals("[\"Java\"]", history());
    }

    @Test
    public void cityAndConditionFiltersNarrowTheKeywordSearch() {
        open(null);
        search("工程师");
        assertEquals("101 102 123 115 107 116", ids());

        view(R.id.search_end_condition_address).performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView cities = (ListView) pop.getContentView().findViewById(R.id.pop_address_listview);
        // The city list loads asynchronously. Item 0 is the no-limit choice, and item 1 is picked
        // next.
        Backend.waitUntil(() -> cities.getCount() > 0);
        assertEquals("不限", cities.getItemAtPosition(0));
        await(() -> cities.getAdapter().getView(1, null, cities).performClick());
        assertEquals("北京", ((TextView) view(R.id.search_end_condition_address_text)).getText().toString());
        // Choosing a city also dismisses the popup and narrows the six matches to two.
        assertTrue(!pop.isShowing());
        assertEquals("101 102", ids());

        condition("全职", "本科", "12-15k");
        assertEquals("101", ids());

        view(R.id.search_end_condition_address).performClick();
        ListView again = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.pop_address_listview);
        await(() -> again.getAdapter().getView(0, null, again).performClick());
        // Going back to no-limit drops only the city. The conditions chosen above still apply, so
        // three rows come back.
        assertEquals("101 115 107", ids());

        LinearLayout hot = (LinearLayout) view(R.id.search_hot_tab_linear);
        // A hot keyword search resets the address label to its default text.
        await(((LinearLayout) hot.getChildAt(0)).getChildAt(0)::performClick);
        assertEquals("工作地区", ((TextView) view(R.id.search_end_condition_address_text)).getText().toString());
    }

    @Test
    public void educationAndSalaryOptionsSendTheirLevelAndBand() {
        open("0");
        Backend.waitUntil(() -> list().getCount() > 0);
        condition("硕士", "15k以上");
        Map<String, String> sent = backend.server.lastForm("/search");
        // The test expects 硕士 to be sent as level "5", and 15k以上 as a 15000–100000 salary band.
        assertEquals("5", sent.get("education"));
        assertEquals("15000", sent.get("salary_start"));
        assertEquals("100000", sent.get("salary_end"));
    }
}
