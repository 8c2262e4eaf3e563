package com.velravo.lrls.activity5;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;
import com.velravo.lrls.MyApplication;
import com.velravo.lrls.R;
import com.velravo.lrls.activity5.dialog.WelfareDialog;
import com.velravo.lrls.activity5.handle.Constant;
import com.velravo.lrls.activity5.handle.LeftMenuHandler;
import com.velravo.lrls.activity5.handle.LogonHandler;
import com.velravo.lrls.activity5.handle.ZYPayHandler;
import com.velravo.lrls.activity5.view.MainLayout;
import com.velravo.lrls.activity5.view.MusicFloatWindow;
import com.velravo.lrls.dialog.BindPhoneDialog;
import com.velravo.lrls.dialog.LoginUserDialog;
import com.velravo.lrls.dialog.VersionUpdateDialog;
import com.velravo.lrls.diy.MusicDiyActivity;
import com.velravo.lrls.model.ResultDataInfo;
import com.velravo.lrls.model.VersionInfo;
import com.velravo.lrls.util.ApiTools;
import com.velravo.lrls.util.AppManager;
import com.velravo.lrls.util.Comment;
import com.velravo.lrls.util.DimenUtil;
import com.velravo.lrls.util.HttpUtils;
import com.velravo.lrls.util.Md5Util;
import com.velravo.lrls.util.StatusBarUtil;
import com.velravo.lrls.util.SystemUtil;
import com.velravo.lrls.util.URLUtils;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;

public class MainActivity extends BasicsActivity {
    private Context context = this;
    private LinearLayout main_search;
    private ImageView main_mine_img, main_jj_img;
    private DrawerLayout main_drawerlayout;
    private TextView msg_num;
    private HttpUtils httpUtils = new HttpUtils();
    private LeftMenuHandler leftMenuHandler;
    private boolean isUpdateMsg = true;
    private MsgTipReceiver msgTipReceiver;
    private RelativeLayout main_lauout_rl;
    private RelativeLayout main_rl;
    private MusicFloatWindow musicFloatWindow;/*音乐悬浮窗*/
    private MainLayout mainLayout;
    private WelfareDialog welfareDialog;
    private RelativeLayout main_top_rl, main_mine_dot;
    private RelativeLayout main_activity5_welfare_close;
    private ImageView main_activity5_welfare;

    private LinearLayout main_activity5_welfare_ll;

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarColor(this, R.color.transparent);
        setContentView(R.layout.main_activity5);
        //福利 start
        main_activity5_welfare_close = (RelativeLayout) findViewById(R.id.main_activity5_welfare_close);
        main_activity5_welfare = (ImageView) findViewById(R.id.main_activity5_welfare);
        main_activity5_welfare_ll = (LinearLayout) findViewById(R.id.main_activity5_welfare_ll);

        Animation rotateAnimation = new RotateAnimation(0, 20, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        // 创建和设定 插补器
        rotateAnimation.setInterpolator(new CycleInterpolator(2));
        // 动画播放的次数-1代表一直循环
        rotateAnimation.setRepeatCount(-1);
        // 执行一次动画的耗时
        rotateAnimation.setDuration(3000);
        main_activity5_welfare.setAnimation(rotateAnimation);
        rotateAnimation.start();
        //福利 end
        leftMenuHandler = new LeftMenuHandler(this);
        leftMenuHandler.setLeftMenuHandlerListener(new LeftMenuHandler.LeftMenuHandlerListener() {
            @Override
            public void update_msg_num(int num) {
                MainActivity.this.update_msg_num(num);
            }

            @Override
            public void closeDrawer() {
                main_drawerlayout.closeDrawer(Gravity.LEFT);
            }

            @Override
            public void checkChannel() {
                MainActivity.this.checkChannel(false);
            }
        });
        init();
        setListener();
        checkChannel(true);
        ApiTools.getUserInfo(context);
        main_activity5_welfare_ll.setVisibility(View.GONE);
        //注册广播
        msgTipReceiver = new MsgTipReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.sairui.ring.MSG_TIP_ACTION");
        context.registerReceiver(msgTipReceiver, intentFilter);
        updateMsg();

    }

    private void showWelfareDialog() {
        String userPhone = AppManager.getAppManager().getUserInfo().getUserPhone();
        if (Constant.sp.getBoolean("isShowWelfareDialog", false) || userPhone == null || userPhone.length() != 11) {
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            welfareDialog = new WelfareDialog(MainActivity.this);
                            welfareDialog.show();
                            Constant.editor.putBoolean("isShowWelfareDialog", true);
                            Constant.editor.commit();
                        }
                    });
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0) {
                    int grantResult = grantResults[0];
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        musicFloatWindow.onDestroy();
        leftMenuHandler.onDestroy();
        unregisterReceiver(msgTipReceiver);
        isUpdateMsg = false;
    }

    private void init() {
        main_drawerlayout = (DrawerLayout) findViewById(R.id.main_drawerlayout);
        main_mine_img = (ImageView) findViewById(R.id.main_mine_img);
        msg_num = (TextView) findViewById(R.id.msg_num);
        main_rl = (RelativeLayout) findViewById(R.id.main_rl);
        main_lauout_rl = (RelativeLayout) findViewById(R.id.main_lauout_rl);
        main_search = (LinearLayout) findViewById(R.id.main_search);
        main_jj_img = (ImageView) findViewById(R.id.main_jj_img);
        main_top_rl = (RelativeLayout) findViewById(R.id.main_top_rl);
        main_mine_dot = (RelativeLayout) findViewById(R.id.main_mine_dot);

        int statusBarHeight = StatusBarUtil.getStatusBarHeight(MainActivity.this);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DimenUtil.dp2px(MainActivity.this, 38));
        layoutParams.topMargin = statusBarHeight;
        main_top_rl.setLayoutParams(layoutParams);

        musicFloatWindow = new MusicFloatWindow(this);
        musicFloatWindow.addFloatWindow(main_rl);

        mainLayout = new MainLayout(this, musicFloatWindow);
        main_lauout_rl.addView(mainLayout.getView());
        mainLayout.setTopChangeListener(new MainLayout.TopChangeListener() {
            @Override
            public void change(boolean isTop) {
                if (isTop) {
                    main_mine_dot.setBackgroundResource(R.drawable.diy_frame_white);
                } else {
                    main_mine_dot.setBackgroundResource(R.drawable.diy_frame_red2);
                }
            }
        });
    }

    private void welfare(String phone) {
        AppManager.behaviorRecord(1116, httpUtils, context);
        String id = AppManager.getAppManager().getUserInfo().getId();
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("web site", "http://survey.example:1001/cmh5/survey.html?userId=" + id + "&phone=" + phone);
        intent.putExtra("web name", "");
        startActivity(intent);
    }

    private void setListener() {
        main_activity5_welfare_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Constant.editor.putBoolean("welfare_close", true);
                Constant.editor.commit();
                main_activity5_welfare_ll.setVisibility(View.GONE);
                AppManager.behaviorRecord(1117, httpUtils, context);
            }
        });
        main_activity5_welfare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String phone = AppManager.getAppManager().getUserInfo().getUserPhone();
                String userLoginType = AppManager.getAppManager().getUserInfo().getUserLoginType();
                if (phone == null || phone.length() != 11) {
                    AppManager.behaviorRecord(1118, httpUtils, context);
                    if ("4".equals(userLoginType)) {
                        LoginUserDialog loginUserDialog = new LoginUserDialog(context);
                        loginUserDialog.show();
                    } else {
                        final BindPhoneDialog dialog = new BindPhoneDialog(MainActivity.this, R.style.MyDiaLog);
                        dialog.setBindPhoneListener(new BindPhoneDialog.BindPhoneListener() {
                            @Override
                            public void succeed() {
                                welfare(AppManager.getAppManager().getUserInfo().getUserPhone());
                            }

                            @Override
                            public void failed() {
                                Toast.makeText(MainActivity.this, "绑定手机号码才能享受福利哦", Toast.LENGTH_LONG).show();
                            }
                        });
                        dialog.show();
                    }

                } else {
                    welfare(phone);
                }

            }
        });
        main_mine_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDrawerLayout();
            }
        });
        main_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, SearchActivity.class);
                startActivity(intent);
            }
        });
        main_jj_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogonHandler.checkLogon(MainActivity.this, new LogonHandler.LogonHandlerListener() {
                    @Override
                    public void finish() {
                        MobclickAgent.onEvent(context, "80015");
                        startActivity(new Intent(MainActivity.this, MusicDiyActivity.class));
                    }
                });
            }
        });
        main_drawerlayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(View drawerView) {
                leftMenuHandler.updateCache();
                leftMenuHandler.updateRingMsg();
                leftMenuHandler.getNoReadMessageNum();
            }

            @Override
            public void onDrawerClosed(View drawerView) {

            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });
    }

    private void updateMsg() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (isUpdateMsg) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            leftMenuHandler.getNoReadMessageNum();
                        }
                    });
                    try {
                        Thread.sleep(30000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();

    }

    private void showDrawerLayout() {
        MobclickAgent.onEvent(context, "80014");
        if (!main_drawerlayout.isDrawerOpen(Gravity.LEFT)) {
            main_drawerlayout.openDrawer(Gravity.LEFT);
        } else {
            main_drawerlayout.closeDrawer(Gravity.LEFT);
        }
    }

    /**
     * 切换消息提示数量
     *
     * @param num 未读消息数量
     */
    private void update_msg_num(int num) {
        if (num == 0) {
            main_mine_dot.setVisibility(View.GONE);
        } else {
            main_mine_dot.setVisibility(View.VISIBLE);
        }
        if (msg_num != null) {
            if (num == 0) {
                msg_num.setText("0");
                msg_num.setVisibility(View.GONE);
            } else {
                msg_num.setVisibility(View.VISIBLE);
                msg_num.setText("" + num);
            }
        }
    }

    public void checkVersion(int versionChannel, final boolean is_logon) {
        Map<String, String> params = new HashMap<>();
        params.put("timestamp", "" + MyApplication.getTime());//当前时间戳
        params.put("appKey", Comment.appkey);//接口声明的key
        params.put("sign", Md5Util.sign(params, Comment.secret));//Md5加密的客户端秘钥
        params.put("channelCode", "100023");
        String url = URLUtils.getVersionInfo();
        RequestParams requestParams = new RequestParams(params);
        requestParams.put("versionChannel", versionChannel);
        Log.e("msg info", requestParams.toString());
        httpUtils.post(MainActivity.this, url, requestParams, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                Log.e("version", s);
                VersionInfo versionInfo;
                try {
                    versionInfo = new Gson().fromJson(s, VersionInfo.class);
                } catch (JsonParseException e) {
                    return;
                }
                if (versionInfo != null && versionInfo.getCode() == 200) {
                    Log.e("version", "done 1");
                    VersionInfo.DataBean bean = versionInfo.getData();
                    if (bean == null) {
                        leftMenuHandler.getMy_version_name().setText("当前为最新V" + SystemUtil.getVersionName(MainActivity.this) + "版本");
                        return;
                    }
                    if (bean.getIsForced() == 0) {//允许用户选择是否更新
                        if (!Constant.sp.getBoolean("IS_SHOW_VersionUpdateDialog", true) && is_logon) {
                            return;
                        }
                    }
                    checkUpdate(bean);
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {

            }
        });
    }


    /**
     * 检测版本更新是否需要弹框显示
     *
     * @param infoBean 服务器返回的版本更新数据
     */
    void checkUpdate(VersionInfo.DataBean infoBean) {
        if (getVersionCode() == 0)
            return;
        if (infoBean.getCode() > getVersionCode()) {
            //服务器版本号 大于 app本省的版本号
            leftMenuHandler.getMsg_version_img().setVisibility(View.VISIBLE);
            Log.e("version", "done 3");
            final VersionUpdateDialog dialog = new VersionUpdateDialog(MainActivity.this, R.style.MyDiaLog);
            dialog.show();
            dialog.setVersionInfo(infoBean);
            dialog.setInstallListener(new VersionUpdateDialog.InstallListener() {
                @Override
                public void install(String file) {
                    apkInstallFile = file;
                    checkIsAndroidO(file);
                }
            });
        } else {
            leftMenuHandler.getMy_version_name().setText("当前为最新V" + SystemUtil.getVersionName(MainActivity.this) + "版本");
        }
    }

    private String apkInstallFile;

    // 获取app本身的版本号
    private int getVersionCode() {
        int versionCode;
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionCode = packageInfo.versionCode;
            Log.e("TAG", "版本号" + versionCode);
            Log.e("TAG", "版本名" + packageInfo.versionName);
            return versionCode;
        } catch (Exception e) {
        }
        return 0;
    }

    private void checkIsAndroidO(String file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            boolean b = context.getPackageManager().canRequestPackageInstalls();
            if (b) {
                AppManager.installApk(context, file);
            } else {
                //请求安装未知应用来源的权限
                Uri packageURI = Uri.parse("package:" + getPackageName());
                Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
                startActivityForResult(intent, 10012);
            }
        } else {
            AppManager.installApk(context, file);
        }
    }

    private void checkChannel(boolean isLogon) {
        try {
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            String msg = appInfo.metaData.getString("UMENG_CHANNEL");
            appInfo.metaData.getInt("versionChannel");
            switch (msg) {
                case "qh360":
                    checkVersion(1001, isLogon);
                    break;
                case "baidu":
                    checkVersion(1002, isLogon);
                    break;
                case "yingyongbao":
                    checkVersion(1003, isLogon);
                    break;
                case "oppo":
                    checkVersion(1004, isLogon);
                    break;
                case "xiaomi":
                    checkVersion(1005, isLogon);
                    break;
                case "huawei":
                    checkVersion(1006, isLogon);
                    break;
                case "meizu":
                    checkVersion(1007, isLogon);
                    break;
                case "vivo":
                    checkVersion(1008, isLogon);
                    break;
                case "anzhi":
                    checkVersion(1009, isLogon);
                    break;
                case "mumayi":
                    checkVersion(1010, isLogon);
                    break;
                case "alibaba":
                    checkVersion(1011, isLogon);
                    break;
                case "lenovo":
                    checkVersion(1012, isLogon);
                    break;
                case "sougou":
                    checkVersion(1013, isLogon);
                    break;
                case "chuizi":
                    checkVersion(1014, isLogon);
                    break;
                case "daoyoudao":
                    checkVersion(1015, isLogon);
                    break;
                case "wy":
                    checkVersion(1016, isLogon);
                    break;
                case "pc6":
                    checkVersion(1017, isLogon);
                    break;
            }
        } catch (Exception e) {
            Log.e("msg info", "null");
        }
    }

    /**
     * 是否允许福利图标出现
     *
     */
    private void getQAisExist() {
        final boolean welfare_close = Constant.sp.getBoolean("welfare_close", false);
        if(welfare_close){
            main_activity5_welfare_ll.setVisibility(View.GONE);
        }
        String userPhone = AppManager.getAppManager().getUserInfo().getUserPhone();

        if (userPhone != null && userPhone.length() == 11) {
            main_activity5_welfare_ll.setVisibility(View.GONE);
            Map<String, String> params = new HashMap<>();
            params.put("timestamp", "" + MyApplication.getTime());//当前时间戳
            params.put("appKey", Comment.appkey);//接口声明的key
            params.put("sign", Md5Util.sign(params, Comment.secret));//Md5加密的客户端秘钥
            params.put("activityCode", "10003");
            params.put("userId", AppManager.getAppManager().getUserInfo().getId());
            String url = URLUtils.getQAisExist();
            RequestParams requestParams = new RequestParams(params);
            httpUtils.post(MainActivity.this, url, requestParams, new TextHttpResponseHandler() {
                @Override
                public void onSuccess(int i, Header[] headers, String s) {
                    Log.e("version", s);
                    ResultDataInfo versionInfo = new Gson().fromJson(s, ResultDataInfo.class);
                    if ("200".equals(versionInfo.getCode())) {
                        //显示
                        if (!welfare_close) {
                            main_activity5_welfare_ll.setVisibility(View.VISIBLE);
                            showWelfareDialog();
                        }
                    } else if ("202".equals(versionInfo.getCode())) {
                        main_activity5_welfare_ll.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onFailure(int i, Header[] headers, String s, Throwable throwable) {

                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e("ZYPayHandler", "query");
        ZYPayHandler.query(MainActivity.this, "", new ZYPayHandler.ZYPayListener() {
            @Override
            public void failure(String s) {

            }

            @Override
            public void success(String s) {

            }
        });
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 10012://android 8.0 未知应用安装权限后，回调
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || getPackageManager().canRequestPackageInstalls()) {
                    checkIsAndroidO(apkInstallFile);
                }
                break;
        }
    }

    private class MsgTipReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if ("com.sairui.ring.MSG_TIP_ACTION".equals(intent.getAction())) {
                    leftMenuHandler.getNoReadMessageNum();
                }
            } catch (Exception e) {
            }
        }
    }
}
