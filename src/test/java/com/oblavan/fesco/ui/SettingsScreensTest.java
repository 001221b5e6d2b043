/*
 * Exercises the profile edit, system settings, feedback and campus-ambassador screens under
 * Robolectric with the Backend rule. Each test builds its activity, clicks views through the
 * Screens helpers, and checks toasts, started intents, dialogs, popups and values stored in
 * AppContext's shared preferences. The tests share static AppContext state (TOKEN, HOSTNAME_PORT,
 * lruCache, viewPageAdapter), so a test that repoints HOSTNAME_PORT for a failure case puts it
 * back before going on.
 */
package com.oblavan.fesco.ui;

import static com.oblavan.fesco.Screens.click;
import static com.oblavan.fesco.Screens.shows;
import static com.oblavan.fesco.Screens.started;
import static com.oblavan.fesco.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.oblavan.fesco.Backend;
import com.oblavan.fesco.R;
import com.oblavan.fesco.adapter.ViewPageFragmentAdapter;
import com.oblavan.fesco.app.AppContext;
import com.oblavan.fesco.common.ZyDialog;
import com.oblavan.fesco.common.pictureSelect.PictureSelectMain;
import com.oblavan.fesco.common.wheel.activity.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * 设置、个人信息、意见反馈、校园大使四个界面
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    @Rule
    public Backend backend = new Backend();

    /**
     * This is the Robolectric application itself. The static AppContext fields used below belong
     * to the same app.
     */
    private final AppContext appContext = (AppContext) RuntimeEnvironment.getApplication();

    @Test
    public void profileNeedsNameThenSavesSexAndAvatar() {
        Backend.login();
        ActivityController<UserSetActivity> controller = Robolectric.buildActivity(UserSetActivity.class).setup();
        UserSetActivity activity = controller.get();
        EditText name = (EditText) activity.findViewById(R.id.user_set_name);
        // The name field is prefilled with the username stored at login.
        assertEquals(appContext.sharedPreUtil.getValByKeyFromShared("username"), name.getText().toString());
        // An empty name must block saving and show the 请填写完整 toast, without sending anything.
        name.setText("");
        click(activity, R.id.save);
        assertEquals("请填写完整", ShadowToast.getTextOfLatestToast());
        name.setText("李雷");

        click(activity, R.id.user_set_sex);
        Intent picker = started(activity, MainActivity.class);
        assertEquals("user_base_sex.xml", picker.getStringExtra("fileName"));
        // Delivers the picker's result by hand. The "sex" flag routes backMsg into the sex field.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("flag", "sex").putExtra("backMsg", "女"));
        assertEquals("女", text(activity, R.id.user_set_sex));

        click(activity, R.id.user_set_image);
        Intent select = started(activity, PictureSelectMain.class);
        // The avatar picker is asked to crop.
        assertTrue(select.getBooleanExtra("flagCrop", false));
        // 裁剪界面把头像放入缓存 "tempPhoto" 后返回
        AppContext.lruCache.addBitmapToMemoryCache("tempPhoto", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        // The pause/resume cycle stands in for returning from the crop screen, so the activity
        // resumes with the bitmap already in the cache.
        controller.pause().resume();
        String host = AppContext.HOSTNAME_PORT;
        // Repoints the host so the upload fails with 网络异常. The test then checks that no progress
        // text is left on screen.
        AppContext.HOSTNAME_PORT = "http://127.0.0.1:1";
        click(activity, R.id.save);
        Backend.waitUntil(() -> "网络异常".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(shows(activity, "进度 0%"));
        // The host must be restored before the retry. Otherwise the second save, and later tests,
        // would still hit the failing address.
        AppContext.HOSTNAME_PORT = host;
        click(activity, R.id.save);
        Backend.waitUntil(() -> "成功".equals(ShadowToast.getTextOfLatestToast()));
        // Advances the main looper so the finish that is scheduled after the success toast can
        // run.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertTrue(activity.isFinishing());
        controller.destroy();
        // Destroying the activity must evict the temporary photo from the shared cache.
        assertNull(AppContext.lruCache.getBitmapFromMemCache("tempPhoto"));
        String avatar = appContext.sharedPreUtil.getValByKeyFromShared("avatar");
        assertTrue(avatar, avatar.startsWith("http://images.app.example/people_avatar_"));
        // The stored avatar URL must not carry the login token.
        assertFalse(avatar.contains(AppContext.TOKEN));
        assertEquals("李雷", appContext.sharedPreUtil.getValByKeyFromShared("username"));
        assertEquals("女", appContext.sharedPreUtil.getValByKeyFromShared("sex"));

        // Logging in again reloads the profile from the server, which proves name, sex and avatar
        // were saved there and not only locally.
        Backend.login();
        assertEquals("李雷", appContext.sharedPreUtil.getValByKeyFromShared("username"));
        assertEquals("女", appContext.sharedPreUtil.getValByKeyFromShared("sex"));
        assertTrue(appContext.sharedPreUtil.getValByKeyFromShared("avatar").contains(avatar.substring(26)));
    }

    @Test
    public void settingsClearCacheOpenPagesAndLogOut() {
        Backend.login();
        SystemSetActivity activity = Robolectric.buildActivity(SystemSetActivity.class).setup().get();
        // Seeds the memory cache so that clearing it can be observed.
        AppContext.lruCache.addBitmapToMemoryCache("http://img/a.png", Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888));
        click(activity, R.id.sys_set_clear);
        assertEquals("清除成功", ShadowToast.getTextOfLatestToast());
        assertNull(AppContext.lruCache.getBitmapFromMemCache("http://img/a.png"));

        click(activity, R.id.sys_set_account);
        started(activity, MyAccountActivity.class);
        click(activity, R.id.sys_set_about);
        started(activity, AboutActivity.class);
        click(activity, R.id.sys_set_protocol);
        started(activity, UserProtocolActivity.class);

        // 退出时刷新主界面各页
        AppContext.viewPageAdapter = new ViewPageFragmentAdapter(Robolectric.buildActivity(FragmentActivity.class)
                .setup().get().getSupportFragmentManager(), new ArrayList<Fragment>());
        // Logging out must reset TOKEN to "UnLogin", blank the stored password and close the
        // screen.
        click(activity, R.id.sys_out);
        assertFalse(appContext.isLogin());
        assertEquals("UnLogin", AppContext.TOKEN);
        assertEquals("", appContext.sharedPreUtil.getValByKeyFromShared("pwd"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void versionCheckUpToDateThenDownloadAndInstall() throws Exception {
        // With a newest version of "1.0", the check must only toast and must open no dialog.
        backend.server.setNewestVersion("1.0");
        SystemSetActivity activity = Robolectric.buildActivity(SystemSetActivity.class).setup().get();
        click(activity, R.id.sys_set_check_update);
        Backend.waitUntil(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(ShadowDialog.getLatestDialog());

        backend.server.setNewestVersion("2.0");
        click(activity, R.id.sys_set_check_update);
        Backend.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof ZyDialog);
        Dialog hint = ShadowDialog.getLatestDialog();
        // Declining the update prompt closes it without starting a download.
        hint.findViewById(R.id.no).performClick();
        assertFalse(hint.isShowing());

        click(activity, R.id.sys_set_check_update);
        // Waits until a new prompt replaces the declined one, so the yes button is pressed on the
        // fresh dialog.
        Backend.waitUntil(() -> ShadowDialog.getLatestDialog() != hint);
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        // Accepting asks for two permissions.
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(2, asked.length);
        shadowOf(activity.getApplication()).grantPermissions(asked);
        // Grants them and delivers request code 100 with two granted results (PERMISSION_GRANTED
        // is 0), which starts the download behind a ProgressDialog.
        activity.onRequestPermissionsResult(100, asked, new int[]{0, 0});
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);

        Backend.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // When the download finishes, an ACTION_VIEW intent with the APK MIME type is started and
        // the progress dialog is dismissed.
        Intent install = started(activity);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void feedbackNeedsTextAndTenTapsSwitchServerAtNextStart() {
        FeedBackActivity activity = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        click(activity, R.id.release);
        // Empty feedback is rejected with a toast.
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.edit)).setText("希望多些实习岗位");
        click(activity, R.id.release);
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
        // After a successful send, the screen stays open until the delayed finish runs within the
        // next second.
        assertFalse(activity.isFinishing());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(activity.isFinishing());

        activity = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        // Nine taps leave netFlag unset. The tenth tap switches to the test server.
        for (int i = 0; i < 9; i++) {
            click(activity, R.id.linear);
        }
        assertEquals("", appContext.sharedPreUtil.getValByKeyFromShared("netFlag"));
        click(activity, R.id.linear);
        assertEquals("您已切换到测试库", ShadowToast.getTextOfLatestToast());
        // The server choice is only applied when AppContext.onCreate runs again, which is why the
        // test calls it before checking HOSTNAME_PORT.
        appContext.onCreate();
        assertEquals(appContext.getString(R.string.server_test), AppContext.HOSTNAME_PORT);
        // Ten more taps switch back to the release server.
        for (int i = 0; i < 10; i++) {
            click(activity, R.id.linear);
        }
        assertEquals("您已切换到正式库", ShadowToast.getTextOfLatestToast());
        appContext.onCreate();
        assertEquals(appContext.getString(R.string.server_release), AppContext.HOSTNAME_PORT);
    }

    @Test
    public void ambassadorAnswersLoginFirstThen0Then20And50LeadsToResume() {
        ApplySchoolAgency activity = Robolectric.buildActivity(ApplySchoolAgency.class).setup().get();
        // Without a login, applying sends the user to LoginActivity.
        click(activity, R.id.school_agency_release);
        started(activity, LoginActivity.class);

        Backend.login();
        click(activity, R.id.school_agency_release);
        Backend.waitUntil(() -> shows(activity, "恭喜，提交成功！"));
        // A second application from the same account gets the duplicate notice instead of another
        // success.
        click(activity, R.id.school_agency_release);
        Backend.waitUntil(() -> shows(activity, "您已申请，请不要重复提交"));

        // 新注册的账号简历为空
        backend.registerWithoutResume();
        click(activity, R.id.school_agency_release);
        // Waits for any popup at all, which works because no other popup is opened earlier in this
        // test.
        Backend.waitUntil(() -> shadowOf(appContext).getLatestPopupWindow() != null);
        PopupWindow pop = shadowOf(appContext).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        // An empty resume shows the second hint and hides the first, and its button closes the
        // popup and opens ResumeActivity.
        assertEquals(View.GONE, pop.getContentView().findViewById(R.id.pop_text_hint).getVisibility());
        assertEquals(View.VISIBLE, pop.getContentView().findViewById(R.id.pop_text_hint2).getVisibility());
        pop.getContentView().findViewById(R.id.go_to_resume).performClick();
        assertFalse(pop.isShowing());
        started(activity, ResumeActivity.class);
    }
}
