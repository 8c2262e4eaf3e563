package com.velravo.lrls.activity;

import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;
import com.velravo.lrls.MyApplication;
import com.velravo.lrls.R;
import com.velravo.lrls.adapter.MyPageAdapter;
import com.velravo.lrls.broadcast.ListernFailureReceiver;
import com.velravo.lrls.broadcast.LoginReceiver;
import com.velravo.lrls.dialog.BindPhoneDialog;
import com.velravo.lrls.dialog.ChangeNameDialog;
import com.velravo.lrls.dialog.ExitDialog;
import com.velravo.lrls.dialog.VersionUpdateDialog;
import com.velravo.lrls.diy.MusicDiyActivity;
import com.velravo.lrls.diy.MyDiyActivity;
import com.velravo.lrls.fragment.MyMusicFragment;
import com.velravo.lrls.fragment.VideoShortFragment;
import com.velravo.lrls.interfaces.NotificationActionListener;
import com.velravo.lrls.model.MessageNumInfo;
import com.velravo.lrls.model.ResultDataInfo;
import com.velravo.lrls.model.RingInfo;
import com.velravo.lrls.model.UserInfo;
import com.velravo.lrls.model.VersionInfo;
import com.velravo.lrls.service.MyMusicService;
import com.velravo.lrls.util.AppManager;
import com.velravo.lrls.util.Comment;
import com.velravo.lrls.util.HttpUtils;
import com.velravo.lrls.util.Md5Util;
import com.velravo.lrls.util.RingUtil;
import com.velravo.lrls.util.StatusBarUtil;
import com.velravo.lrls.util.URLUtils;
import com.velravo.lrls.view.CircleImageView;
import com.velravo.lrls.view.CircleProgressView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

public class MainActivity extends AppCompatActivity {


    public static MainActivity instance = null;

    private Context context = this;
    private UserInfo userInfo = AppManager.getAppManager().getUserInfo();

    private HttpUtils httpUtils = new HttpUtils();
    private boolean isGegMessage = false;
    private boolean ringChange = false;

    //nav
    private ImageView menuBtn;
    private TextView myMusicBtn, musicTownBtn;
    private FrameLayout musicFrame;
    private LinearLayout musicView,clearLinear;
    private ViewPager myPage;
    private List<Fragment> fragmentList = new ArrayList<>();
    private MyPageAdapter myPageAdapter;
    private FrameLayout musicAnim;   //音乐 绕轴匀速动画

    private SharedPreferences sp;
    private SharedPreferences.Editor editor;

    private DrawerLayout drawerLayout;
    private LinearLayout llUser,searchLinear;
    private TextView myLike, myMsg,feedBack;   //点击事件
    private CircleImageView userIcon, playerImg;
    private ImageView diyImg,vipImg,pointImg;
    private ImageView version, playerLine, playerClose, playerState,rpFrame;
    private TextView name, id,versionName,myVersion,msgNum,searchText;
    private ImageView change;
    private TextView phoneRing, alarmRing, msgRing;   //铃声


    private TextView exit;

    private String apkInstallFile;

    private BindPhoneDialog bindPhoneDialog;
    private ChangeNameDialog changeNameDialog;

    private MediaPlayer mediaPlayer;

    private int state = -1;
    private ObjectAnimator objectAnimator;
    private static int START = 1;
    private static int STOP = -1;

    private CircleProgressView playerProgress;


    //Music Main
    public static String currentTag;
    private TextView playerName;

    //广播
    private NameReciver nameReciver;
    private RingReciver ringReciver;
    private LoginReceiver loginReceiver;
    private VipReceiver vipReceiver;
    private ListernFailureReceiver listernFailureReceiver;

    public MyMusicService myMusicService;
    private MyMusicFragment myMusicFragment;
    private VideoShortFragment videoShortFragment;
    private RingInfo ringInfo;

    private Handler handler = new Handler();

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            playerClose.setVisibility(View.GONE);
            playerName.setVisibility(View.GONE);
            playerState.setVisibility(View.GONE);
            handler.postDelayed(runnable, 3 * 1000);
        }
    };


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        nameReciver = new NameReciver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.sairui.ring.CHANGE_NAME");
        registerReceiver(nameReciver, intentFilter);

        ringReciver = new RingReciver();
        IntentFilter intentFilter2 = new IntentFilter();
        intentFilter2.addAction("com.sairui.ring.RING_CHANGE");
        registerReceiver(ringReciver, intentFilter2);

        loginReceiver = new LoginReceiver();
        IntentFilter intentFilter3 = new IntentFilter();
        intentFilter3.addAction("com.sairui.ring.DIALOG_LOGIN");
        registerReceiver(loginReceiver, intentFilter3);
        loginReceiver.setOnLogin(new LoginReceiver.OnLogin() {
            @Override
            public void login() {
                userInfo = AppManager.getAppManager().getUserInfo();
                myMusicFragment.refreshData();
                videoShortFragment.refreshData();
                fragmentList.clear();
                fragmentList.add(myMusicFragment);
                fragmentList.add(videoShortFragment);
                myPageAdapter.notifyDataSetChanged();
                if (userInfo.getNickName() != null) {
                    name.setText(userInfo.getNickName());
                } else {
                    name.setText(userInfo.getUserName());
                }
                if (userInfo.getUserLevel() != null && !userInfo.getUserLevel().equals("0")) {
                    vipImg.setImageResource(R.mipmap.vip_color);
                } else {
                    vipImg.setImageResource(R.mipmap.vip_gray);
                }
                restClick();
            }
        });

        vipReceiver = new VipReceiver();
        IntentFilter intentFilter4 = new IntentFilter();
        intentFilter4.addAction("com.sairui.ring.VIP_ACTION");
        registerReceiver(vipReceiver, intentFilter4);


        instance = this;
        StatusBarUtil.setColor(this, R.color.new_red);
        setContentView(R.layout.layout_main);
        bindServiceConnection();
    }


    private void musicClick() {
        playerClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaPlayer.isPlaying()) {
                    MyApplication.isFromPlayer = true;
                    mediaPlayer.pause();
                    if (myMusicService.musicStateListener != null) {
                        myMusicService.musicStateListener.OnPause(true);
                    }
                }
                musicView.setVisibility(View.GONE);
                AppManager.getAppManager().setPlayerShow(false);
            }
        });
        musicFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playerClose.getVisibility() == View.VISIBLE) {
                    if (mediaPlayer == null) {
                        return;
                    }
                    if (mediaPlayer.isPlaying()) {
                        MyApplication.playTime = mediaPlayer.getCurrentPosition();
                        MyApplication.musicLength = mediaPlayer.getDuration();
                        MyApplication.isFromPlayer = true;
                        mediaPlayer.pause();
                        if (myMusicService.musicStateListener != null) {
                            myMusicService.musicStateListener.OnPause(true);
                        }
                    } else {
                        myMusicService.start(myMusicService.getRingInfo());

                    }
                } else {
                    playerClose.setVisibility(View.VISIBLE);
                    playerName.setVisibility(View.VISIBLE);
                    playerState.setVisibility(View.VISIBLE);
                }
            }
        });
        musicFrame.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    handler.removeCallbacks(runnable);
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    handler.postDelayed(runnable, 3 * 1000);
                }
                return false;
            }
        });
        playerState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaPlayer == null) {
                    return;
                }
                if (mediaPlayer.isPlaying()) {
                    MyApplication.playTime = mediaPlayer.getCurrentPosition();
                    MyApplication.musicLength = mediaPlayer.getDuration();
                    MyApplication.isFromPlayer = true;
                    mediaPlayer.pause();
                    if (myMusicService.musicStateListener != null) {
                        myMusicService.musicStateListener.OnPause(true);
                    }
                } else {
                    myMusicService.start(myMusicService.getRingInfo());

                }
            }
        });
    }

    void restClick() {
        if (name != null && userInfo.getNickName() != null) {
            if (userInfo.getIsVisitor() != null && userInfo.getIsVisitor().equals("1")) {
                id.setText("登录后更精彩哦>>");
                llUser.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MobclickAgent.onEvent(context,"40007");
                        editor.putBoolean("isSaveLogin", false);
                        editor.commit();
                        MyApplication.phoneOperateType = "-1";
                        context.startActivity(new Intent(context, LoginActivity.class));
                        finish();
                    }
                });
                exit.setText("立即登录");
                exit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MobclickAgent.onEvent(context,"40007");
                        editor.putBoolean("isSaveLogin", false);
                        editor.commit();
                        MyApplication.phoneOperateType = "-1";
                        context.startActivity(new Intent(context, LoginActivity.class));
                        finish();
                    }
                });
                change.setVisibility(View.GONE);

                vipImg.setVisibility(View.GONE);
            }else {
                llUser.setClickable(false);
                change.setVisibility(View.VISIBLE);
                vipImg.setVisibility(View.VISIBLE);
                exit.setText("退出登录");
                exit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ExitDialog exitDialog = new ExitDialog(context, R.style.MyDiaLog);
                        exitDialog.show();
                    }
                });
                //判断是否已绑定手机号
                if (userInfo.getUserPhone() == null || userInfo.getUserPhone().length() == 0) {
                    id.setText("请绑定手机号码");
                    change.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            bindPhoneDialog = new BindPhoneDialog(MainActivity.this, R.style.MyDiaLog);
                            bindPhoneDialog.show();
                        }
                    });
                } else {
                    id.setText(getPhoneNumber(userInfo.getUserPhone()));
                    change.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            changeNameDialog = new ChangeNameDialog(MainActivity.this, R.style.MyDiaLog);
                            changeNameDialog.show();
                        }
                    });
                }
            }
        }
        if (rpFrame == null || userInfo.getUserPhone() == null || userInfo.getUserPhone().length() != 11) {
            return;
        }
            isOpen = true;
            isReceive();
    }

    private String getPhoneNumber(String phone) {
        return phone.substring(0, 3) + "****" + phone.substring(7, phone.length());
    }

    private void initView() {
        searchLinear = (LinearLayout) findViewById(R.id.search_linear);
        searchText = (TextView) findViewById(R.id.search_text);
        searchLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                myPage.getCurrentItem();
                Intent intent = new Intent(MainActivity.this,SearchActivity.class);

                intent.putExtra("search type",myPage.getCurrentItem());
                startActivity(intent);
            }


        });
        rpFrame = (ImageView) findViewById(R.id.rp_frame);
        AnimationDrawable rp = (AnimationDrawable) rpFrame.getDrawable();
        rp.start();


        llUser = (LinearLayout) findViewById(R.id.ll_user);
        versionName = (TextView) findViewById(R.id.my_version_name);
        myVersion = (TextView) findViewById(R.id.my_version);
        version = (ImageView) findViewById(R.id.msg_version_img);

        //fragment初始化
        myMusicFragment = MyMusicFragment.getFragment();
        videoShortFragment = VideoShortFragment.getShortVideoFragment();
        fragmentList.add(myMusicFragment);
        fragmentList.add(videoShortFragment);
        myPageAdapter = new MyPageAdapter(getSupportFragmentManager(),fragmentList);


        sp = getSharedPreferences("loginInfo", MODE_PRIVATE);
        editor = sp.edit();
        drawerLayout = (DrawerLayout) findViewById(R.id.v4_drawerlayout);
        menuBtn = (ImageView) findViewById(R.id.menuBtn);
        myMusicBtn = (TextView) findViewById(R.id.myMusicBtn);
        musicTownBtn = (TextView) findViewById(R.id.musicTownBtn);
        diyImg = (ImageView)findViewById(R.id.diy_img);
        myLike = (TextView) findViewById(R.id.my_like);
        myMsg = (TextView) findViewById(R.id.my_msg);
        name = (TextView) findViewById(R.id.name);
        id = (TextView) findViewById(R.id.id);
        change = (ImageView) findViewById(R.id.change);
        pointImg = (ImageView)findViewById(R.id.msg_point);
        msgNum = (TextView)findViewById(R.id.msg_num);


        //铃声
        phoneRing = (TextView) findViewById(R.id.main_phone_ring);
        alarmRing = (TextView) findViewById(R.id.main_alarm_ring);
        msgRing = (TextView) findViewById(R.id.main_msg_ring);


        exit = (TextView) findViewById(R.id.exit);
        userIcon = (CircleImageView) findViewById(R.id.user_icon);
        feedBack = (TextView)findViewById(R.id.feed_back);

        myPage = (ViewPager) findViewById(R.id.my_page);
        myPage.setAdapter(myPageAdapter);


        musicView = (LinearLayout) findViewById(R.id.music_view);
        playerImg = (CircleImageView) findViewById(R.id.player_img);
        playerLine = (ImageView) findViewById(R.id.player_line);
        playerName = (TextView) findViewById(R.id.player_name);
        playerClose = (ImageView) findViewById(R.id.player_close);
        playerState = (ImageView) findViewById(R.id.player_state);
        playerProgress = (CircleProgressView) findViewById(R.id.player_progress);
        musicFrame = (FrameLayout) findViewById(R.id.player_showing);
        musicAnim = (FrameLayout) findViewById(R.id.music_anim);
        vipImg = (ImageView)findViewById(R.id.vip_img);
        clearLinear = (LinearLayout)findViewById(R.id.clear_linear);
        findViewById(R.id.my_diy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this,MyDiyActivity.class));
            }
        });

        diyImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, MusicDiyActivity.class));
            }
        });

        vipImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this,VipActivity.class));
            }
        });

            if (userInfo.getUserLevel() != null && !userInfo.getUserLevel().equals("0")) {
                vipImg.setImageResource(R.mipmap.vip_color);
            } else {
                vipImg.setImageResource(R.mipmap.vip_gray);
            }

        initObjectAnim();
        musicClick();

        feedBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MobclickAgent.onEvent(MainActivity.this,"40006");
                startActivity(new Intent(MainActivity.this,FeedBackActivity.class));
            }
        });

        //判断本地是否保存了头像地址
        if (userIcon != null && (userInfo.getIconUrl() != null && userInfo.getIconUrl().length() != 0)) {
            Glide.with(this).load(userInfo.getIconUrl()).asBitmap().into(userIcon);
        } else {
            if (userInfo != null && (userInfo.getUserPhone() != null && userInfo.getUserPhone().length() != 0)) {
                userIcon.setImageResource(R.mipmap.login_logo_img);
            } else {
                userIcon.setImageResource(R.mipmap.unlogin_logo_img);
            }
        }

        //给铃声赋值
        phoneRing.setText(new RingUtil().getRings(this, RingUtil.RINGTONES));
        alarmRing.setText(new RingUtil().getRings(this, RingUtil.ALARMS));
        msgRing.setText(new RingUtil().getRings(this, RingUtil.NOTIFICATIONS));

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
        String dateStr = sdf.format(new Date(System.currentTimeMillis()));
        //获取登陆时间
        String loginTime = sp.getString("loginTime", "firstLogin");

        //存入登录时间
        editor.putString("loginTime", dateStr);
        editor.commit();

        //监听我的消息
        myMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(MainActivity.this,"40002");
                drawerLayout.closeDrawer(Gravity.LEFT);
                startActivity(new Intent(MainActivity.this, MyMessageActivity.class));
            }
        });
        //监听我的喜爱
        myLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(MainActivity.this,"40003");
                drawerLayout.closeDrawer(Gravity.LEFT);
                startActivity(new Intent(MainActivity.this, MyLikeActivity.class));
            }
        });
        clearLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MobclickAgent.onEvent(MainActivity.this,"40004");
                Toast.makeText(MainActivity.this,"缓存清除成功。",Toast.LENGTH_SHORT).show();
            }
        });

        menuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDrawerLayout();
            }
        });


        myPage.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case 0:
                        myMusicFragment.resume();
                        myMusicBtn.setTextColor(getResources().getColor(R.color.white));
                        musicTownBtn.setTextColor(getResources().getColor(R.color.new_home_text_red));
                        myMusicBtn.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                        musicTownBtn.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                        break;
                    case 1:
                        //暂停音乐播放
                        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                            MyApplication.isFromPlayer = true;
                            myMusicService.musicStateListener.OnPause(true);
                            mediaPlayer.pause();
                        }
                        //隐藏音乐框
                        if (musicView != null) {
                            if (musicView.getVisibility() == View.VISIBLE) {
                                musicView.setVisibility(View.GONE);
                                AppManager.getAppManager().setPlayerShow(false);
                            }
                        }
                        myMusicBtn.setTextColor(getResources().getColor(R.color.new_home_text_red));
                        musicTownBtn.setTextColor(getResources().getColor(R.color.white));
                        myMusicBtn.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                        musicTownBtn.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        myMusicBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myMusicBtn.setTextColor(getResources().getColor(R.color.white));
                musicTownBtn.setTextColor(getResources().getColor(R.color.new_home_text_red));
                myMusicBtn.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                musicTownBtn.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                myPage.setCurrentItem(0);
            }
        });
        musicTownBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myPage.setCurrentItem(1);
                myMusicBtn.setTextColor(getResources().getColor(R.color.new_home_text_red));
                musicTownBtn.setTextColor(getResources().getColor(R.color.white));
                myMusicBtn.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                musicTownBtn.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            }
        });
        if (Build.VERSION.SDK_INT > 21) {
            myMusicBtn.setElevation(9);
        }
        restClick();
        if (!isGegMessage) {
            if (userInfo == null) {
                return;
            }
            getNoReadMessageNum();
            isGegMessage = true;
        }
        if (userInfo == null) {
            return;
        }
        if (userInfo.getNickName() != null) {
            name.setText(userInfo.getNickName());
        } else {
            name.setText(userInfo.getUserName());
        }
        AppManager.behaviorRecord(1010, httpUtils, this);
        checkChannel();
        myVersion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(MainActivity.this,"40005");
                checkChannel();
            }
        });

        rpFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, WebActivity.class);
                intent.putExtra("web site", "http://activity.example:1001/cm10/index.html");
                intent.putExtra("web name", "寻找铃音嫌疑人，重重有赏！");
                startActivity(intent);
            }
        });

    }

    private void isExist() {
        Map<String, String> params = new HashMap<>();
        String timestamp = "" + MyApplication.getTime();
        String sign;
        params.put("appKey", Comment.appkey);
        params.put("timestamp", timestamp);
        sign = Md5Util.sign(params, Comment.secret);
        params.put("sign", sign);
        params.put("activityCode", "10000");
        String url = URLUtils.getExist();
        RequestParams requestParams = new RequestParams(params);
        httpUtils.setTimeOut(10000);
        Log.e("rp info", requestParams.toString());

        httpUtils.post(context, url, requestParams, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {

            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                Log.e("rp info", s);
                if (TextUtils.isEmpty(s)) {
                    return;
                }
                ResultDataInfo resultDataInfo = new Gson().fromJson(s, ResultDataInfo.class);
                if (resultDataInfo.getCode().equals("200")) {
                    if (userInfo.getUserPhone() != null && userInfo.getUserPhone().length() == 11) {
                        isReceive();
                    }
                }
            }
        });
    }

    private boolean isOpen = false;

    private void isReceive() {
        Map<String, String> params = new HashMap<>();
        String timestamp = "" + MyApplication.getTime();
        String sign;
        params.put("timestamp", timestamp);
        params.put("appKey", Comment.appkey);
        sign = Md5Util.sign(params, Comment.secret);

        params.put("phone", userInfo.getUserPhone());
        params.put("sign", sign);
        params.put("activityCode", "10000");
        String url = URLUtils.getIsReceive();
        RequestParams requestParams = new RequestParams(params);
        httpUtils.post(this, url, requestParams, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {

            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                ResultDataInfo resultDataInfo = new Gson().fromJson(s, ResultDataInfo.class);
                if (resultDataInfo.getCode().equals("200")) {
                    if (isOpen) {
                    }
                }
            }
        });
    }

    private void checkChannel() {
        try {
            ApplicationInfo appInfo = this.getPackageManager()
                    .getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            String msg = appInfo.metaData.getString("UMENG_CHANNEL");
            switch (msg) {
                case "qh360":
                    checkVersion(1001);
                    break;
                case "baidu":
                    checkVersion(1002);
                    break;
                case "yingyongbao":
                    checkVersion(1003);
                    break;
                case "oppo":
                    checkVersion(1004);
                    break;
                case "xiaomi":
                    checkVersion(1005);
                    break;
                case "huawei":
                    checkVersion(1006);
                    break;
                case "meizu":
                    checkVersion(1007);
                    break;
                case "vivo":
                    checkVersion(1008);
                    break;
                case "anzhi":
                    checkVersion(1009);
                    break;
                case "mumayi":
                    checkVersion(1010);
                    break;
                case "alibaba":
                    checkVersion(1011);
                    break;
                case "lenovo":
                    checkVersion(1012);
                    break;
                case "sougou":
                    checkVersion(1013);
                    break;
                case "chuizi":
                    checkVersion(1014);
                    break;
                case "daoyoudao":
                    checkVersion(1015);
                    break;
                case "wy":
                    checkVersion(1016);
                    break;
                case "pc6":
                    checkVersion(1017);
                    break;
            }

        } catch (Exception e) {
            Log.e("msg info", "null");
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        Log.e("onresume", "1234");

        if (listernFailureReceiver == null) {
            listernFailureReceiver = new ListernFailureReceiver(this);
            IntentFilter intentFilter4 = new IntentFilter();
            intentFilter4.addAction("com.sairui.ring.LISTERN_FAILURE");
            registerReceiver(listernFailureReceiver, intentFilter4);
        }

        if (musicView != null) {
            if (AppManager.getAppManager().isPlayerShow()) {
                musicView.setVisibility(View.VISIBLE);
                playerProgress.setMax(mediaPlayer.getDuration());
                playerProgress.setProgress(mediaPlayer.getCurrentPosition());
                //根据歌曲是否有MV图片设置imageView gif 动画  或者图片
                if (ringInfo == null || ringInfo != myMusicService.getRingInfo()) {
                    ringInfo = myMusicService.getRingInfo();
                    if (myMusicService.getRingInfo() == null) {
                        Log.e("music img", "null 123");
                    }
                    if (ringInfo != null && ringInfo.getMvIconUrl() != null) {
                        Log.e("music img",ringInfo.getMvIconUrl());
                        Glide.with(this).load(ringInfo.getMvIconUrl()).asBitmap().into(playerImg);
                    } else {
                        Log.e("music img", "null");
                        playerImg.setImageDrawable(null);
                    }

                }
                if (ringInfo != null && ringInfo.getMvIconUrl() != null) {
                    playerLine.setVisibility(View.GONE);
                } else {
                    playerLine.setVisibility(View.VISIBLE);
                }
            } else {
                musicView.setVisibility(View.GONE);
            }
        }


        userInfo = AppManager.getAppManager().getUserInfo();
        if (ringChange && MyApplication.settingAgree) {
            if (phoneRing != null && alarmRing != null && msgRing != null) {
                phoneRing.setText(new RingUtil().getRings(this, RingUtil.RINGTONES));
                alarmRing.setText(new RingUtil().getRings(this, RingUtil.ALARMS));
                msgRing.setText(new RingUtil().getRings(this, RingUtil.NOTIFICATIONS));
                ringChange = false;
            }
        }
        if (msgNum != null && isGegMessage) {
            getNoReadMessageNum();
        }

        if (myMusicFragment != null) {
            myMusicFragment.resume();
        }

        if (rpFrame != null && userInfo.getUserPhone() != null && userInfo.getUserPhone().length() == 11) {
            isOpen = true;
            isReceive();
        }
        restClick();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ringChange = true;
        MobclickAgent.onPause(this);
    }

    public void checkVersion(int channel) {
        Map<String, String> params = new HashMap<>();
        String timestamp = "" + MyApplication.getTime();
        String sign;
        params.put("timestamp", timestamp);
        params.put("appKey", Comment.appkey);
        sign = Md5Util.sign(params, Comment.secret);

        params.put("sign", sign);
        params.put("channelCode", "100023");
        String url = URLUtils.getVersionInfo();
        RequestParams requestParams = new RequestParams(params);
        requestParams.put("versionChannel", channel);
        Log.e("msg info", requestParams.toString());
        httpUtils.post(this, url, requestParams, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {

            }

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
                    final VersionInfo.DataBean data = versionInfo.getData();
                    if (data == null) {
                        versionName.setText("当前已是最新版本");
                        return;
                    }
                    checkUpdate(data);
                }
            }
        });
    }

    void checkUpdate(final VersionInfo.DataBean data) {
        if (getVersionCode() == 0) {
            return;
        }
        if (data.getCode() > getVersionCode()) {
            version.setVisibility(View.VISIBLE);
            Log.e("version", "done 3");
            final VersionUpdateDialog versionInfo = new VersionUpdateDialog(MainActivity.this, R.style.MyDiaLog);
            versionInfo.show();
            versionInfo.setVersionInfo(data);
            versionInfo.setInstallListener(new VersionUpdateDialog.InstallListener() {
                @Override
                public void install(String path) {
                    apkInstallFile = path;
                    checkIsAndroidO(path);
                }
            });
        } else {
            versionName.setText("当前已是最新版本");
        }
    }


    private void checkIsAndroidO(String path) {
        if (Build.VERSION.SDK_INT >= 26) {
            boolean b = context.getPackageManager().canRequestPackageInstalls();
            if (b) {
                //安装
                AppManager.installApk(context, path);
            } else {
                Uri uri = Uri.parse("package:" + getPackageName());
                Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, uri);
                startActivityForResult(intent, 10012);//此方法用于权限回调判断
            }
        } else {
            AppManager.installApk(context, path);

        }

    }

    private int getVersionCode() {
        try {
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            Log.e("TAG", "版本号" + info.versionCode);
            Log.e("TAG", "版本名" + info.versionName);
            return info.versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * 获取未读消息个数
     */

    public void getNoReadMessageNum() {
        Map<String, String> params = new HashMap<>();
        String timestamp = "" + MyApplication.getTime();
        String sign;
        params.put("timestamp", timestamp);
        params.put("appKey", Comment.appkey);
        sign = Md5Util.sign(params, Comment.secret);

        params.put("sign", sign);

        params.put("toUserId", userInfo.getId());
        String url = URLUtils.getNoReadMsg();
        RequestParams requestParams = new RequestParams(params);
        httpUtils.setTimeOut(10000);
        httpUtils.post(this, url, requestParams, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {

            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                MessageNumInfo messageNumInfo = new Gson().fromJson(s, MessageNumInfo.class);
                if (messageNumInfo.getCode().equals("200")) {
                    if (messageNumInfo.getData() == 0) {
                        msgNum.setText("0");
                        msgNum.setVisibility(View.GONE);
                    } else {
                        msgNum.setVisibility(View.VISIBLE);
                        msgNum.setText(messageNumInfo.getData() + "");
                    }
                    if (pointImg != null) {
                        if (messageNumInfo.getData() == 0) {
                            pointImg.setVisibility(View.INVISIBLE);
                        } else {
                            pointImg.setVisibility(View.VISIBLE);
                        }
                    } else {
                        return;
                    }
                }
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 200:
                if (data == null) {
                    return;
                }
                String name = data.getStringExtra("name");
                if (name == null) {
                    return;
                }
                this.name.setText(name);
                break;
            case 10012:
                if (Build.VERSION.SDK_INT < 26 || getPackageManager().canRequestPackageInstalls()) {
                    checkIsAndroidO(apkInstallFile);
                }
                break;
            default:
                break;
        }

    }

    private void showDrawerLayout() {
        if (!drawerLayout.isDrawerOpen(Gravity.LEFT)) {
            drawerLayout.openDrawer(Gravity.LEFT);
        } else {
            drawerLayout.closeDrawer(Gravity.LEFT);
        }
    }

    //    对音乐播放的初始化
    private void initObjectAnim() {

        objectAnimator = ObjectAnimator.ofFloat(musicAnim, "rotation", 0f, 360f);
        objectAnimator.setDuration(3 * 1000);
        objectAnimator.setInterpolator(new LinearInterpolator());
        objectAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        objectAnimator.setRepeatMode(ObjectAnimator.RESTART);
    }


    /**
     * 绑定服务
     */

    private void bindServiceConnection() {
        final Intent intent = new Intent(MainActivity.this, MyMusicService.class);
        startService(intent);
        bindService(intent, sc, Context.BIND_AUTO_CREATE);
    }

    private boolean flag = true;
    private Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    playerState.setImageDrawable(getResources().getDrawable(R.drawable.ic_player_play));
                    if (musicView.getVisibility() != View.VISIBLE) {
                        musicView.setVisibility(View.VISIBLE);
                        AppManager.getAppManager().setPlayerShow(true);
                    }
                    playerProgress.setMax(mediaPlayer.getDuration());
                    playerProgress.setProgress(mediaPlayer.getCurrentPosition());
                    if (ringInfo == null || ringInfo != myMusicService.getRingInfo()) {
                        ringInfo = myMusicService.getRingInfo();
                        if (myMusicService.getRingInfo() == null) {
                            Log.e("music img", "null 123");
                        }
                        if (ringInfo != null && ringInfo.getMvIconUrl() != null) {
                            Log.e("music img",ringInfo.getMvIconUrl());
                            Glide.with(MainActivity.this).load(ringInfo.getMvIconUrl()).asBitmap().into(playerImg);
                        } else {
                            Log.e("music img", "null");
                            playerImg.setImageDrawable(null);
                        }

                    }
                    if (ringInfo != null && ringInfo.getMvIconUrl() != null) {
                        playerLine.setVisibility(View.GONE);
                    } else {
                        playerLine.setVisibility(View.VISIBLE);
                    }
                    if (state == STOP) {
                        objectAnimator.start();
                        state = START;
                    }
                } else {
                    playerState.setImageDrawable(getResources().getDrawable(R.drawable.ic_player_pause));
                    if (objectAnimator.isStarted()) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            objectAnimator.pause();
                            state = STOP;
                        }
                    }
                }
                if (MyApplication.isComplete) {
                    playerState.setImageDrawable(getResources().getDrawable(R.drawable.ic_player_pause));
                    playerProgress.setMax(100);
                    playerProgress.setProgress(0);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        objectAnimator.pause();
                        objectAnimator.end();
                        state = STOP;
                    }
                }

                if (myMusicService != null && myMusicService.getRingInfo() != null) {
                    playerName.setText(myMusicService.getRingInfo().getRingName());
                }
            }
        }
    };


    /**
     * 服务连接
     */
    private ServiceConnection sc = new ServiceConnection() {
        public void onServiceConnected(ComponentName name, IBinder service) {
            myMusicService = ((MyMusicService.MyBinder) service).getService();
            AppManager.getAppManager().setMusicService(myMusicService);
            myMusicService.setNotificationActionListener(new NotificationActionListener() {
                @Override
                public void onMusicPlay() {

                }

                @Override
                public void onMusicPause() {

                }

                @Override
                public void onMusicNext() {

                }

                @Override
                public void onMusicCompletion() {

                }

                @Override
                public void onExit() {
                    AppManager.getAppManager().exit(false);
                }
            });
            initView(); //服务连接时 初始化界面

            mediaPlayer = myMusicService.getMediaPlayer();
            Log.e("flag", flag + "");
            new Thread() {
                @Override
                public void run() {
                    while (flag) {
                        myHandler.sendEmptyMessage(1);
                        try {
                            Thread.sleep(500);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }.start();
        }

        public void onServiceDisconnected(ComponentName name) {
            myMusicService = null;
        }

    };

    public MyMusicService getMyMusicService() {
        return myMusicService;
    }

    /**
     * 销毁服务
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        flag = false;
        handler.removeCallbacks(runnable);
        unbindService(sc);
        unregisterReceiver(nameReciver);
        unregisterReceiver(ringReciver);
        unregisterReceiver(loginReceiver);
        unregisterReceiver(vipReceiver);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == 4) {
            moveTaskToBack(true);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        moveTaskToBack(true);
        super.onBackPressed();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (isShouldHideInput(musicView, ev)) {
                playerClose.setVisibility(View.GONE);
                playerName.setVisibility(View.GONE);
                playerState.setVisibility(View.GONE);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    //触摸音乐墙，点击其他地方，消失控制器
    public boolean isShouldHideInput(View v, MotionEvent event) {
        if ((v instanceof LinearLayout) && v != null) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0],
                    top = l[1],
                    bottom = top + v.getHeight(),
                    right = left + v.getWidth();
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // 保留点击MusicWall的事件

                return !(event.getX() > left && event.getX() < right
                        && event.getY() > top && event.getY() < bottom);
            }
        }

        return false;
    }

    public void defaultAlarmMediaPlayer() {
        Uri alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
        Ringtone ringtone = RingtoneManager.getRingtone(MainActivity.this, alert);
        ringtone.play();
    }


    private class NameReciver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (id == null || name == null) {
                return;
            }
            String changeName = intent.getStringExtra("changeName");
            String changePhone = intent.getStringExtra("changePhone");
            String visitor = intent.getStringExtra("changeVisitor");
            name.setText(changeName);
            id.setText(getPhoneNumber(changePhone));
            userInfo.setNickName(changeName);
            userInfo.setUserPhone(changePhone);
            userInfo.setIsVisitor(visitor);
            restClick();
        }
    }

    private class RingReciver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            phoneRing.setText(new RingUtil().getRings(MainActivity.this, RingUtil.RINGTONES));
            alarmRing.setText(new RingUtil().getRings(MainActivity.this, RingUtil.ALARMS));
            msgRing.setText(new RingUtil().getRings(MainActivity.this, RingUtil.NOTIFICATIONS));
        }
    }

    private class VipReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            userInfo = AppManager.getAppManager().getUserInfo();
            if (userInfo.getUserLevel() != null && !userInfo.getUserLevel().equals("0")) {
                vipImg.setImageResource(R.mipmap.vip_color);
            } else {
                vipImg.setImageResource(R.mipmap.vip_gray);
            }
            vipImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(MainActivity.this,VipActivity.class));
                }
            });
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(listernFailureReceiver);
        listernFailureReceiver = null;
    }
}
