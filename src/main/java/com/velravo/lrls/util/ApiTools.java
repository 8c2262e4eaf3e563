/*
 * Wraps the app's backend calls for user info, ring binding, log upload and the Unicom order, VIP
 * query, unsubscribe and ring-setting endpoints. Each request builds a string map and hands it to
 * HttpUtils through an async handler. Signed POSTs add timestamp, appKey and an Md5Util signature
 * first, then the caller's fields. The static methods react to responses themselves by updating
 * UserManager, the shared settingID field or the log. The instance methods send their results
 * through sendPost or sendGet to a CallBack.
 */
package com.velravo.lrls.util;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.velravo.lrls.MyApplication;
import com.velravo.lrls.model.LoginInfo;
import com.velravo.lrls.model.MobileRingModel;
import com.velravo.lrls.model.UserInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;

public class ApiTools {
    private static final String TAG = ApiTools.class.getName();

    /**
     * Lazily created by getInstance; only the non-static Unicom methods need it.
     */
    private static ApiTools instance;
    /**
     * Static and shared by every caller; it holds the msg of the last bind response that came back
     * with code 200 and is overwritten by each later one.
     */
    private static String settingID;

    /**
     * Synchronized so that two threads calling at once cannot both see null and build two
     * instances.
     */
    public static synchronized ApiTools getInstance() {
        if (instance == null) {
            instance = new ApiTools();
        }
        return instance;
    }


    /**
     * Refreshes the VIP flags of the current user from the server, then broadcasts VIP_ACTION so
     * listeners can re-read them.
     */
    public static void getUserInfo(final Context activity) {
        // Returns without a request when there is no logged-in user, or when the phone is empty or
        // PhoneUtil.isTelecom accepts it.
        if (UserManager.getInstance().getUserInfo() == null) {
            Log.e(TAG, "getUserInfo onFailure: " + "用户信息为空");
            return;
        }
        String phone = UserManager.getInstance().getUserInfo().getUserPhone();
        if (ValueUtil.StringEmpty(phone) || PhoneUtil.isTelecom(phone)) {
            Log.e(TAG, "getUserInfo onFailure:" + "暂不支持电信号码 ");
            return;
        }


        Map<String, String> parmMap = new HashMap<>();
        parmMap.put("timestamp", "" + MyApplication.getTime());
        parmMap.put("appKey", Comment.appkey);
        // The map holds only timestamp and appKey when it is signed, so phone, added afterwards,
        // is sent but not part of the signature input.
        String sign = Md5Util.sign(parmMap, Comment.secret);
        parmMap.put("sign", sign);

        parmMap.put("phone", phone);

        String url = URLUtils.getUserInfo();
        RequestParams params = new RequestParams(parmMap);
        HttpUtils.getInstance().post(activity, url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.e(TAG, "getUserInfo onFailure: " + responseString);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.i(TAG, "getUserInfo onSuccess: " + responseString);


                if (!ValueUtil.StringEmpty(responseString)) {
                    LoginInfo loginInfo = new Gson().fromJson(responseString, LoginInfo.class);
                    if (loginInfo != null) {

                        // Both flags start at "0" and become "1" only when the server field equals
                        // "1" ignoring case; null data, a null field or any other value such as
                        // "2" keeps "0".
                        String userLevel = "0"; //是否会员(0不是 1是)
                        String vrbtLevel = "0"; //是否彩铃会员(0不是 1是)
                        UserInfo userInfo = loginInfo.getData();
                        if (userInfo != null) {
                            if (userInfo.getUserLevel() != null && userInfo.getUserLevel().equalsIgnoreCase("1")) {
                                userLevel = "1";
                            }
                            if (userInfo.getVrbtLevel() != null && userInfo.getVrbtLevel().equalsIgnoreCase("1")) {
                                vrbtLevel = "1";
                            }
                        }

                        // Runs for every parsed non-null response, so a reply without data still
                        // resets both flags to "0" and still sends the broadcast.
                        UserManager.getInstance().setVip(userLevel, vrbtLevel);

                        Intent intent = new Intent("com.sairui.ring.VIP_ACTION");
                        activity.sendBroadcast(intent);
                    }
                }

            }
        });
    }


    /**
     * Posts the media ID as mobileSetId for the user's phone; on a code 200 reply the success
     * handler stores the reply's msg in settingID.
     */
    public static String BindMobileSetID(final Context context, String mediaID) {
        Map<String, String> parmMap = new HashMap<>();
        parmMap.put("timestamp", "" + MyApplication.getTime());
        parmMap.put("appKey", Comment.appkey);
        String sign = Md5Util.sign(parmMap, Comment.secret);
        parmMap.put("sign", sign);

        // Takes the phone from AppManager rather than UserManager and dereferences its user info
        // with no null check.
        parmMap.put("phone", AppManager.getAppManager().getUserInfo().getUserPhone());
        parmMap.put("mobileSetId", mediaID);
        String url = URLUtils.getBindMobileSetId();
        RequestParams params = new RequestParams(parmMap);
        HttpUtils.getInstance().post(context, url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.e(TAG, "--->BindMobileSetId onFailure: " + responseString);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // The body is parsed with Gson without an empty check.
                MobileRingModel ringModel = new Gson().fromJson(responseString, MobileRingModel.class);
                if (ringModel != null) {
                    if (ringModel.getCode() == 200) {
                        settingID = ringModel.getMsg();
                    }
                }
            }
        });
        return settingID;
    }


    /**
     * 上传日志
     *
     * @param types             类型
     * @param log               描述(信息)
     */
    public static void uploadLog(final Context context, String types, String log) {
        Map<String, String> parmMap = new HashMap<>();
        parmMap.put("timestamp", "" + MyApplication.getTime());
        parmMap.put("appKey", Comment.appkey);
        String sign = Md5Util.sign(parmMap, Comment.secret);
        parmMap.put("sign", sign);

        // userId is the user's phone and is left out when AppManager holds no user.
        if (AppManager.getAppManager().getUserInfo() != null) {
            parmMap.put("userId", AppManager.getAppManager().getUserInfo().getUserPhone());
        }

        parmMap.put("channelCode", "100023");

        String type = null;
        String logmsg = null;
        try {
            // Each value is URL-encoded twice, so "a b" becomes "a+b" and then "a%2Bb".
            type = URLEncoder.encode(URLEncoder.encode(types, "utf-8"), "utf-8");
            logmsg = URLEncoder.encode(URLEncoder.encode(log, "utf-8"), "utf-8");
        } catch (UnsupportedEncodingException e) {
            // If encoding throws, type or logmsg stays null and is still put into the map.
            e.printStackTrace();
        }


        parmMap.put("type", type);
        parmMap.put("logmsg", logmsg);


        String url = URLUtils.getMobile_video_ring_log();
        RequestParams params = new RequestParams(parmMap);
        HttpUtils.getInstance().post(context, url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.e(TAG, "--->uploadLog onFailure: " + responseString);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                MobileRingModel ringModel = new Gson().fromJson(responseString, MobileRingModel.class);
                if (ringModel != null) {
                    if (ringModel.getCode() == 200) {
                        Log.i(TAG, "uploadLog onSuccess: ");
                    }
                }
            }
        });

    }


    /**
     * 联通订购
     */
    public void doUnicomOrder(Context activity, CallBack callBack) {
        Map<String, String> parmMap = new HashMap<>();
        parmMap.put("phone", AppManager.getAppManager().getUserInfo().getUserPhone());
        // userId falls back to "" when UserManager has no user, while phone below it is read from
        // AppManager without a check.
        parmMap.put("userId", UserManager.getInstance().getUserInfo() != null ? UserManager.getInstance().getUserInfo().getId() : "");
        parmMap.put("umallCpid", "1064");
        parmMap.put("sourceType", "1");
        parmMap.put("retUrl", "");

        String url = URLUtils.unicomOrder;
        sendPost(activity, parmMap, url, callBack);
    }


    /**
     * 联通会员查询
     */
    public void doUnicomQueryVip(Context activity, CallBack callBack) {
        Map<String, String> parmMap = new HashMap<>();
        parmMap.put("phone", AppManager.getAppManager().getUserInfo().getUserPhone());
        parmMap.put("userId", UserManager.getInstance().getUserInfo() != null ? UserManager.getInstance().getUserInfo().getId() : "");

        String url = URLUtils.unicomQueryVip;
        sendPost(activity, parmMap, url, callBack);
    }

    /**
     * 联通5元视频彩铃退订
     */
    public void unSubVideoVip(Context activity, CallBack callBack) {
        Map<String, String> parmMap = new HashMap<>();
        parmMap.put("method", "unsub");
        parmMap.put("cpid", "1063");
        parmMap.put("phone", AppManager.getAppManager().getUserInfo().getUserPhone());

        String url = URLUtils.HOST + "/requestApi/v159/unicomFiveVrbt/action";
        sendGet(activity, parmMap, url, callBack);
    }

    /**
     * 联通视频彩铃设置
     */
    public void doUnicomSetRing(Context activity, String ringid, CallBack callBack) {
        Map<String, String> parmMap = new HashMap<>();
        parmMap.put("phone", AppManager.getAppManager().getUserInfo().getUserPhone());
        parmMap.put("userId", UserManager.getInstance().getUserInfo() != null ? UserManager.getInstance().getUserInfo().getId() : "");
        parmMap.put("ringId", ringid);

        String url = URLUtils.unicomSetRing;
        sendPost(activity, parmMap, url, callBack);
    }


    /**
     * Builds the signed POST body; the signature is taken while the map holds only timestamp and
     * appKey, so channelCode and the caller's fields are added after it.
     */
    private void sendPost(Context activity, Map<String, String> parmMap, String url, CallBack callBack) {
        Map<String, String> mObjectMap = new HashMap<>();
        mObjectMap.put("timestamp", "" + MyApplication.getTime());
        mObjectMap.put("appKey", Comment.appkey);
        String sign = Md5Util.sign(mObjectMap, Comment.secret);
        mObjectMap.put("channelCode", "100023");
        mObjectMap.put("sign", sign);

        // Caller entries are copied last and replace same-named base keys, so a parmMap with its
        // own "timestamp" overrides the signed one.
        for (Map.Entry<String, String> entry : parmMap.entrySet()) {
            mObjectMap.put(entry.getKey(), entry.getValue());
        }

        RequestParams params = new RequestParams(mObjectMap);
        http(activity, params, url, callBack);
    }

    /**
     * Copies the caller's map unchanged; no common or signing fields are added for GET requests.
     */
    private void sendGet(Context activity, Map<String, String> parmMap, String url, CallBack callBack) {
        Map<String, String> mObjectMap = new HashMap<>();

        for (Map.Entry<String, String> entry : parmMap.entrySet()) {
            mObjectMap.put(entry.getKey(), entry.getValue());
        }

        RequestParams params = new RequestParams(mObjectMap);
        httpGet(activity, params, url, callBack);
    }


    /**
     * Sends a GET and maps each outcome to exactly one CallBack call; callBack must not be null
     * since setData and setError call it directly.
     */
    private void httpGet(final Context activity, final RequestParams params, String url, final CallBack callBack) {
        HttpUtils.getInstance().get(activity, url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.e(TAG, "onFailure: " + responseString);
                setError(callBack, responseString);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // A success status with an empty or null body is reported through failure with a
                // fixed message, so success always receives a non-empty string.
                if (!ValueUtil.StringEmpty(responseString)) {
                    setData(callBack, responseString);
                } else {
                    setError(callBack, "请求成功，但数据为空");
                }
            }
        });
    }


    /**
     * POST variant of httpGet with the same rule: failure for a transport error or an empty body,
     * success with the raw text otherwise.
     */
    private void http(final Context activity, final RequestParams params, String url, final CallBack callBack) {
        HttpUtils.getInstance().post(activity, url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.e(TAG, "onFailure: " + responseString);
                setError(callBack, responseString);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                if (!ValueUtil.StringEmpty(responseString)) {
                    setData(callBack, responseString);
                } else {
                    setError(callBack, "请求成功，但数据为空");
                }
            }
        });
    }


    /**
     * Callback-free overload that only logs the outcome.
     */
    private void http(final Context activity, final RequestParams params, String url) {
        HttpUtils.getInstance().post(activity, url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.e(TAG, "onFailure: " + responseString);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.i(TAG, "onSuccess: ");
            }
        });
    }

    private void setData(CallBack callBack, String data) {
        callBack.success(data);
    }


    private void setError(CallBack callBack, String err) {
        callBack.failure(err);
    }


    /**
     * Receives either the raw response text or an error text; http and httpGet call exactly one of
     * the two methods per request.
     */
    public interface CallBack {

        void success(String data);

        void failure(String err);

    }

}
