package com.oblavan.fesco;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.oblavan.fesco.app.AppContext;

import org.junit.rules.ExternalResource;

import java.util.concurrent.Callable;

import backend.BackendServer;

/**
 * Starts the backend stand-in on a free port for each test and points the app at it.
 */
public class Backend extends ExternalResource {

    public BackendServer server;

    @Override
    protected void before() throws Throwable {
        server = BackendServer.start(0);
        AppContext.HOSTNAME_PORT = "http://127.0.0.1:" + server.port();
        AppContext.TOKEN = "UnLogin";
    }

    @Override
    protected void after() {
        server.stop();
    }

    /**
     * Runs the main looper until the condition holds (Volley answers on its own threads).
     */
    public static void waitUntil(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("condition not reached in 10 s");
    }
}
