package com.velravo.lrls;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.velravo.lrls.activity5.handle.LogonHandler;
import com.velravo.lrls.model.UserInfo;
import com.velravo.lrls.util.AppManager;
import com.velravo.lrls.util.URLUtils;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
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

    /** Logs in as a new visitor through the app's own LogonHandler and returns the user. */
    public static UserInfo visitorLogin() throws Exception {
        server();
        final boolean[] done = {false};
        LogonHandler.imeiLogin(RuntimeEnvironment.getApplication(), null, () -> done[0] = true);
        until("visitor login", () -> done[0]);
        return AppManager.getAppManager().getUserInfo();
    }

    /** A direct form POST to the stand-in (another client, or a test-only debug call); returns the body. */
    public static String post(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server() + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                body.write(buf, 0, n);
            }
            return body.toString("UTF-8");
        }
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

    /** A tap as a person makes it: down and up at the view's centre, dispatched to the window's decor view. */
    public static void tap(Activity activity, View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        View decor = activity.getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
