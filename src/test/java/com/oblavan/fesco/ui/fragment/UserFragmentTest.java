/*
 * Checks the fourth main tab, the user page. It covers which header shows when logged out and when
 * logged in, and where each of its six rows leads in each state. It also checks that a login made
 * on another screen shows the logged-in header once the main activity resumes.
 */
package com.oblavan.fesco.ui.fragment;

import static com.oblavan.fesco.Screens.started;
import static com.oblavan.fesco.MainActivityTest.tab;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.oblavan.fesco.Backend;
import com.oblavan.fesco.MainActivity;
import com.oblavan.fesco.MainActivityTest;
import com.oblavan.fesco.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class UserFragmentTest {
    @Rule
    public Backend backend = new Backend();

    /**
     * rowsOpen matches these rows to the expected screens by index. Both lists must keep the same
     * order, and screens must be at least as long as ROWS.
     */
    private static final int[] ROWS = {R.id.user_resume, R.id.user_collection, R.id.user_user_setup, R.id.user_setup,
            R.id.user_school_agency, R.id.user_feedback};

    private static void rowsOpen(MainActivity activity, String... screens) {
        for (int i = 0; i < ROWS.length; i++) {
            tab(activity, 3).findViewById(ROWS[i]).performClick();
            assertEquals(screens[i], started(activity).getComponent().getShortClassName());
        }
    }

    @Test
    public void loggedOutRowsAskForLoginFirst() {
        MainActivity activity = MainActivityTest.start(null);
        View header = tab(activity, 3).findViewById(R.id.user_header_no_login);
        assertEquals(View.VISIBLE, header.getVisibility());
        header.performClick();
        assertEquals(".ui.LoginActivity", started(activity).getComponent().getShortClassName());
        // Logged out, the first four rows must lead to login, while school agency and feedback
        // open directly.
        rowsOpen(activity, ".ui.LoginActivity", ".ui.LoginActivity", ".ui.LoginActivity", ".ui.LoginActivity",
                ".ui.ApplySchoolAgency", ".ui.FeedBackActivity");
    }

    @Test
    public void loginMadeElsewhereShowsTheHeaderOnReturn() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // logged in from another screen with no tab rebuild, as when login opens the profile wizard
        backend.registerWithoutResume();
        // Only a pause and a resume follow the login, so the user tab must refresh its header on
        // resume.
        main.pause().resume();
        assertEquals(View.VISIBLE, tab(main.get(), 3).findViewById(R.id.user_header_yes_login).getVisibility());
        assertEquals(View.GONE, tab(main.get(), 3).findViewById(R.id.user_header_no_login).getVisibility());
    }

    @Test
    public void loggedInHeaderAndRows() {
        MainActivity activity = MainActivityTest.start("123456");
        View me = tab(activity, 3);
        assertEquals(View.VISIBLE, me.findViewById(R.id.user_header_yes_login).getVisibility());
        assertEquals(View.GONE, me.findViewById(R.id.user_header_no_login).getVisibility());
        assertEquals(R.drawable.nan, shadowOf(((ImageView) me.findViewById(R.id.user_frag_sex)).getDrawable()).getCreatedFromResId());
        ImageView avatar = me.findViewById(R.id.user_frag_image);
        // The avatar counts as loaded once its drawable is a BitmapDrawable.
        Backend.waitUntil(() -> avatar.getDrawable() instanceof BitmapDrawable);
        rowsOpen(activity, ".ui.ResumeActivity", ".ui.CollectionActivity", ".ui.UserSetActivity", ".ui.SystemSetActivity",
                ".ui.ApplySchoolAgency", ".ui.FeedBackActivity");
    }
}
