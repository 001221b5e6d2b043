/*
 * Robolectric tests of the account screens against the per-test server. They cover login and its
 * form checks, SMS registration with the resend countdown, form text kept across recreation, the
 * profile steps with their wheel and city pickers, and password reset and change. Each screen is
 * built by hand from the intent the previous screen started, and picker results are handed back
 * with receiveResult, so every hop between screens is driven by the test. setUp gives AppContext
 * an empty pager adapter before each test.
 */
package com.oblavan.fesco.ui;

import static com.oblavan.fesco.Screens.click;
import static com.oblavan.fesco.Screens.find;
import static com.oblavan.fesco.Screens.shows;
import static com.oblavan.fesco.Screens.started;
import static com.oblavan.fesco.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.Button;
import android.widget.TextView;

import com.oblavan.fesco.Backend;
import com.oblavan.fesco.R;
import com.oblavan.fesco.adapter.ViewPageFragmentAdapter;
import com.oblavan.fesco.app.AppContext;
import com.oblavan.fesco.common.wheel.activity.MainActivity;
import com.oblavan.fesco.common.wheel.wheel.widget.WheelView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * 账号相关页面：登录、注册、完善资料、找回/修改密码、选择城市
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Rule
    public Backend backend = new Backend();

    private AppContext app;

    @Before
    public void setUp() {
        app = (AppContext) RuntimeEnvironment.getApplication();
        FragmentActivity main = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The static adapter is replaced before each test with one holding no fragments, so code
        // that reaches it finds an adapter and nothing left from an earlier test.
        AppContext.viewPageAdapter = new ViewPageFragmentAdapter(main.getSupportFragmentManager(), new ArrayList<Fragment>());
    }

    private static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setup() runs the lifecycle through resume, so the returned screen is visible and its
        // views answer clicks.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static <T extends Activity> T start(Class<T> screen) {
        // With no intent given, a plain one naming the screen is used, with no extras.
        return start(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    /** 点一下输入框再输入，像用户一样 */
    private static void type(Activity a, int id, String text) {
        a.findViewById(id).performClick();
        ((TextView) a.findViewById(id)).setText(text);
    }

    private static void waitForToast(String text) {
        // Only the newest toast is compared, so the wait ends as soon as that exact text is the
        // latest one shown.
        Backend.waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** 打开页面启动的滚轮选择，选第 item 项确定，把结果交回页面；返回选中的文字 */
    private static String pick(Activity screen, String fileName, int item) {
        // The screen must have started the wheel picker with the named item file, and that same
        // intent builds the picker.
        Intent asked = started(screen, MainActivity.class);
        assertEquals(fileName, asked.getStringExtra("fileName"));
        MainActivity picker = start(MainActivity.class, asked);
        ((WheelView) picker.findViewById(R.id.wheel_picker_first)).setCurrentItem(item);
        click(picker, R.id.wheel_picker_ok);
        Intent data = shadowOf(picker).getResultIntent();
        // The result goes back on the original request intent, so the screen gets the request code
        // it asked with.
        shadowOf(screen).receiveResult(asked, shadowOf(picker).getResultCode(), data);
        // backMsg carries the chosen text, e.g. item 1 of the sex file gives the value the caller
        // checks.
        return data.getStringExtra("backMsg");
    }

    private String pref(String key) {
        return app.sharedPreUtil.getValByKeyFromShared(key);
    }

    /**
     * Fills both fields and taps the button without waiting; each caller waits for the outcome it
     * expects.
     */
    private LoginActivity logIn(String mobile, String pwd) {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.login_un_edit, mobile);
        type(login, R.id.login_pw_edit, pwd);
        click(login, R.id.login_button);
        return login;
    }

    @Test
    public void logIn() {
        LoginActivity login = logIn("13800138000", "123456");
        // Waiting for the screen to finish gives the network reply time to arrive before the saved
        // values are read.
        Backend.waitUntil(login::isFinishing);
        assertTrue(app.isLogin());
        assertEquals(AppContext.TOKEN, pref("token"));
        assertEquals("林浩然", pref("cv_name"));
        assertEquals("13800138000", pref("mobile"));
        assertEquals("123456", pref("pwd"));
    }

    @Test
    public void logInChecks() {
        // The ten-digit number's message is checked with no wait, so the click itself must show
        // it.
        LoginActivity login = logIn("1380013800", "123456");
        assertTrue(shows(login, "电话号不正确"));
        type(login, R.id.login_un_edit, "13800138000");
        type(login, R.id.login_pw_edit, "12345");
        click(login, R.id.login_button);
        assertTrue(shows(login, "请输入6-16位密码"));
        type(login, R.id.login_pw_edit, "654321");
        click(login, R.id.login_button);
        // A well-formed but wrong password goes to the server, so this error arrives later as a
        // toast.
        waitForToast("手机号或密码错误");
        assertFalse(app.isLogin());
        assertFalse(login.isFinishing());
    }

    @Test
    public void registerWithSmsCode() {
        RegisterActivity register = start(RegisterActivity.class);
        click(register, R.id.register_user_protocol);
        started(register, ProtocolActivity.class);

        type(register, R.id.login_un_edit, "13900000001");
        click(register, R.id.register_check_code_get);
        Backend.waitUntil(() -> shows(register, "验证码已发送"));
        // Right after sending, the send button hides and a 60 second countdown shows.
        assertTrue(shows(register, "60s"));
        assertFalse(register.findViewById(R.id.register_check_code_get).isShown());
        // Moving the looper clock 61 seconds runs the whole countdown, after which the send button
        // shows again.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        assertTrue(register.findViewById(R.id.register_check_code_get).isShown());

        // The code comes from the server's record for this mobile and the register purpose, as if
        // it had arrived by SMS.
        type(register, R.id.login_check_code_edit, backend.server.smsCode("13900000001", "register"));
        type(register, R.id.login_pw_edit, "abc123");
        click(register, R.id.register_button);
        // peek leaves the intent queued, so started() below can still take it and check it.
        Backend.waitUntil(() -> shadowOf(register).peekNextStartedActivity() != null);
        started(register, RegisteredOne.class);
        assertTrue(app.isLogin());
        assertEquals(AppContext.TOKEN, pref("token"));
        assertEquals("13900000001", pref("mobile"));
    }

    @Test
    public void formsKeepTheirTextWhenRecreated() {
        ActivityController<RegisterActivity> register = Robolectric.buildActivity(RegisterActivity.class).setup();
        type(register.get(), R.id.login_un_edit, "13900000001");
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        type(login.get(), R.id.login_un_edit, "");
        // 如旋转后重建：恢复文本时两个框都没有焦点
        Bundle one = new Bundle(), two = new Bundle();
        // Each bundle is restored into a new instance through setup(bundle); the register field
        // must keep its digits and the login field its empty text.
        register.saveInstanceState(one);
        login.saveInstanceState(two);
        assertEquals("13900000001", text(Robolectric.buildActivity(RegisterActivity.class).setup(one).get(), R.id.login_un_edit));
        assertEquals("", text(Robolectric.buildActivity(LoginActivity.class).setup(two).get(), R.id.login_un_edit));
    }

    @Test
    public void registerChecks() {
        RegisterActivity register = start(RegisterActivity.class);
        type(register, R.id.login_un_edit, "1390000000");
        click(register, R.id.register_check_code_get);
        assertTrue(shows(register, "请检查手机号"));
        click(register, R.id.register_button);
        assertTrue(shows(register, "请输入正确的手机号码"));

        type(register, R.id.login_un_edit, "13800138000");
        click(register, R.id.register_check_code_get);
        // The seeded mobile already has an account, so the server refuses to send a code.
        Backend.waitUntil(() -> shows(register, "电话号已注册"));

        type(register, R.id.login_un_edit, "13900000002");
        click(register, R.id.register_button);
        assertTrue(shows(register, "请输入验证码"));
        type(register, R.id.login_check_code_edit, "000000");
        type(register, R.id.login_pw_edit, "12345");
        click(register, R.id.register_button);
        assertTrue(shows(register, "请输入6-18位密码"));
        type(register, R.id.login_pw_edit, "123456");
        click(register, R.id.register_button);
        // A six-digit code passes the local checks but the server rejects it, which leaves the app
        // logged out and starts no screen.
        Backend.waitUntil(() -> shows(register, "验证码错误"));
        assertFalse(app.isLogin());
        assertEquals(null, shadowOf(register).getNextStartedActivity());
    }

    @Test
    public void completeProfile() {
        // The account is made through the server routes, so the test begins with a registered user
        // who has no profile.
        backend.register("13900000003", "123456");
        // 还没有 cv_name：登录后去完善资料
        LoginActivity login = logIn("13900000003", "123456");
        Backend.waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        started(login, RegisteredOne.class);

        // The first step is built fresh, with no extras, instead of from the intent login started.
        RegisteredOne one = start(RegisteredOne.class);
        type(one, R.id.registered_one_name, "王小明");
        click(one, R.id.registered_one_sex);
        // Item 1 of the sex file is chosen, and the form must show the same text afterwards.
        assertEquals("女", pick(one, "user_base_sex.xml", 1));
        assertEquals("女", text(one, R.id.registered_one_sex));
        type(one, R.id.registered_one_mobile, "13900000003");
        // Each invalid field is tried while the other one is valid, so each toast can only come
        // from that field.
        type(one, R.id.registered_one_email, "wang@");
        click(one, R.id.next);
        assertEquals("邮箱格式不正确", ShadowToast.getTextOfLatestToast());
        type(one, R.id.registered_one_email, "wang@mail.example");
        type(one, R.id.registered_one_mobile, "139000");
        click(one, R.id.next);
        assertEquals("电话格式不正确", ShadowToast.getTextOfLatestToast());
        type(one, R.id.registered_one_mobile, "13900000003");
        click(one, R.id.next);

        // The second step is built from the intent the first step started, with whatever extras
        // the first step passed on.
        RegisteredTwo two = start(RegisteredTwo.class, started(one, RegisteredTwo.class));
        click(two, R.id.registered_two_edu);
        assertEquals("大专", pick(two, "user_seniority.xml", 2));
        click(two, R.id.registered_two_marry);
        pick(two, "user_marry.xml", 0);
        type(two, R.id.registered_two_now_address, "北京");
        // Typing clicked the address field, which starts the city screen; that intent is taken off
        // the queue so it is not mistaken for a later one.
        shadowOf(two).getNextStartedActivity();
        click(two, R.id.next);
        Backend.waitUntil(two::isFinishing);

        // Logging in again saves the account from the server's reply, so the preferences below
        // show what the steps sent.
        assertEquals("success", Backend.login("13900000003", "123456"));
        assertEquals("王小明", pref("cv_name"));
        assertEquals("王小明", pref("username"));
        assertEquals("女", pref("sex"));
        assertEquals("大专", pref("edu"));
    }

    @Test
    public void expectationStepSendsItsFields() {
        // A registered, logged-in account with no résumé yet.
        backend.registerWithoutResume();
        RegisteredThree three = start(RegisteredThree.class);
        click(three, R.id.registered_three_expect_money);
        pick(three, "money.xml", 2);
        click(three, R.id.registered_three_expect_address);
        // The city result is built by hand with the expectAddress flag instead of running the city
        // screen.
        Intent data = new Intent().putExtra("flag", "expectAddress").putExtra("backMsg", "上海");
        shadowOf(three).receiveResult(started(three, LocationActivity.class), Activity.RESULT_OK, data);
        click(three, R.id.next);
        Backend.waitUntil(three::isFinishing);
        // lastForm gives the fields of the last request to that route; expect is JSON text, and
        // trade and title, never picked, go as 不限.
        String expect = backend.server.lastForm("/resume-edit-expect").get("expect");
        assertTrue(expect, expect.contains("\"trade\":\"不限\"") && expect.contains("\"title\":\"不限\""));
    }

    @Test
    public void resetForgottenPassword() {
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.login_forget_pw);
        MyAccountModifyPwdActivity first = start(MyAccountModifyPwdActivity.class, started(login, MyAccountModifyPwdActivity.class));
        type(first, R.id.un_edit, "1380013800");
        click(first, R.id.check_code_get);
        // The ten-digit number's toast is read with no wait, so it must show as the click happens.
        assertEquals("请检查手机号", ShadowToast.getTextOfLatestToast());
        type(first, R.id.un_edit, "13800138000");
        click(first, R.id.check_code_get);
        waitForToast("短信发送成功");
        assertTrue(shows(first, "60s"));

        // 验证码错误
        type(first, R.id.check_code_edit, "x");
        click(first, R.id.account_modify_next);
        // The wrong code only shows as wrong on the next screen, when the new password is
        // submitted.
        ForgetPwdActivity wrong = start(ForgetPwdActivity.class, started(first, ForgetPwdActivity.class));
        type(wrong, R.id.new_pw_edit, "abcdef");
        type(wrong, R.id.repeat_pw_edit, "abcdef");
        click(wrong, R.id.account_modify_next);
        waitForToast("密码修改失败");
        String server = AppContext.HOSTNAME_PORT;
        // Port 1 on the local host refuses the connection, which yields the network error toast;
        // the real address is put back for the rest of the test.
        AppContext.HOSTNAME_PORT = "http://127.0.0.1:1";
        click(wrong, R.id.account_modify_next);
        waitForToast("网络异常");
        AppContext.HOSTNAME_PORT = server;

        // The code stored for this mobile under forgetpwd makes the second attempt succeed.
        type(first, R.id.check_code_edit, backend.server.smsCode("13800138000", "forgetpwd"));
        click(first, R.id.account_modify_next);
        ForgetPwdActivity second = start(ForgetPwdActivity.class, started(first, ForgetPwdActivity.class));
        Button release = (Button) second.findViewById(R.id.account_modify_next);
        type(second, R.id.new_pw_edit, "abc");
        type(second, R.id.repeat_pw_edit, "abc");
        // White text marks the button as not ready: here the three characters are too short, and
        // below the two entries differ.
        assertEquals(Color.WHITE, release.getCurrentTextColor());
        type(second, R.id.new_pw_edit, "abcdef");
        type(second, R.id.repeat_pw_edit, "abcdeg");
        assertEquals(Color.WHITE, release.getCurrentTextColor());
        type(second, R.id.repeat_pw_edit, "abcdef");
        click(second, R.id.account_modify_next);
        waitForToast("密码修改成功");

        // Both logins go through the server, showing that the new password works and the old one
        // no longer does.
        assertEquals("success", Backend.login("13800138000", "abcdef"));
        assertEquals("手机号或密码错误", Backend.login("13800138000", "123456"));
    }

    @Test
    public void changePasswordFromMyAccount() {
        // Logs in through the screen first so that the account screen has a saved mobile to show.
        Backend.waitUntil(logIn("13800138000", "123456")::isFinishing);
        MyAccountActivity account = start(MyAccountActivity.class);
        assertEquals("13800138000", text(account, R.id.my_account_mobile));
        click(account, R.id.my_account_modify_pwd);
        MyAccountModifyPwd2Activity change = start(MyAccountModifyPwd2Activity.class, started(account, MyAccountModifyPwd2Activity.class));
        Button release = (Button) change.findViewById(R.id.account_modify_next);
        type(change, R.id.old_pw_edit, "000000");
        // The clear control empties the old password field.
        click(change, R.id.old_pw_clear);
        assertEquals("", text(change, R.id.old_pw_edit));
        type(change, R.id.old_pw_edit, "000000");
        type(change, R.id.new_pw_edit, "654321");
        type(change, R.id.repeat_pw_edit, "654320");
        assertEquals(Color.WHITE, release.getCurrentTextColor());
        type(change, R.id.repeat_pw_edit, "654321");
        click(change, R.id.account_modify_next);
        // With a wrong old password the server refuses the change.
        waitForToast("密码修改失败");
        type(change, R.id.old_pw_edit, "123456");
        click(change, R.id.account_modify_next);
        waitForToast("密码修改成功");

        assertEquals("success", Backend.login("13800138000", "654321"));
        assertEquals("手机号或密码错误", Backend.login("13800138000", "123456"));
    }

    @Test
    public void pickCity() {
        RegisteredTwo two = start(RegisteredTwo.class);
        click(two, R.id.registered_two_now_address);
        Intent asked = started(two, LocationActivity.class);
        LocationActivity location = start(LocationActivity.class, asked);
        // The city list comes from the server, so the wait ends once a city shows.
        Backend.waitUntil(() -> shows(location, "上海"));
        find(location.getWindow().getDecorView(), "上海").performClick();
        // Tapping a city finishes the screen at once with that city as its result.
        assertTrue(location.isFinishing());
        Intent data = shadowOf(location).getResultIntent();
        // The flag tells the calling screen which field the result is for, here the current
        // address.
        assertEquals("address", data.getStringExtra("flag"));
        shadowOf(two).receiveResult(asked, shadowOf(location).getResultCode(), data);
        assertEquals("上海", text(two, R.id.registered_two_now_address));
    }
}
