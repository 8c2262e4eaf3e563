package com.velravo.lrls.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.WindowManager;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.velravo.lrls.MyApplication;
import com.velravo.lrls.dialog.SettingTipsDialog;
import com.velravo.lrls.model.RingInfo;
import com.velravo.lrls.model.ShortVideoInfo;
import com.velravo.lrls.model.UserInfo;
import com.velravo.lrls.service.MyMusicService;

import java.io.File;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

/**
 * App-wide state (signed-in user, music service, floating player, cached video lists) and the
 * small reports the app sends to the backend (behaviour, plays, downloads, set rings).
 */
public class AppManager {

    private static final String TAG = "AppManager";
    /** Authority of the app's FileProvider (the same one SelectImageActivity uses). */
    private static final String FILE_PROVIDER = "com.sairui.ring.fileprovider";

    /** Set once the user has unsubscribed in this run. */
    public static boolean isUnsubscrile = false;

    private static AppManager instance;

    private UserInfo userInfo;
    private boolean login;
    private MyMusicService musicService;
    private boolean playerShow;
    private String mobileToken;
    private Context settingTipsContext;
    private SettingTipsDialog settingTipsDialog;
    private final Map<String, List<ShortVideoInfo>> videoMap = new HashMap<>();

    public static synchronized AppManager getAppManager() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    public UserInfo getUserInfo() { return userInfo; }
    public void setUserInfo(UserInfo userInfo) { this.userInfo = userInfo; }

    public boolean getLogin() { return login; }
    public void setLogin(boolean login) { this.login = login; }

    public MyMusicService getMusicService() { return musicService; }
    public void setMusicService(MyMusicService musicService) { this.musicService = musicService; }

    public boolean isPlayerShow() { return playerShow; }
    public void setPlayerShow(boolean playerShow) { this.playerShow = playerShow; }

    public String getMobileToken() { return mobileToken; }
    public void setMobileToken(String mobileToken) { this.mobileToken = mobileToken; }

    public Context getSettingTipsContext() { return settingTipsContext; }
    public void setSettingTipsContext(Context context) { this.settingTipsContext = context; }

    public SettingTipsDialog getSettingTipsDialog() { return settingTipsDialog; }
    public void setSettingTipsDialog(SettingTipsDialog dialog) { this.settingTipsDialog = dialog; }

    /** Keeps the videos of one tab, so that the tab's list shows what the player screen last had. */
    public void putVideoMap(List<ShortVideoInfo> videos, String tabId) { videoMap.put(tabId, videos); }
    public List<ShortVideoInfo> getVideoList(String tabId) { return videoMap.get(tabId); }
    public int getVideoMapSize() { return videoMap.size(); }

    /** Leaves the app: unless isBackground, the process ends. */
    public void exit(boolean isBackground) {
        if (!isBackground) {
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        }
    }

    /** Hides the status bar; call before setContentView. */
    public static void fullScreen(Activity activity) {
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /** Opens the system installer for the APK at path. */
    public static void installApk(Context context, String path) {
        File file = new File(path);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, FILE_PROVIDER, file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    /** A count as shown: as it is below 10000, then in 万 and from 100000000 in 亿, two decimals. */
    public static String getNum(long num) {
        if (num < 10000) {
            return String.valueOf(num);
        }
        DecimalFormat format = new DecimalFormat("0.00");
        if (num < 100000000) {
            return format.format(num / 10000f) + "万";
        }
        return format.format(num / 100000000f) + "亿";
    }

    public static String getNum(String num) {
        if (num == null || num.trim().length() == 0) {
            return "0";
        }
        try {
            return getNum(Long.parseLong(num.trim()));
        } catch (NumberFormatException e) {
            return num;
        }
    }

    /** True when text holds a character outside the Basic Multilingual Plane (emoji and the like). */
    public static boolean containsEmoji(String text) {
        if (text == null) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            boolean plain = c == 0x0 || c == 0x9 || c == 0xA || c == 0xD
                    || (c >= 0x20 && c <= 0xD7FF) || (c >= 0xE000 && c <= 0xFFFD);
            if (!plain) {
                return true;
            }
        }
        return false;
    }

    /** Records a user action (code) of the signed-in user. */
    public static void behaviorRecord(int code, HttpUtils httpUtils, Context context) {
        behaviorRecord(null, code, httpUtils, context, currentUserId());
    }

    /** Records a user action (code) for the given user, e.g. before the user is loaded. */
    public static void behaviorRecord(int code, HttpUtils httpUtils, Context context, String userId) {
        behaviorRecord(null, code, httpUtils, context, userId);
    }

    /** Records a user action (code) on a ring. */
    public static void behaviorRecord(String id, int code, HttpUtils httpUtils, Context context) {
        behaviorRecord(id, code, httpUtils, context, currentUserId());
    }

    private static void behaviorRecord(String id, int code, HttpUtils httpUtils, Context context, String userId) {
        Map<String, String> map = signedParams();
        map.put("type", String.valueOf(code));
        map.put("userId", userId);
        if (id != null) {
            map.put("id", id);
        }
        post(httpUtils, context, URLUtils.getBehaviorRecord(), map);
    }

    /**
     * Counts a play of a ring; kind 0 plain, 1 inside the article parentId (newsId), 2 inside the
     * album parentId (albumId).
     */
    public static void setPlay(String ringId, HttpUtils httpUtils, Context context, int kind, String parentId) {
        Map<String, String> map = signedParams();
        map.put("id", ringId);
        map.put("userId", currentUserId());
        map.put("type", String.valueOf(kind));
        if (parentId != null) {
            map.put(kind == 2 ? "albumId" : "newsId", parentId);
        }
        post(httpUtils, context, URLUtils.getPlayNum(), map);
    }

    /** Counts a ring set as ring-back tone. */
    public static void addRingNum(RingInfo ringInfo, HttpUtils httpUtils, Context context) {
        Map<String, String> map = signedParams();
        map.put("id", ringInfo.getId());
        map.put("ringId", ringInfo.getRingingId());
        map.put("userId", currentUserId());
        post(httpUtils, context, URLUtils.getAddRingNum(), map);
    }

    /** Counts a completed download of the ring id. */
    public static void downloadRecord(Context context, HttpUtils httpUtils, String id) {
        Map<String, String> map = signedParams();
        map.put("id", id);
        map.put("userId", currentUserId());
        post(httpUtils, context, URLUtils.getDownload(), map);
    }

    private static String currentUserId() {
        UserInfo user = getAppManager().getUserInfo();
        return user != null && user.getId() != null ? user.getId() : "";
    }

    private static Map<String, String> signedParams() {
        Map<String, String> map = new HashMap<>();
        map.put("timestamp", MyApplication.getTime() + "");
        map.put("appKey", Comment.appkey);
        map.put("sign", Md5Util.sign(map, Comment.secret));
        return map;
    }

    private static void post(HttpUtils httpUtils, Context context, final String url, Map<String, String> map) {
        httpUtils.post(context, url, new RequestParams(map), new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.i(TAG, url + " : " + responseString);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.e(TAG, url + " failed: " + responseString);
            }
        });
    }
}
