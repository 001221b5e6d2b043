package com.oblavan.fesco.ui;

import static com.oblavan.fesco.app.AppContextTest.post;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.oblavan.fesco.Backend;
import com.oblavan.fesco.app.AppContext;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * What the tests of the job screens share: logged-in states made through the stand-in's real
 * account routes, and reading or scrolling what a screen shows.
 */
public class JobScreens {

    /** Logs in the seeded account (full résumé, three collected jobs, six applications). */
    public static void login() {
        AppContext app = (AppContext) RuntimeEnvironment.getApplication();
        app.saveUser(post("/auth/login", "mobile", "13800138000", "pwd", "123456"));
    }

    /** Registers and logs in a new account, which has no résumé yet. */
    public static void registerWithoutResume(Backend backend) {
        AppContext app = (AppContext) RuntimeEnvironment.getApplication();
        post("/sendsms", "mobile", "13900139000", "key", "register");
        app.saveUserRegister(post("/auth/register", "mobile", "13900139000", "pwd", "654321",
                "code", backend.server.smsCode("13900139000", "register")));
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Text of a view in the popup shown last (the Hint or a screen's own), "" when none shows it. */
    public static String popupText(int id) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View view = popup == null || !popup.isShowing() ? null : popup.getContentView().findViewById(id);
        return view == null ? "" : ((TextView) view).getText().toString();
    }

    /** A scroll that comes to rest at the end of the list, which asks for the next page. */
    public static void scrollToEnd(ListView listView) {
        AbsListView.OnScrollListener listener = ReflectionHelpers.getField(listView, "mOnScrollListener");
        int rows = listView.getAdapter().getCount();
        listener.onScroll(listView, 0, rows, rows);
        listener.onScrollStateChanged(listView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }
}
