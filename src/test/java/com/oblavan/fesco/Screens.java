package com.oblavan.fesco;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * What the screen tests share: reading, finding and tapping what a screen shows, the screen it
 * started, scrolling a list.
 */
public class Screens {

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** Taps the view, which must answer the tap. */
    public static void click(View root, int id) {
        // performClick returns false when the view has no click listener, which fails the test.
        assertTrue(root.findViewById(id).performClick());
    }

    public static void click(Activity activity, int id) {
        click(activity.getWindow().getDecorView(), id);
    }

    /** The shown view under root (a screen, its HUD, a popup) showing this text, null when none. */
    public static TextView find(View root, String text) {
        // Only shown views match; the search is depth-first and returns the first match.
        if (root instanceof TextView && root.isShown() && ((TextView) root).getText().toString().equals(text)) {
            return (TextView) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public static boolean shows(Activity activity, String text) {
        return find(activity.getWindow().getDecorView(), text) != null;
    }

    /** The screen the activity started last. */
    public static Intent started(Activity activity) {
        // getNextStartedActivity consumes the intent it returns, and gives null once none is left.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The screen the activity started last, which must be this one. */
    public static Intent started(Activity activity, Class<? extends Activity> screen) {
        Intent intent = started(activity);
        // A null from started(activity) throws here.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Text of a view in the popup shown last (the Hint or a screen's own), "" when none shows it. */
    public static String popupText(int id) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // A missing or dismissed popup gives "" rather than failing.
        View view = popup == null || !popup.isShowing() ? null : popup.getContentView().findViewById(id);
        return view == null ? "" : ((TextView) view).getText().toString();
    }

    /** A scroll that comes to rest at the end of the list, which asks for the next page. */
    public static void scrollToEnd(ListView listView) {
        // Reads the listener the screen set on the list; a list without one throws at the next
        // line.
        AbsListView.OnScrollListener listener = ReflectionHelpers.getField(listView, "mOnScrollListener");
        int rows = listView.getAdapter().getCount();
        // First visible row 0 with all rows visible puts the last row on screen; for example, 10
        // rows and 1 header give onScroll(0, 11, 11).
        listener.onScroll(listView, 0, rows, rows);
        // Screens load the next page on the idle state, so it must follow the onScroll call.
        listener.onScrollStateChanged(listView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }
}
