package com.velravo.lrls.util;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 * The app's HTTP access over android-async-http. All instances share one client, so a timeout set
 * through any instance applies to the requests that follow.
 */
public class HttpUtils {

    private static final AsyncHttpClient client = new AsyncHttpClient() {
        @Override
        protected RequestHandle sendRequest(DefaultHttpClient client, HttpContext httpContext, HttpUriRequest uriRequest,
                                            String contentType, ResponseHandlerInterface responseHandler, Context context) {
            // Requests run in parallel; on the one shared context, one request would meet another's connection.
            return super.sendRequest(client, new BasicHttpContext(httpContext), uriRequest, contentType, responseHandler, context);
        }
    };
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
