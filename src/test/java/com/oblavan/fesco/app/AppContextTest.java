package com.oblavan.fesco.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.oblavan.fesco.Backend;
import com.oblavan.fesco.net.volley.StringCallBack;
import com.oblavan.fesco.net.volley.VolleyUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AppContextTest {

    @Rule
    public Backend backend = new Backend();

    /** POST through the app's VolleyUtils; returns the reply text. */
    public static String post(String path, String... keyValues) {
        Map<String, String> map = new HashMap<String, String>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put(keyValues[i], keyValues[i + 1]);
        }
        final String[] reply = new String[1];
        VolleyUtils.getInstance().volleyPostMethod(AppContext.HOSTNAME_PORT + path, map, new StringCallBack() {
            @Override
            public void getStringData(String data) {
                reply[0] = data;
            }

            @Override
            public void errorMsg(String msg) {
                reply[0] = "error " + msg;
            }

            @Override
            public void getBimtapData(Bitmap bitmap) {
            }
        });
        Backend.waitUntil(() -> reply[0] != null);
        return reply[0];
    }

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

        assertNull(app.saveUserRegister(post("/auth/register", "mobile", "13900000009", "pwd", "123456", "code", code)));
        assertTrue(app.isLogin());
        assertFalse(AppContext.TOKEN.equals(token));
        assertEquals(AppContext.TOKEN, pref("token"));
    }
}
