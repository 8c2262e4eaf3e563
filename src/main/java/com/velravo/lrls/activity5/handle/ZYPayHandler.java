package com.velravo.lrls.activity5.handle;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.velravo.lrls.model.UserInfo;
import com.velravo.lrls.util.AppManager;
import com.velravo.lrls.util.HttpUtils;
import com.velravo.lrls.util.URLUtils;
import com.velravo.lrls.util.UserManager;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Operator (Unicom) ring-back-tone membership billing: query the membership of a phone, start a
 * payment (the answer's "aid" is the pay page), and set a ring as ring-back tone. An answer goes to
 * success as it came (status "000000" = done); a failed request goes to failure.
 */
public class ZYPayHandler {

    private static final String TAG = "ZYPayHandler";

    public interface ZYPayListener {
        void success(String message);

        void failure(String message);
    }

    /** Queries the membership of phone (the signed-in user's when empty) and stores it on the user. */
    public static void query(Context context, String phone, final ZYPayListener listener) {
        post(context, URLUtils.getZYQuery(), params(phone), new ZYPayListener() {
            @Override
            public void success(String message) {
                setLevel("000000".equals(status(message)) ? "1" : "0");
                listener.success(message);
            }

            @Override
            public void failure(String message) {
                listener.failure(message);
            }
        });
    }

    /** Starts the membership payment for phone. */
    public static void pay(Context context, String phone, ZYPayListener listener) {
        post(context, URLUtils.getZYPay(), params(phone), listener);
    }

    /** Sets the ring ringingId as ring-back tone of phone. */
    public static void setRing(Context context, String phone, String ringingId, ZYPayListener listener) {
        RequestParams params = params(phone);
        params.put("ringId", ringingId);
        post(context, URLUtils.getZYSetRing(), params, listener);
    }

    private static RequestParams params(String phone) {
        RequestParams params = new RequestParams();
        UserInfo user = AppManager.getAppManager().getUserInfo();
        if (TextUtils.isEmpty(phone) && user != null) {
            phone = user.getUserPhone();
        }
        params.put("phone", phone == null ? "" : phone);
        if (user != null && user.getId() != null) {
            params.put("userId", user.getId());
        }
        return params;
    }

    /** The member flag of the signed-in user. */
    private static void setLevel(String level) {
        if (AppManager.getAppManager().getUserInfo() != null) {
            UserManager.getInstance().setVip(level, UserManager.getInstance().isVideoVip() ? "1" : "0");
        }
    }

    private static String status(String answer) {
        try {
            return new JSONObject(answer).optString("status");
        } catch (Exception e) {
            return null;
        }
    }

    private static void post(Context context, final String url, RequestParams params, final ZYPayListener listener) {
        HttpUtils.post(context, url, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.i(TAG, url + " : " + responseString);
                listener.success(responseString);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.e(TAG, url + " failed: " + responseString);
                listener.failure(responseString);
            }
        });
    }
}
