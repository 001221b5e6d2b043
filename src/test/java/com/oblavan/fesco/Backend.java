package com.oblavan.fesco;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import com.oblavan.fesco.app.AppContext;
import com.oblavan.fesco.net.volley.StringCallBack;
import com.oblavan.fesco.net.volley.VolleyUtils;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import backend.BackendServer;

/**
 * Starts the backend stand-in on a free port for each test and points the app at it; what the tests
 * share to talk to it: requests, logged-in states made through its real account routes, waiting.
 */
public class Backend extends ExternalResource {

    public BackendServer server;

    @Override
    protected void before() throws Throwable {
        // Port 0 lets the system pick a free port, so tests never clash over a fixed one.
        server = BackendServer.start(0);
        // HOSTNAME_PORT is static, so every test must point it at its own server before any
        // request.
        AppContext.HOSTNAME_PORT = "http://127.0.0.1:" + server.port();
        // Each test starts logged out.
        AppContext.TOKEN = "UnLogin";
    }

    @Override
    protected void after() {
        server.stop();
    }

    /** POST through the app's VolleyUtils; returns the reply text. */
    public static String post(String path, String... keyValues) {
        Map<String, String> map = new HashMap<String, String>();
        // Arguments come as key, value pairs; an odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put(keyValues[i], keyValues[i + 1]);
        }
        // A one-slot array lets the callback hand the reply out. Null means no answer yet, and
        // errors come back prefixed with "error ".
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
            public void getBitmapData(Bitmap bitmap) {
            }
        });
        // Volley answers through the main looper, which must be run for reply[0] to be set.
        waitUntil(() -> reply[0] != null);
        return reply[0];
    }

    private static AppContext app() {
        return (AppContext) RuntimeEnvironment.getApplication();
    }

    /** Logs in through /auth/login and saves the account as the app does; returns what AppContext.saveUser answers. */
    public static String login(String mobile, String pwd) {
        return app().saveUser(post("/auth/login", "mobile", mobile, "pwd", pwd));
    }

    /** Logs in the seeded account (full résumé, three collected jobs, six applications). */
    public static void login() {
        assertEquals("success", login("13800138000", "123456"));
    }

    /** Registers a new account with the code /sendsms sent; returns the reply, the app is not logged in by it. */
    public String register(String mobile, String pwd) {
        post("/sendsms", "mobile", mobile, "key", "register");
        // The code is read from the server's store for this mobile number and the "register"
        // purpose, as a user would read it from the SMS.
        return post("/auth/register", "mobile", mobile, "pwd", pwd, "code", server.smsCode(mobile, "register"));
    }

    /** Registers and logs in a new account, which has no résumé yet. */
    public void registerWithoutResume() {
        // saveUserRegister answers null when it has saved the account.
        assertNull(app().saveUserRegister(register("13900139000", "654321")));
    }

    /**
     * Runs the main looper until the condition holds (Volley answers on its own threads).
     */
    public static void waitUntil(Callable<Boolean> condition) {
        waitUntil(Duration.ZERO, condition);
    }

    /** The same, moving the looper's clock on by step each round (for screens that answer after a delay). */
    public static void waitUntil(Duration step, Callable<Boolean> condition) {
        // The 10 s limit is wall-clock time, not looper time.
        long end = System.currentTimeMillis() + 10000;
        try {
            while (System.currentTimeMillis() < end) {
                // A zero step runs only what is due now; a non-zero step also advances the looper
                // clock so delayed posts fire.
                if (step.isZero()) {
                    shadowOf(Looper.getMainLooper()).idle();
                } else {
                    shadowOf(Looper.getMainLooper()).idleFor(step);
                }
                if (condition.call()) {
                    return;
                }
                // The pause lets background threads deliver before the next round.
                Thread.sleep(20);
            }
        } catch (Exception e) {
            // Exceptions thrown by the condition become test failures.
            throw new AssertionError(e);
        }
        fail("condition not reached in 10 s");
    }
}
