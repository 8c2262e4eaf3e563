/*
 * Connects the Umeng push SDK to the app and wraps the server calls that manage push messages.
 * initUpush installs a message handler that builds a custom-layout notification for each incoming
 * notification and also sends a broadcast. It installs a click handler that routes launch-app and
 * custom-action clicks to a screen chosen from the message's custom JSON. It then registers the
 * device and keeps the returned token in Constant.deviceToken, where setUmengToken and the login
 * request read it. setUmengToken, readPush, deletePush and readAllPush each post a request signed
 * over timestamp and appKey only, carrying the stored user's id. A stored user must therefore
 * exist before any of them is called.
 */
package com.velravo.lrls.activity5.handle;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;
import com.velravo.lrls.MyApplication;
import com.velravo.lrls.R;
import com.velravo.lrls.activity5.AlbumDetailActivity;
import com.velravo.lrls.activity5.MusicArticleDetaiActivity;
import com.velravo.lrls.activity5.MyWebView;
import com.velravo.lrls.model.InfoResult;
import com.velravo.lrls.util.AppManager;
import com.velravo.lrls.util.Comment;
import com.velravo.lrls.util.HttpUtils;
import com.velravo.lrls.util.Md5Util;
import com.velravo.lrls.util.URLUtils;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class PushHandler {
    /**
     * The fully qualified class name serves as the log tag for every line this class writes.
     */
    private static final String TAG = PushHandler.class.getName();
    /**
     * This handler is bound to the main looper and is created in initUpush. The custom-message
     * callback posts to it, so initUpush must run before such a message can be handled.
     */
    private Handler handler;

    public void initUpush(Context context) {
        PushAgent mPushAgent = PushAgent.getInstance(context);
        handler = new Handler(context.getMainLooper());
//      设置通知声音
        mPushAgent.setNotificationPlaySound(1);

        UmengMessageHandler messageHandler = new UmengMessageHandler() {
            /**
             * 通知的回调方法（通知送达时会回调）
             */
            @Override
            public void dealWithNotificationMessage(Context context, UMessage uMessage) {
                // The message is converted to JSON only for the log line. Display is left to the
                // SDK's default handling through the super call.
                String message = new Gson().toJson(uMessage);
                super.dealWithNotificationMessage(context, uMessage);
                Log.e(TAG, "dealWithNotificationMessage: 通知的回调方法"+message);
            }

            /**
             * 自定义消息的回调方法
             */
            @Override
            public void dealWithCustomMessage(final Context context, final UMessage uMessage) {
                // Custom messages produce no notification or UI. The runnable only logs, on the
                // main thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.e(TAG, "run: 自定义消息的回调方法");
                    }
                });
            }

            /**
             * 自定义通知栏样式的回调方法
             */
            @Override
            public Notification getNotification(Context context, UMessage msg) {
                Log.e(TAG, "getNotification:自定义通知栏样式的回调方法 ");
                // Every notification the SDK asks for first sends a broadcast with this action, so
                // registered receivers learn that a message arrived before the notification is
                // built.
                context.sendBroadcast(new Intent("com.sairui.ring.MSG_TIP_ACTION"));
                // getLargeIcon is inherited from UmengMessageHandler. When it returns null,
                // sendNotification hides the icon view instead of showing an empty one.
                Bitmap largeIcon = getLargeIcon(context,msg);
                // 使用自定义样式
                return sendNotification(context, msg, largeIcon);
            }
        };
        mPushAgent.setMessageHandler(messageHandler);

        UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler() {
            @Override
            public void launchApp(Context context, UMessage msg) {
                // The SDK's default launch runs first, and then the page named in the message's
                // custom data is started on top of it.
                super.launchApp(context, msg);
                Log.e(TAG, "launchApp: ");
                openPageView(context, msg);
            }

            @Override
            public void openUrl(Context context, UMessage msg) {
                // openUrl and openActivity keep the SDK's default behaviour and only add a log
                // line. They do not route through openPageView.
                super.openUrl(context, msg);
                Log.e(TAG, "openUrl: ");
            }

            @Override
            public void openActivity(Context context, UMessage msg) {
                super.openActivity(context, msg);
                Log.e(TAG, "openActivity: ");
            }

            @Override
            public void dealWithCustomAction(Context context, UMessage msg) {
                // super is not called here, so openPageView alone decides what opens for a custom
                // action.
                Log.e(TAG, "dealWithCustomAction: ");
                openPageView(context, msg);
            }
        };
        //使用自定义的NotificationHandler
        mPushAgent.setNotificationClickHandler(notificationClickHandler);

        mPushAgent.register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(final String deviceToken) {
                //注册成功会返回device token
                Log.e(TAG, "onSuccess注册成功：deviceToken：-------->  " + deviceToken);
                // The token is kept only in this static field in memory. The login and
                // setUmengToken requests send whatever value the field holds when they run.
                Constant.deviceToken = deviceToken;
            }

            @Override
            public void onFailure(String s, String s1) {
                Log.e(TAG, "onFailure注册失败：-------->  " + "s:" + s + "," + "s1:" + s1);
            }
        });

    }

    /**
     * 指定页面跳转
     * 1：专辑详情,2：文章/音频详情,3：自定义跳转
     *
     * @param context
     * @param msg
     */
    private void openPageView(Context context, UMessage msg) {
        JSONObject json = null;
        try {
            json = new JSONObject(msg.custom);
            // The msg.custom field must be a JSON object holding taskType, contentId,
            // contentTitle, id and url as needed. For example,
            // {"taskType":"2","contentId":"7","contentTitle":"t","id":"9"} opens
            // MusicArticleDetaiActivity with newsId 7, name t and push_id 9. Any taskType other
            // than 1, 2 or 3 opens nothing. Only JSONException is caught here, so a missing key
            // simply stops the method.
            int taskType = Integer.parseInt(json.getString("taskType"));
            String contentId, contentTitle, id;
            switch (taskType) {
                case 1://专辑
                    contentId = json.getString("contentId");
                    id = json.getString("id");
                    Intent intent1 = new Intent(context, AlbumDetailActivity.class);
                    intent1.putExtra("albumId", contentId);
                    intent1.putExtra("push_id", id);

                    // The context comes from an SDK callback and need not be an Activity. Starting
                    // an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK,
                    // which is why all three branches set it.
                    intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent1);
                    break;
                case 2://文章、音频
                    contentId = json.getString("contentId");
                    contentTitle = json.getString("contentTitle");
                    id = json.getString("id");
                    Intent intent2 = new Intent(context, MusicArticleDetaiActivity.class);
                    intent2.putExtra("newsId", contentId);
                    intent2.putExtra("name", contentTitle);
                    intent2.putExtra("push_id", id);

                    intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent2);
                    break;
                case 3://自定义跳转
                    //链接地址
                    String url = json.getString("url");
                    id = json.getString("id");
                    Intent intent3 = new Intent(context, MyWebView.class);
                    intent3.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent3.putExtra("push_id", id);
                    intent3.putExtra("url", url);
                    context.startActivity(intent3);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a notification from the custom layout and hides the large icon when none is given. It
     * only returns the notification; the push SDK posts it.
     */
    private Notification sendNotification(Context context, UMessage msg, Bitmap largeIcon) {
        RemoteViews myNotificationView = new RemoteViews(context.getPackageName(),
                R.layout.notification_view);

        myNotificationView.setTextViewText(R.id.notification_title, "【活动】" + msg.title);
        myNotificationView.setTextViewText(R.id.notification_text, msg.text);
        if (largeIcon != null) {
            myNotificationView.setImageViewBitmap(R.id.notification_large_icon, largeIcon);
        } else {
            myNotificationView.setViewVisibility(R.id.notification_large_icon, View.GONE);
        }
//      NotificationManager是一个系统Service，必须通过 getSystemService()方法来获取。
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
//      适配 8 安卓8.0
        if (Build.VERSION.SDK_INT >= 26) {
//            id为渠道ID，name是渠道名称，importance是渠道重要度
            NotificationChannel channel = new NotificationChannel("static", "Primary Channel", 4);
//        创建NotificationChannel
            notificationManager.createNotificationChannel(channel);
            // From API 26 a notification must name an existing channel, so the "static" channel is
            // created first. Importance 4 is IMPORTANCE_HIGH. Creating a channel that already
            // exists with the same id only updates its name, so repeating this on every message is
            // harmless.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "static");
            // setAutoCancel removes the notification when it is tapped. The ticker text comes from
            // the push message itself.
            builder.setContent(myNotificationView)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setTicker(msg.ticker)
                    .setAutoCancel(true);
            return builder.getNotification();
        } else {
            // Below API 26 channels do not exist, so the builder is made without a channel id.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            builder.setContent(myNotificationView)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setTicker(msg.ticker)
                    .setAutoCancel(true);
//           8.0以下
            return builder.build();
        }


    }

    /**
     * 客户端设置友盟推送 token
     */
    public static void setUmengToken(final HttpUtils httpUtils, final Context context, final SharedPreferences sp) {

        // The request is skipped once the flag is set. The flag is written only after a "200"
        // reply, so a failed or rejected attempt is retried on the next call.
        if (sp.getBoolean("is_set_umengToken", false)) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("timestamp", MyApplication.getTime() + "");
        map.put("appKey", Comment.appkey);
        // The sign is taken before sign, userId and umengToken are added, so only timestamp and
        // appKey are signed. The server must check the same two fields.
        String sign = Md5Util.sign(map, Comment.secret);
        map.put("sign", sign);
        // getUserInfo is dereferenced directly, so a signed-in user must be stored before this is
        // called. The same rule holds for readPush, deletePush and readAllPush.
        map.put("userId", AppManager.getAppManager().getUserInfo().getId());
        map.put("umengToken", Constant.deviceToken);

        String url = URLUtils.getSetUmengToken();
        RequestParams requestParams = new RequestParams(map);
        httpUtils.setTimeOut(20000);

        HttpUtils.post(context, url, requestParams, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.e("login ", " login failure " + responseString);

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Gson gson = new Gson();
                InfoResult m_infoResult = gson.fromJson(responseString, InfoResult.class);
                if ("200".equals(m_infoResult.getCode())) {
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putBoolean("is_set_umengToken", true);
                    // commit writes synchronously, so the flag survives app restarts and stops
                    // later calls at the first check.
                    editor.commit();
                }
            }
        });
    }

    /**
     * 已读单条系统消息
     */
    public static void readPush(final Context context, String pushId) {

        // Marks one message as read on the server. The reply is only logged, and no local state
        // changes on success or failure.
        Map<String, String> map = new HashMap<>();
        map.put("timestamp", MyApplication.getTime() + "");
        map.put("appKey", Comment.appkey);
        String sign = Md5Util.sign(map, Comment.secret);
        map.put("sign", sign);
        map.put("userId", AppManager.getAppManager().getUserInfo().getId());
        map.put("id", pushId);
        String url = URLUtils.readPush();
        RequestParams requestParams = new RequestParams(map);
        HttpUtils httpUtils = new HttpUtils();
        HttpUtils.post(context, url, requestParams, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.e("readPush ", " readPush failure " + responseString);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.e("readPush", responseString);
            }
        });
    }

    /**
     * 删除单条消息
     */
    public static void deletePush(final Context context, String type, String pushId) {
        // Deletes one message on the server. The type string is passed through unchanged, and the
        // reply is only logged.
        Map<String, String> map = new HashMap<>();
        map.put("timestamp", MyApplication.getTime() + "");
        map.put("appKey", Comment.appkey);
        String sign = Md5Util.sign(map, Comment.secret);
        map.put("sign", sign);
        map.put("userId", AppManager.getAppManager().getUserInfo().getId());
        map.put("id", pushId);
        map.put("type", type);
        String url = URLUtils.deletePush();
        RequestParams requestParams = new RequestParams(map);
        HttpUtils httpUtils = new HttpUtils();
        HttpUtils.post(context, url, requestParams, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.e("readPush ", " readPush failure " + responseString);

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {

                Log.e("readPush", responseString);
            }
        });
    }

    /**
     * 一键已读
     */
    public static void readAllPush(final Context context) {
        Map<String, String> map = new HashMap<>();
        map.put("timestamp", MyApplication.getTime() + "");
        map.put("appKey", Comment.appkey);
        String sign = Md5Util.sign(map, Comment.secret);
        map.put("sign", sign);
        map.put("userId", AppManager.getAppManager().getUserInfo().getId());
        // Unlike readPush and deletePush, this request also carries channelCode, using the same
        // "100003" value the login request sends.
        map.put("channelCode", "100003");
        String url = URLUtils.readAllPush();

        RequestParams requestParams = new RequestParams(map);
        HttpUtils httpUtils = new HttpUtils();
        HttpUtils.post(context, url, requestParams, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.e("readPush ", " readPush failure " + responseString);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.e("readPush", responseString);
            }
        });
    }
}
