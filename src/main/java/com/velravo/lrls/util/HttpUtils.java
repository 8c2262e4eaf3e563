package com.velravo.lrls.util;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

/**
 * The app's HTTP access over android-async-http. All instances share one client, so a timeout set
 * through any instance applies to the requests that follow.
 */
public class HttpUtils {

    private static final AsyncHttpClient client = new AsyncHttpClient();
    private static HttpUtils instance;

    public static synchronized HttpUtils getInstance() {
        if (instance == null) {
            instance = new HttpUtils();
        }
        return instance;
    }

    public void setTimeOut(int timeOut) {
        client.setTimeout(timeOut);
    }

    public static void post(Context context, String url, RequestParams params, ResponseHandlerInterface handler) {
        client.post(context, url, params, handler);
    }

    public static void get(Context context, String url, RequestParams params, ResponseHandlerInterface handler) {
        client.get(context, url, params, handler);
    }
}
