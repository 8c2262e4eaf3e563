/*
 * Sets up process-wide state when the app starts. onCreate stores the application context, opens
 * the "loginInfo" preferences into Constant, initialises Umeng analytics and push, creates the
 * base directory and starts RxTool. Static fields hold player and phone state that activities read
 * and write directly. getContext and getRequestQueue depend on the context that onCreate stores,
 * and initDownloader is a separate call that configures FileDownloader when a caller asks for it.
 */
package com.velravo.lrls;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.PlatformConfig;
import com.vondear.rxtool.RxTool;
import com.velravo.lrls.activity5.handle.Constant;
import com.velravo.lrls.activity5.handle.PushHandler;
import com.velravo.lrls.util.Constants;
import com.velravo.lrls.util.UserDir;

import org.wlf.filedownloader.FileDownloadConfiguration;
import org.wlf.filedownloader.FileDownloader;

public class MyApplication extends Application {
    /**
     * Set in onCreate and null before it runs, so anything reading it earlier gets null.
     */
    private static Context context;
    private static RequestQueue requestQueue;

    //判断是否从播放页进入
    public static boolean isFromPlayer = false;


    public static String  VIDEO_PATH;//视频播放的url


    //判断是否已经同意协议了
    public static boolean settingAgree = true;


    public static boolean isPause = false; //判断是否暂停

    public static int playTime = 0;  //记录播放的时间

    public static int musicLength = 0;  //music time length


    public static boolean isComplete = false; //判断播放页是否播放完成

    /**
     * Starts as "-1"; BindPhoneActivity replaces it with PhoneUtil.execute(phone) after a
     * successful bind.
     */
    public static String phoneOperateType = "-1";


    /**
     * Share platform keys are registered in the constructor, which runs before onCreate.
     */
    public MyApplication() {
        PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        PlatformConfig.setSinaWeibo("YOUR_SINA_APP_KEY", "YOUR_SINA_APP_SECRET", "http://sns.whalecloud.com/sina2/callback");
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
    }

    public static Context getContext() {
        return context;
    }

    /** The one Volley queue of the app, made on first use. */
    public static RequestQueue getRequestQueue() {
        // Built lazily from the stored context, so the first call must come after onCreate; later
        // calls return the same queue.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context);
        }
        return requestQueue;
    }

    /**
     * Wall-clock milliseconds; the activities send it as the timestamp that is signed with each
     * request.
     */
    public static long getTime(){
        return System.currentTimeMillis();
    }

    @Override
    public void onCreate() {
        super.onCreate();


        context = this;

        // This is the same "loginInfo" file that BindPhoneActivity and ChangeNameActivity open and
        // write userPhone and nickName into.
        Constant.sp = getSharedPreferences("loginInfo",MODE_PRIVATE);
        Constant.editor = Constant.sp.edit();

        /**
         *  初始化友盟组件化基础库：AppKey、渠道（取自 AndroidManifest.xml 中的 UMENG_CHANNEL）、设备类型、推送密钥
        **/
        UMConfigure.setLogEnabled(true);
        // If the package lookup throws, the stack trace is printed and UMConfigure.init below
        // still runs with this initial value.
        String channel = "";
        try {
            channel = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData.getString("UMENG_CHANNEL");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        UMConfigure.init(this, "YOUR_UMENG_APP_KEY", channel, UMConfigure.DEVICE_TYPE_PHONE, "YOUR_UMENG_MESSAGE_SECRET");

        //场景类型设置接口
        MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);

        new PushHandler().initUpush(this);

        UserDir.createBaseDir();
        RxTool.init(this);
    }

    /**
     * Not called from onCreate; FileDownloader stays unconfigured until a caller invokes this with
     * a context.
     */
    public static void initDownloader(Context context) {
        FileDownloadConfiguration.Builder builder = new FileDownloadConfiguration.Builder(context);

        // 配置下载文件的保存目录
        builder.configFileDownloadDir(Constants.ringCachePath);
        // 配置同时下载任务数量，如果不配置默认是1
        builder.configDownloadTaskSize(2);
        // 配置失败时尝试重试的次数，如果不配置默认不重试
        builder.configRetryDownloadTimes(0);
        // 开启调试模式，方便查看日志等调试相关，如果不配置默认不开启
        builder.configDebugMode(true);
        // 配置连接网络超时时间，单位：毫秒，默认15秒
        builder.configConnectTimeout(10000);//10秒
        FileDownloader.init(builder.build());
    }

}
