package com.velravo.lrls.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

/**
 * JavaScript bridge for the video-ring order page (exposed as "app"). The page reports the order
 * result through success(), complete() and error(code); each call is passed on to the listener
 * on the main thread, since the page calls in on its own thread.
 */
public class AndroidJsUtil {

    private OrderListener orderListener;
    private Handler handler = new Handler(Looper.getMainLooper());

    public AndroidJsUtil(Context context, OrderListener orderListener) {
        this.orderListener = orderListener;
    }

    @JavascriptInterface
    public void success() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                orderListener.success();
            }
        });
    }

    @JavascriptInterface
    public void complete() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                orderListener.complete();
            }
        });
    }

    @JavascriptInterface
    public void error(final int errorCode) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                orderListener.error(errorCode);
            }
        });
    }

    public interface OrderListener {
        void success();

        void complete();

        void error(int errorCode);
    }
}
