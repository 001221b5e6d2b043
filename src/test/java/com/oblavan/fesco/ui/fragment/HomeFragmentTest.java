package com.oblavan.fesco.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;

import com.oblavan.fesco.Backend;
import com.oblavan.fesco.MainActivity;
import com.oblavan.fesco.MainActivityTest;
import com.oblavan.fesco.R;
import com.oblavan.fesco.app.AppContext;
import com.oblavan.fesco.common.zxing.MipcaActivityCapture;
import com.oblavan.fesco.ui.ApAuCameraActivity;
import com.oblavan.fesco.ui.ApplySchoolAgency;
import com.oblavan.fesco.ui.JobDetailActivity;
import com.oblavan.fesco.ui.LoginActivity;
import com.oblavan.fesco.ui.MagnateCompanyActivity;
import com.oblavan.fesco.ui.SearchActivity;
import com.oblavan.fesco.ui.companyDetail.CompanyDetailActivity;
import com.oblavan.fesco.util.StringUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
    @Rule
    public Backend backend = new Backend();

    private static void assertStarted(Activity activity, Class<?> screen, String key, String value) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        if (key != null) {
            assertEquals(value, intent.getStringExtra(key));
        }
    }

    @Test
    public void homeListPagesAtTheEnd() {
        View home = MainActivityTest.tab(MainActivityTest.start(null), 0);
        ListView list = home.findViewById(R.id.layout_listview);
        int heads = list.getHeaderViewsCount();
        Backend.waitUntil(() -> list.getCount() == heads + 10);
        AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list, "mOnScrollListener");
        scroll.onScroll(list, 0, list.getCount(), list.getCount());
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        Backend.waitUntil(() -> list.getCount() == heads + 20);
    }

    @Test
    public void errorPanelRetries() {
        AppContext.HOSTNAME_PORT = "http://127.0.0.1:1";
        View home = MainActivityTest.tab(MainActivityTest.start(null), 0);
        View error = home.findViewById(R.id.net_error_linear);
        Backend.waitUntil(() -> error.getVisibility() == View.VISIBLE);
        AppContext.HOSTNAME_PORT = "http://127.0.0.1:" + backend.server.port();
        home.findViewById(R.id.net_error_button).performClick();
        ListView list = home.findViewById(R.id.layout_listview);
        Backend.waitUntil(() -> list.getCount() == list.getHeaderViewsCount() + 10);
        assertEquals(View.GONE, error.getVisibility());
    }

    @Test
    public void bannerDotsAndTaps() {
        MainActivity activity = MainActivityTest.start(null);
        View home = MainActivityTest.tab(activity, 0);
        ImageView one = home.findViewById(R.id.bannner_d_one);
        ImageView two = home.findViewById(R.id.bannner_d_two);
        assertEquals(R.drawable.dd, shadowOf(one.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.ddd, shadowOf(two.getDrawable()).getCreatedFromResId());
        ViewGroup banner = (ViewGroup) ((ViewGroup) home.findViewById(R.id.banner_verpage)).getChildAt(0);
        ((android.support.v4.view.ViewPager) banner).setCurrentItem(601, false);
        assertEquals(R.drawable.dd, shadowOf(two.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.ddd, shadowOf(one.getDrawable()).getCreatedFromResId());

        banner.findViewWithTag(1).performClick();
        assertStarted(activity, ApplySchoolAgency.class, null, null);
        banner.findViewWithTag(2).performClick();
        assertEquals(1, ((android.support.v4.view.ViewPager) activity.findViewById(R.id.viewPager_main)).getCurrentItem());
    }

    @Test
    public void headerShortcutsSearchAndLoginHint() {
        MainActivity activity = MainActivityTest.start(null);
        View home = MainActivityTest.tab(activity, 0);
        home.findViewById(R.id.hf_head_tab_one).performClick();
        assertStarted(activity, MagnateCompanyActivity.class, null, null);
        home.findViewById(R.id.hf_head_tab_two).performClick();
        assertStarted(activity, SearchActivity.class, "flag", "0");
        home.findViewById(R.id.hf_head_tab_three).performClick();
        assertStarted(activity, SearchActivity.class, "flag", "1");
        home.findViewById(R.id.home_frag_search).performClick();
        assertStarted(activity, SearchActivity.class, "flag", null);
        View hint = home.findViewById(R.id.home_frag_login_hint);
        assertEquals(View.VISIBLE, hint.getVisibility());
        hint.performClick();
        assertStarted(activity, LoginActivity.class, null, null);
    }

    @Test
    public void qrScanOpensTheJobOrTheCompany() {
        MainActivity activity = MainActivityTest.start(null);
        View qr = MainActivityTest.tab(activity, 0).findViewById(R.id.qr_code_linear);
        qr.performClick();
        assertStarted(activity, ApAuCameraActivity.class, null, null);

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        String[][] scans = {{"http://fesco.example/position?job_id=108", JobDetailActivity.class.getName(), "id", "108"},
                {"http://fesco.example/homepage/3", CompanyDetailActivity.class.getName(), "cyId", "3"}};
        for (String[] scan : scans) {
            qr.performClick();
            ShadowActivity.IntentForResult scanner = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(MipcaActivityCapture.class.getName(), scanner.intent.getComponent().getClassName());
            shadowOf(activity).receiveResult(scanner.intent, Activity.RESULT_OK, new Intent().putExtra("result", scan[0]));
            Intent opened = shadowOf(activity).getNextStartedActivity();
            assertEquals(scan[1], opened.getComponent().getClassName());
            assertEquals(scan[3], opened.getStringExtra(scan[2]));
        }
        qr.performClick();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().putExtra("result", "http://fesco.example/about"));
        assertEquals("请检查二维码", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void qrKeyParsing() {
        assertEquals("job_id,108", StringUtils.getKey("http://h/position?job_id=108"));
        assertEquals("job_id,7", StringUtils.getKey("http://h/position?from=app&job_id=7&x=1"));
        assertEquals("homepage,12", StringUtils.getKey("http://h/company/homepage/12?job_id=5"));
        assertNull(StringUtils.getKey("http://h/homepage/"));
        assertNull(StringUtils.getKey("http://h/position?xjob_id=7"));
        assertNull(StringUtils.getKey("http://h/position?job_id="));
    }
}
