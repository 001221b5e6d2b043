/*
 * Robolectric tests of the main screen against a server that the Backend rule starts for each
 * test. They cover the four-tab pager and the home list, the update dialog, silent login and
 * logout rebuilding the tabs, the bottom-bar tab colours and visibility, the double-back exit and
 * the push-message toast. start() seeds or clears the saved account and token before building
 * MainActivity. tab() reads a tab's view from the fragment list the application holds.
 */
package com.oblavan.fesco;

import static com.oblavan.fesco.Screens.click;
import static com.oblavan.fesco.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.oblavan.fesco.app.AppContext;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The rule starts a new server on a free port before each test and points AppContext at it, so
     * each test begins from the same server state.
     */
    @Rule
    public Backend backend = new Backend();

    /** Starts the launcher activity; with a saved account it waits for the silent login. */
    public static MainActivity start(String pwd) {
        AppContext app = (AppContext) RuntimeEnvironment.getApplication();
        // A non-null password stores the seeded mobile and that password as the saved account, so
        // the activity has credentials to log in with as it starts.
        if (pwd != null) {
            app.sharedPreUtil.saveToSharedSmall("mobile", "13800138000");
            app.sharedPreUtil.saveToSharedSmall("pwd", pwd);
        }
        // An empty token marks the login as pending; the wait below ends once a reply replaces it,
        // which the failure test shows can be "UnLogin".
        AppContext.TOKEN = pwd == null ? "UnLogin" : "";
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        if (pwd != null) {
            Backend.waitUntil(() -> !AppContext.TOKEN.equals(""));
        }
        return activity;
    }

    public static View tab(MainActivity activity, int i) {
        // Index i follows the pager order; the tests use 0 for the home list, 2 for the messages
        // view and 3 for the user view.
        return ((AppContext) activity.getApplication()).mainList.get(i).getView();
    }

    @Test
    public void startShowsHomeListAndOffersTheUpdate() {
        // The newest version is set before start so that the start-up version check offers the
        // update, which the dialog wait below expects.
        backend.server.setNewestVersion("2.0");
        MainActivity activity = start(null);
        ViewPager pager = activity.findViewById(R.id.viewPager_main);
        assertEquals(4, pager.getAdapter().getCount());
        ListView list = tab(activity, 0).findViewById(R.id.layout_listview);
        // The first page holds 10 rows after any headers, so with one header the count must reach
        // 11.
        Backend.waitUntil(() -> list.getCount() == 10 + list.getHeaderViewsCount());
        Backend.waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void silentLoginRebuildsTheTabs() {
        MainActivity activity = start(null);
        AppContext app = (AppContext) activity.getApplication();
        assertEquals(View.GONE, tab(activity, 2).findViewById(R.id.message_frag_yes_login).getVisibility());
        activity.silenceLogin("13800138000", "123456");
        // isLogin changes only after the reply comes back on a Volley thread, so the looper is run
        // until it does.
        Backend.waitUntil(app::isLogin);
        assertEquals("123456", app.sharedPreUtil.getValByKeyFromShared("pwd"));
        // One more idle lets the rebuilt tabs settle before their views are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, tab(activity, 2).findViewById(R.id.message_frag_yes_login).getVisibility());
        assertEquals("浩然", text(tab(activity, 3), R.id.user_frag_username));

        // a failed silent login (as at start with a changed password) logs out and rebuilds the tabs
        activity.silenceLogin("13800138000", "wrong");
        Backend.waitUntil(() -> !app.isLogin());
        assertEquals("UnLogin", AppContext.TOKEN);
        assertEquals("", app.sharedPreUtil.getValByKeyFromShared("pwd"));
        // As after login, the rebuild is posted to the looper and must run before the messages
        // view is checked again.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, tab(activity, 2).findViewById(R.id.message_frag_yes_login).getVisibility());
    }

    @Test
    public void tabsFollowTheBarAndTheSwipe() {
        MainActivity activity = start(null);
        ViewPager pager = activity.findViewById(R.id.viewPager_main);
        View bar = activity.findViewById(R.id.main_activity_bottom_linear);
        TextView[] texts = {activity.findViewById(R.id.main_tab_text_one), activity.findViewById(R.id.main_tab_text_two),
                activity.findViewById(R.id.main_tab_text_three), activity.findViewById(R.id.main_tab_text_four)};
        // The selected tab's text is blue and the others grey; the colours are compared as
        // resolved ints.
        int blue = activity.getResources().getColor(R.color.blue_20abff);
        assertEquals(blue, texts[0].getCurrentTextColor());
        // The bar item of the current tab is disabled, so tapping it again does nothing; after
        // switching to another tab it is enabled again.
        assertFalse(activity.findViewById(R.id.main_activity_them_linear).isEnabled());

        click(activity, R.id.main_activity_me_linear);
        assertEquals(3, pager.getCurrentItem());
        assertEquals(blue, texts[3].getCurrentTextColor());
        assertEquals(activity.getResources().getColor(R.color.grey_929292), texts[0].getCurrentTextColor());
        assertTrue(activity.findViewById(R.id.main_activity_them_linear).isEnabled());

        // the messages tab logged out hides the bar, a swipe away shows it again
        click(activity, R.id.main_activity_our_linear);
        assertEquals(View.GONE, bar.getVisibility());
        pager.setCurrentItem(1);
        assertEquals(blue, texts[1].getCurrentTextColor());
        assertEquals(View.VISIBLE, bar.getVisibility());
    }

    @Test
    public void backTwiceWithinTwoSecondsLeaves() {
        MainActivity activity = start(null);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        // Moving the looper clock past 2 seconds expires the first press, so the next press only
        // warns again, and a third within the window finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse(activity.isFinishing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pushMessageIsShown() {
        MainActivity activity = start(null);
        // The broadcast uses the action constant MainActivity exposes; the toast shows message and
        // extras on labelled lines, each ending in a newline.
        activity.sendBroadcast(new Intent(MainActivity.MESSAGE_RECEIVED_ACTION)
                .putExtra(MainActivity.KEY_MESSAGE, "面试提醒").putExtra(MainActivity.KEY_EXTRAS, "{\"job\":\"123\"}"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("message : 面试提醒\nextras : {\"job\":\"123\"}\n", ShadowToast.getTextOfLatestToast());
    }
}
