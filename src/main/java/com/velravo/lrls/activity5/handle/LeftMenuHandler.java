/*
 * Binds the drawer views of the hosting activity and wires each row to its action. The header
 * (name, masked phone, avatar and the login/logout label) is filled from AppManager's current
 * UserInfo at construction, and again when the registered receiver hears a name, icon or VIP
 * broadcast; a tone broadcast refreshes the tone labels instead. The cache size, the tone labels
 * and the unread count are not filled at construction: the host calls updateCache, updateRingMsg
 * and getNoReadMessageNum for them. The host gets results back through LeftMenuHandlerListener and
 * must call onDestroy to unregister the receiver.
 */
package com.velravo.lrls.activity5.handle;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.format.Formatter;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;
import com.velravo.lrls.MyApplication;
import com.velravo.lrls.R;
import com.velravo.lrls.activity.FeedBackActivity;
import com.velravo.lrls.activity.LoginActivity;
import com.velravo.lrls.activity.MyMessageActivity;
import com.velravo.lrls.activity.VipActivity;
import com.velravo.lrls.activity5.EdtUserActivity;
import com.velravo.lrls.activity5.MyLikeActivity;
import com.velravo.lrls.dialog.ExitDialog;
import com.velravo.lrls.model.MessageNumInfo;
import com.velravo.lrls.model.UserInfo;
import com.velravo.lrls.util.AppManager;
import com.velravo.lrls.util.Comment;
import com.velravo.lrls.util.HttpUtils;
import com.velravo.lrls.util.Md5Util;
import com.velravo.lrls.util.RingUtil;
import com.velravo.lrls.util.SystemUtil;
import com.velravo.lrls.util.URLUtils;
import com.velravo.lrls.view.CircleImageView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;

/**
 * The drawer of activity5.MainActivity: the user head, my likes, messages (with the unread
 * count), VIP, feedback, cache size and clearing, the current call/SMS/alarm tones, the version
 * and logging in or out.
 */
public class LeftMenuHandler {
    private Activity activity;
    /**
     * Used only for the unread-count request.
     */
    private HttpUtils httpUtils = new HttpUtils();
    private LeftMenuHandlerListener leftMenuHandlerListener;
    private CircleImageView icon;
    /**
     * exit doubles as the login button for visitors; updateUser sets its label.
     */
    private TextView name, phone, cacheSize, phoneRing, msgRing, alarmRing, my_version_name, exit;
    /**
     * Nothing here sets this view; the host reaches it through getMsg_version_img.
     */
    private ImageView msg_version_img;

    /** Name, icon, VIP level and tones changed elsewhere in the app. */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // RING_CHANGE refreshes only the tone labels; every other action in the filter (name,
            // icon, VIP) reloads the header.
            if ("com.sairui.ring.RING_CHANGE".equals(intent.getAction())) {
                updateRingMsg();
            } else {
                updateUser();
            }
        }
    };

    /**
     * The activity's layout must already be set, since every view is looked up on the activity;
     * the receiver registered here stays registered until onDestroy.
     */
    public LeftMenuHandler(final Activity activity) {
        this.activity = activity;
        icon = (CircleImageView) activity.findViewById(R.id.left_menu_icon);
        name = (TextView) activity.findViewById(R.id.left_menu_name);
        phone = (TextView) activity.findViewById(R.id.left_menu_phone);
        cacheSize = (TextView) activity.findViewById(R.id.left_menu_cache_size);
        phoneRing = (TextView) activity.findViewById(R.id.left_menu_phone_ring);
        msgRing = (TextView) activity.findViewById(R.id.left_menu_msg_ring);
        alarmRing = (TextView) activity.findViewById(R.id.left_menu_alarm_ring);
        my_version_name = (TextView) activity.findViewById(R.id.my_version_name);
        msg_version_img = (ImageView) activity.findViewById(R.id.msg_version_img);
        exit = (TextView) activity.findViewById(R.id.left_menu_exit);
        // A version name of 2.1.0 shows as "V2.1.0".
        my_version_name.setText("V" + SystemUtil.getVersionName(activity));

        activity.findViewById(R.id.left_menu_user).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A visitor, or a session with no user at all, is sent to log in; only a real user
                // reaches the profile editor.
                if (isVisitor()) {
                    toLogin();
                } else {
                    open(EdtUserActivity.class);
                }
            }
        });
        activity.findViewById(R.id.left_menu_like).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap logs an analytics event before the screen opens.
                MobclickAgent.onEvent(activity, "40003");
                open(MyLikeActivity.class);
            }
        });
        activity.findViewById(R.id.left_menu_msg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(activity, "40002");
                open(MyMessageActivity.class);
            }
        });
        activity.findViewById(R.id.left_menu_vip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(VipActivity.class);
            }
        });
        activity.findViewById(R.id.left_menu_feedback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(activity, "40006");
                open(FeedBackActivity.class);
            }
        });
        activity.findViewById(R.id.left_menu_cache).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(activity, "40004");
                // Both the internal and the external cache directories are emptied, and the label
                // is recounted so it shows whatever could not be deleted.
                delete(activity.getCacheDir());
                delete(activity.getExternalCacheDir());
                updateCache();
                Toast.makeText(activity, "缓存清除成功。", Toast.LENGTH_SHORT).show();
            }
        });
        activity.findViewById(R.id.left_menu_version).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(activity, "40005");
                // The version check belongs to the host; with no listener set, the tap only logs
                // its event.
                if (leftMenuHandlerListener != null) {
                    leftMenuHandlerListener.checkChannel();
                }
            }
        });
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same button logs a visitor in, or asks a real user to confirm logging out
                // through ExitDialog.
                if (isVisitor()) {
                    toLogin();
                } else {
                    new ExitDialog(activity, R.style.MyDiaLog).show();
                }
            }
        });

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.sairui.ring.CHANGE_NAME");
        filter.addAction("com.sairui.ring.CHANGE_ICON");
        filter.addAction("com.sairui.ring.VIP_ACTION");
        filter.addAction("com.sairui.ring.RING_CHANGE");
        // Registered on the activity, so onDestroy has to run before the activity goes away.
        activity.registerReceiver(receiver, filter);
        // Fills the header at once instead of waiting for a broadcast.
        updateUser();
    }

    public void setLeftMenuHandlerListener(LeftMenuHandlerListener leftMenuHandlerListener) {
        this.leftMenuHandlerListener = leftMenuHandlerListener;
    }

    private boolean isVisitor() {
        UserInfo userInfo = AppManager.getAppManager().getUserInfo();
        // No user counts as a visitor, and so does a user whose visitor flag is "1".
        return userInfo == null || "1".equals(userInfo.getIsVisitor());
    }

    /** A visitor logs in: the saved login is dropped and the login screen replaces this one. */
    private void toLogin() {
        MobclickAgent.onEvent(activity, "40007");
        // commit writes the flag synchronously, before this activity finishes.
        Constant.editor.putBoolean("isSaveLogin", false);
        Constant.editor.commit();
        MyApplication.phoneOperateType = "-1";
        activity.startActivity(new Intent(activity, LoginActivity.class));
        // Finishing means Back from the login screen does not return here.
        activity.finish();
    }

    private void open(Class<?> cls) {
        if (leftMenuHandlerListener != null) {
            // The drawer is closed first, so it is shut when the user comes back.
            leftMenuHandlerListener.closeDrawer();
        }
        activity.startActivity(new Intent(activity, cls));
    }

    private void updateUser() {
        UserInfo userInfo = AppManager.getAppManager().getUserInfo();
        // With no user, the header keeps whatever it showed before.
        if (userInfo == null) {
            return;
        }
        // The nickname is preferred; the user name is shown only when the nickname is null.
        name.setText(userInfo.getNickName() != null ? userInfo.getNickName() : userInfo.getUserName());
        String userPhone = userInfo.getUserPhone();
        if (isVisitor()) {
            phone.setText("登录后更精彩哦>>");
            exit.setText("立即登录");
        } else {
            // Only an 11-character phone is masked, keeping the first 3 and last 4 characters:
            // "12345678901" becomes "123****8901". Any other length, or null, asks the user to
            // bind a phone.
            phone.setText(userPhone != null && userPhone.length() == 11 ? userPhone.substring(0, 3) + "****" + userPhone.substring(7) : "请绑定手机号码");
            exit.setText("退出登录");
        }
        // A null or empty icon URL leaves the current image in place.
        if (userInfo.getIconUrl() != null && userInfo.getIconUrl().length() != 0) {
            Glide.with(activity).load(userInfo.getIconUrl()).asBitmap().into(icon);
        }
    }

    /** Shows the size of the app's cache directories. */
    public void updateCache() {
        // getExternalCacheDir can return null, which size counts as 0.
        long size = size(activity.getCacheDir()) + size(activity.getExternalCacheDir());
        cacheSize.setText(Formatter.formatFileSize(activity, size));
    }

    private static long size(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        // A file counts its length, and a directory the sum of its children. A directory whose
        // listFiles returns null counts as 0.
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                size += size(f);
            }
        }
        return size;
    }

    /** Deletes what the directory holds, keeping the directory. */
    private static void delete(File dir) {
        // A null dir, or a plain file (whose listFiles is null), stops here, which is where the
        // recursion ends.
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            // The children are emptied first because File.delete removes only empty directories.
            delete(f);
            f.delete();
        }
    }

    /** The current call, SMS and alarm tones. */
    public void updateRingMsg() {
        // Each label joins its prefix with the name RingUtil reports for that tone type.
        RingUtil ringUtil = new RingUtil();
        phoneRing.setText("来电铃声：" + ringUtil.getRings(activity, RingUtil.RINGTONES));
        msgRing.setText("短信铃声：" + ringUtil.getRings(activity, RingUtil.NOTIFICATIONS));
        alarmRing.setText("闹钟铃声：" + ringUtil.getRings(activity, RingUtil.ALARMS));
    }

    /** Asks the server for the unread message count and hands it to the listener. */
    public void getNoReadMessageNum() {
        UserInfo userInfo = AppManager.getAppManager().getUserInfo();
        // Without a user there is nobody to count messages for, so no request is sent.
        if (userInfo == null) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("timestamp", MyApplication.getTime() + "");
        params.put("appKey", Comment.appkey);
        // The signature covers only timestamp and appKey; toUserId is added after signing.
        params.put("sign", Md5Util.sign(params, Comment.secret));
        params.put("toUserId", userInfo.getId());
        httpUtils.setTimeOut(10000);
        // A failed request is ignored, so the host keeps whatever count it last showed.
        httpUtils.post(activity, URLUtils.getNoReadMsg(), new RequestParams(params), new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                MessageNumInfo messageNumInfo = new Gson().fromJson(s, MessageNumInfo.class);
                // An answer without code "200", or with no listener set, is dropped.
                if (messageNumInfo != null && "200".equals(messageNumInfo.getCode()) && leftMenuHandlerListener != null) {
                    leftMenuHandlerListener.update_msg_num(messageNumInfo.getData());
                }
            }
        });
    }

    public TextView getMy_version_name() {
        return my_version_name;
    }

    public ImageView getMsg_version_img() {
        return msg_version_img;
    }

    public void onDestroy() {
        // Pairs with the registerReceiver call in the constructor; call it once, because a second
        // unregister throws IllegalArgumentException.
        activity.unregisterReceiver(receiver);
    }

    /**
     * update_msg_num receives the server's unread count, closeDrawer runs before any screen opens,
     * and checkChannel handles the version row.
     */
    public interface LeftMenuHandlerListener {
        void update_msg_num(int num);

        void closeDrawer();

        void checkChannel();
    }
}
