package com.oblavan.fesco.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.oblavan.fesco.Backend;
import com.oblavan.fesco.MainActivity;
import com.oblavan.fesco.MainActivityTest;
import com.oblavan.fesco.R;
import com.oblavan.fesco.ui.ApplySchoolAgency;
import com.oblavan.fesco.ui.CollectionActivity;
import com.oblavan.fesco.ui.FeedBackActivity;
import com.oblavan.fesco.ui.LoginActivity;
import com.oblavan.fesco.ui.ResumeActivity;
import com.oblavan.fesco.ui.SystemSetActivity;
import com.oblavan.fesco.ui.UserSetActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserFragmentTest {
    @Rule
    public Backend backend = new Backend();

    private static void clicks(MainActivity activity, int[] rows, Class<?>[] screens) {
        View me = MainActivityTest.tab(activity, 3);
        for (int i = 0; i < rows.length; i++) {
            me.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void loggedOutRowsAskForLoginFirst() {
        MainActivity activity = MainActivityTest.start(null);
        assertEquals(View.VISIBLE, MainActivityTest.tab(activity, 3).findViewById(R.id.user_header_no_login).getVisibility());
        clicks(activity, new int[]{R.id.user_header_no_login, R.id.user_resume, R.id.user_collection, R.id.user_user_setup,
                        R.id.user_setup, R.id.user_school_agency, R.id.user_feedback},
                new Class<?>[]{LoginActivity.class, LoginActivity.class, LoginActivity.class, LoginActivity.class,
                        LoginActivity.class, ApplySchoolAgency.class, FeedBackActivity.class});
    }

    @Test
    public void loggedInHeaderAndRows() {
        MainActivity activity = MainActivityTest.start("123456");
        View me = MainActivityTest.tab(activity, 3);
        assertEquals(View.VISIBLE, me.findViewById(R.id.user_header_yes_login).getVisibility());
        assertEquals(View.GONE, me.findViewById(R.id.user_header_no_login).getVisibility());
        assertEquals(R.drawable.nan, shadowOf(((ImageView) me.findViewById(R.id.user_frag_sex)).getDrawable()).getCreatedFromResId());
        ImageView avatar = me.findViewById(R.id.user_frag_image);
        Backend.waitUntil(() -> avatar.getDrawable() instanceof BitmapDrawable);
        clicks(activity, new int[]{R.id.user_resume, R.id.user_collection, R.id.user_user_setup, R.id.user_setup},
                new Class<?>[]{ResumeActivity.class, CollectionActivity.class, UserSetActivity.class, SystemSetActivity.class});
    }
}
