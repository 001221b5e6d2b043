package com.oblavan.fesco.app;

import static com.oblavan.fesco.Backend.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.oblavan.fesco.Backend;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppContextTest {

    @Rule
    public Backend backend = new Backend();

    private final AppContext app = (AppContext) RuntimeEnvironment.getApplication();

    private String pref(String key) {
        return app.sharedPreUtil.getValByKeyFromShared(key);
    }

    @Test
    public void saveUserAfterLogin() {
        String token = AppContext.TOKEN;
        assertEquals("手机号或密码错误", app.saveUser(post("/auth/login", "mobile", "13800138000", "pwd", "654321")));
        assertEquals("网络异常", app.saveUser("<html>"));
        assertFalse(app.isLogin());
        assertEquals(token, AppContext.TOKEN);

        assertEquals("success", app.saveUser(post("/auth/login", "mobile", "13800138000", "pwd", "123456")));
        assertTrue(app.isLogin());
        assertEquals(AppContext.TOKEN, pref("token"));
        assertFalse(pref("cv_name").isEmpty());
        assertEquals("男", pref("sex"));
        assertFalse(pref("avatar").isEmpty());
    }

    @Test
    public void saveUserRegisterAfterRegister() {
        String token = AppContext.TOKEN;
        post("/sendsms", "mobile", "13900000009", "key", "register");
        String code = backend.server.smsCode("13900000009", "register");
        String wrong = post("/auth/register", "mobile", "13900000009", "pwd", "123456", "code", "x" + code);
        // 失败时调用两次（RegisterActivity），不能有副作用
        assertEquals("验证码错误", app.saveUserRegister(wrong));
        assertEquals("验证码错误", app.saveUserRegister(wrong));
        assertFalse(app.isLogin());
        assertEquals(token, AppContext.TOKEN);

        assertNull(app.saveUserRegister(backend.register("13900000009", "123456")));
        assertTrue(app.isLogin());
        assertFalse(AppContext.TOKEN.equals(token));
        assertEquals(AppContext.TOKEN, pref("token"));
    }
}
