package com.velravo.lrls;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.velravo.lrls.util.URLUtils;

import java.util.concurrent.Callable;

import lrlsserver.LocalServer;

/** Starts the backend stand-in once for the test JVM, points URLUtils at it, and waits on the main looper. */
public final class TestSupport {
    private static String host;

    private TestSupport() {
    }

    public static synchronized String server() throws Exception {
        if (host == null) {
            host = "http://127.0.0.1:" + LocalServer.start(0);
        }
        URLUtils.setHost(host);
        return host;
    }

    public static void until(String what, Callable<Boolean> done) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(10);
        }
    }
}
