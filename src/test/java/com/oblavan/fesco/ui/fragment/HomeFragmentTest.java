/*
 * Exercises the home tab of MainActivity. It covers paging of the job list, the network error
 * panel and its retry, and the banner's dots and taps. It also covers the header shortcuts, QR
 * scanning through the camera permission screen, and StringUtils.getKey, which turns a scanned URL
 * into a key and value.
 */
package com.oblavan.fesco.ui.fragment;

import static com.oblavan.fesco.Screens.started;
import static com.oblavan.fesco.MainActivityTest.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.oblavan.fesco.Backend;
import com.oblavan.fesco.MainActivity;
import com.oblavan.fesco.MainActivityTest;
import com.oblavan.fesco.R;
import com.oblavan.fesco.Screens;
import com.oblavan.fesco.app.AppContext;
import com.oblavan.fesco.common.zxing.MipcaActivityCapture;
import com.oblavan.fesco.ui.ApAuCameraActivity;
import com.oblavan.fesco.ui.JobDetailActivity;
import com.oblavan.fesco.util.StringUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
    @Rule
    public Backend backend = new Backend();

    @Test
    public void homeListPagesAtTheEnd() {
        ListView list = tab(MainActivityTest.start(null), 0).findViewById(R.id.layout_listview);
        // Header views count toward getCount, so each expectation adds heads to the job rows: one
        // page is 10 rows, two pages are 20.
        int heads = list.getHeaderViewsCount();
        Backend.waitUntil(() -> list.getCount() == heads + 10);
        // a second stop before the page has come asks for it only once
        Screens.scrollToEnd(list);
        Screens.scrollToEnd(list);
        // Waiting at least 300 ms before accepting heads + 20 gives a second request for the same
        // page time to land, so an extra page would fail the match.
        long settled = System.currentTimeMillis() + 300;
        Backend.waitUntil(() -> System.currentTimeMillis() > settled && list.getCount() == heads + 20);
    }

    @Test
    public void errorPanelRetries() {
        AppContext.HOSTNAME_PORT = "http://127.0.0.1:1";
        View home = tab(MainActivityTest.start(null), 0);
        View error = home.findViewById(R.id.net_error_linear);
        Backend.waitUntil(() -> error.getVisibility() == View.VISIBLE);
        // The address points back at the test server before the retry click. After the click, ten
        // job rows must load and the panel must be gone.
        AppContext.HOSTNAME_PORT = "http://127.0.0.1:" + backend.server.port();
        home.findViewById(R.id.net_error_button).performClick();
        ListView list = home.findViewById(R.id.layout_listview);
        Backend.waitUntil(() -> list.getCount() == list.getHeaderViewsCount() + 10);
        assertEquals(View.GONE, error.getVisibility());
    }

    @Test
    public void bannerDotsAndTaps() {
        MainActivity activity = MainActivityTest.start(null);
        View home = tab(activity, 0);
        ImageView one = home.findViewById(R.id.bannner_d_one);
        ImageView two = home.findViewById(R.id.bannner_d_two);
        // getCreatedFromResId tells which drawable a dot was given. dd marks the current banner
        // page and ddd the others.
        assertEquals(R.drawable.dd, shadowOf(one.getDrawable()).getCreatedFromResId());
        ViewPager banner = (ViewPager) ((ViewGroup) home.findViewById(R.id.banner_verpage)).getChildAt(0);
        // Item 601 must light the second dot and unlight the first, so the dots follow the item
        // wrapped around the banner pages, not its raw index.
        banner.setCurrentItem(601, false);
        assertEquals(R.drawable.dd, shadowOf(two.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.ddd, shadowOf(one.getDrawable()).getCreatedFromResId());

        // Banner pages are found by their tags, 1 and 2, not by child order. The first opens
        // ApplySchoolAgency, and the second switches the main pager to its second page.
        banner.findViewWithTag(1).performClick();
        assertEquals(".ui.ApplySchoolAgency", started(activity).getComponent().getShortClassName());
        banner.findViewWithTag(2).performClick();
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.viewPager_main)).getCurrentItem());
    }

    @Test
    public void headerShortcutsSearchAndLoginHint() {
        MainActivity activity = MainActivityTest.start(null);
        View home = tab(activity, 0);
        assertEquals(View.VISIBLE, home.findViewById(R.id.home_frag_login_hint).getVisibility());
        // views and screens are parallel arrays. Each click is checked by the started screen's
        // short class name plus its flag extra, and Java string concatenation turns a missing flag
        // into "null". The two search shortcuts are therefore told apart by flags 0 and 1.
        int[] views = {R.id.hf_head_tab_one, R.id.hf_head_tab_two, R.id.hf_head_tab_three, R.id.home_frag_search,
                R.id.home_frag_login_hint};
        String[] screens = {".ui.MagnateCompanyActivity null", ".ui.SearchActivity 0", ".ui.SearchActivity 1",
                ".ui.SearchActivity null", ".ui.LoginActivity null"};
        for (int i = 0; i < views.length; i++) {
            home.findViewById(views[i]).performClick();
            Intent intent = started(activity);
            assertEquals(screens[i], intent.getComponent().getShortClassName() + " " + intent.getStringExtra("flag"));
        }
    }

    @Test
    public void qrScanOpensTheJobOrTheCompany() {
        MainActivity activity = MainActivityTest.start(null);
        View qr = tab(activity, 0).findViewById(R.id.qr_code_linear);
        qr.performClick();
        // The QR block starts an activity for a result. That intent is taken to build the
        // permission screen by hand.
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        ApAuCameraActivity camera = Robolectric.buildActivity(ApAuCameraActivity.class, asked).setup().get();
        String[] permissions = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA};
        // The permissions are granted on the application first. onRequestPermissionsResult then
        // gets request code 100 and an all-zero result array; zero is PERMISSION_GRANTED.
        shadowOf(activity.getApplication()).grantPermissions(permissions);
        camera.onRequestPermissionsResult(100, permissions, new int[3]);
        Intent forwarded = started(camera, MipcaActivityCapture.class);
        // The scanner must be started with FLAG_ACTIVITY_FORWARD_RESULT, so its result goes back
        // to the main activity that asked rather than to the camera screen.
        assertEquals(Intent.FLAG_ACTIVITY_FORWARD_RESULT, forwarded.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        // The scan result is delivered straight to the main activity, where the forwarded result
        // would arrive.
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra("result", "http://fesco.example/position?job_id=108"));
        assertEquals("108", started(activity, JobDetailActivity.class).getStringExtra("id"));

        // Each row holds the scanned text, the screen it must open, the extra's name and the
        // extra's value. A null screen means nothing opens.
        String[][] scans = {{"http://fesco.example/position?job_id=108", ".ui.JobDetailActivity", "id", "108"},
                {"http://fesco.example/homepage/3", ".ui.companyDetail.CompanyDetailActivity", "cyId", "3"},
                {"http://fesco.example/about", null, null, null}};
        for (String[] scan : scans) {
            qr.performClick();
            // After the first round, a tap must open the scanner itself rather than the permission
            // screen.
            Intent scanner = shadowOf(activity).getNextStartedActivityForResult().intent;
            assertEquals(".common.zxing.MipcaActivityCapture", scanner.getComponent().getShortClassName());
            shadowOf(activity).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("result", scan[0]));
            if (scan[1] != null) {
                Intent opened = started(activity);
                assertEquals(scan[1], opened.getComponent().getShortClassName());
                assertEquals(scan[3], opened.getStringExtra(scan[2]));
            }
        }
        // Only the last scan has no target, so the latest toast is the one it raised.
        assertEquals("请检查二维码", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void qrKeyParsing() {
        // getKey gives "key,value". It reads job_id from the query even among other parameters, or
        // reads the number after homepage/ in the path, which wins over a job_id in the query.
        assertEquals("job_id,108", StringUtils.getKey("http://h/position?job_id=108"));
        assertEquals("job_id,7", StringUtils.getKey("http://h/position?from=app&job_id=7&x=1"));
        assertEquals("homepage,12", StringUtils.getKey("http://h/company/homepage/12?job_id=5"));
        // null comes back for an empty value, an empty homepage number, or a parameter whose name
        // only ends in job_id.
        assertNull(StringUtils.getKey("http://h/homepage/"));
        assertNull(StringUtils.getKey("http://h/position?xjob_id=7"));
        assertNull(StringUtils.getKey("http://h/position?job_id="));
    }
}
