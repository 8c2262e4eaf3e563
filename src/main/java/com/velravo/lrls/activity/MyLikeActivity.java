/*
 * Shows the signed-in user's liked items as five swipeable fragment pages with a coloured tab row,
 * plus a mini music player bar over them. The bar uses the MediaPlayer held by the music service,
 * which it gets through AppManager. A background thread sends message 1 to myHandler every 500 ms.
 * On each message the handler reads the player and updates the play icon, the circular progress,
 * the cover image, the spinning-disc animation and the track name. Taps on the bar pause or resume
 * playback through the service, touches schedule or cancel auto-hiding of its controls, and
 * onDestroy clears the flag that keeps the polling thread alive.
 */
package com.velravo.lrls.activity;

import android.animation.ObjectAnimator;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.velravo.lrls.MyApplication;
import com.velravo.lrls.R;
import com.velravo.lrls.adapter.MyPageAdapter;
import com.velravo.lrls.fragment.MyLikeAlbumFragment;
import com.velravo.lrls.fragment.MyLikeArticleFragment;
import com.velravo.lrls.fragment.MyLikeCommentFragment;
import com.velravo.lrls.fragment.MyLikeSongFragment;
import com.velravo.lrls.fragment.MyLikeVideoFragment;
import com.velravo.lrls.model.RingInfo;
import com.velravo.lrls.model.UserInfo;
import com.velravo.lrls.service.MyMusicService;
import com.velravo.lrls.util.AppManager;
import com.velravo.lrls.util.Comment;
import com.velravo.lrls.util.HttpUtils;
import com.velravo.lrls.util.Md5Util;
import com.velravo.lrls.util.URLUtils;
import com.velravo.lrls.view.CircleImageView;
import com.velravo.lrls.view.CircleProgressView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

public class MyLikeActivity extends AppCompatActivity {
    private String TAG = MyLikeActivity.class.getSimpleName();
    private HttpUtils httpUtils = new HttpUtils();
    /**
     * Read once when the activity is constructed; only getMyLike uses it, for the userId
     * parameter.
     */
    private UserInfo userInfo =AppManager.getAppManager().getUserInfo();
    private TextView comment, song, album, article, video;
    private LinearLayout commentLinear, songLinear, albumLinear, articleLinear, videoLinear;
    private List<Fragment> fragmentList;
    private ViewPager myLikePage;
    private MyPageAdapter myPageAdapter;
    private MyLikeCommentFragment myLikeCommentFragment;
    private MyLikeSongFragment myLikeSongFragment;
    private MyLikeAlbumFragment myLikeAlbumFragment;
    private MyLikeArticleFragment myLikeArticleFragment;
    private MyLikeVideoFragment myLikeVideoFragment;

    private LinearLayout musicView;
    private CircleImageView playerImg;
    private ImageView playerLine;
    private TextView playerName;
    private ImageView playerClose, playerState;
    private CircleProgressView playerProgress;
    private FrameLayout musicFrame;

    private Map<String, Fragment> fragmentMap;
    private MyMusicService myMusicService;
    private MediaPlayer mediaPlayer;
    private ObjectAnimator objectAnimator;
    private FrameLayout musicAnim;
    /**
     * Last track whose cover was loaded into playerImg, compared by reference with the service's
     * current track so the cover is reloaded only when the track object changes.
     */
    private RingInfo ringInfo;
    /**
     * Keeps the polling thread looping: set true in onCreate just before the thread starts, and
     * set false in onDestroy.
     */
    private boolean flag;
    /**
     * Records whether this activity has started the disc animator. STOP and START are static, so
     * STOP is already -1 when this instance field is initialised, even though it is declared
     * below.
     */
    private int state = STOP;
    public static String currentTag;
    private static int STOP = -1, START = 1;

    /**
     * Looks up the platform's status_bar_height dimension by name and returns its pixel size, or 0
     * when the resource id is not found. Only the pre-Lollipop branch of onCreate uses it.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen",
                "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Lollipop and later can colour the status bar directly. Older versions get a plain View
        // of status-bar height, filled with the same colour and added to the decor view.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.new_red));

        } else {
            ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
            View statusBarView = new View(this);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    getStatusBarHeight());
            statusBarView.setBackgroundColor(getResources().getColor(R.color.new_red));
            decorView.addView(statusBarView, params);
        }
        setContentView(R.layout.activity_my_like);
        // The service and its player are cached here. Later code checks mediaPlayer for null in
        // most places before using it.
        myMusicService = AppManager.getAppManager().getMusicService();
        mediaPlayer = myMusicService.getMediaPlayer();

        // The thread starts before the player views and the animator are assigned further down.
        // This works because myHandler runs on the main thread, so no message is handled until
        // onCreate has returned.
        flag = true;
        // Polls the player state every 500 ms to refresh the mini player
        new Thread(){
            @Override
            public void run() {
                while (flag){
                    // myHandler was created on the main thread when the activity was constructed,
                    // so handleMessage runs on the UI thread even though the message is sent from
                    // this worker thread.
                    myHandler.sendEmptyMessage(1);
                    try {
                        // An interrupt or other exception during the sleep is only printed, and
                        // the loop keeps going while flag is true.
                        Thread.sleep(500);
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        }.start();

        // Pink marks the selected tab and blue marks every other tab.
        int blueColor = getResources().getColor(R.color.new_music_article_text_color);
        final int pinkColor = getResources().getColor(R.color.new_red);

        fragmentList = new ArrayList<>();

        myLikeCommentFragment = MyLikeCommentFragment.getFragment();
        myLikeSongFragment = MyLikeSongFragment.getFragment();
        myLikeAlbumFragment = MyLikeAlbumFragment.getFragment();
        myLikeArticleFragment = MyLikeArticleFragment.getFragment();
        myLikeVideoFragment = MyLikeVideoFragment.getInstace();
        // The order of these adds fixes the page indices: 0 comment, 1 song, 2 album, 3 video, 4
        // article. The tab click handlers and onPageSelected rely on it, which is why video is
        // page 3 and article is page 4.
        fragmentList.add(myLikeCommentFragment);
        fragmentList.add(myLikeSongFragment);
        fragmentList.add(myLikeAlbumFragment);
        fragmentList.add(myLikeVideoFragment);
        fragmentList.add(myLikeArticleFragment);

        comment = (TextView) findViewById(R.id.comment);
        song = (TextView) findViewById(R.id.song);
        album = (TextView) findViewById(R.id.album);
        article = (TextView) findViewById(R.id.article);
        video = (TextView) findViewById(R.id.video);

        commentLinear = (LinearLayout) findViewById(R.id.my_like_comment);
        songLinear = (LinearLayout) findViewById(R.id.my_like_song);
        albumLinear = (LinearLayout) findViewById(R.id.my_like_album);
        articleLinear = (LinearLayout) findViewById(R.id.my_like_article);
        videoLinear = (LinearLayout) findViewById(R.id.my_like_video);

        myPageAdapter = new MyPageAdapter(getSupportFragmentManager(), fragmentList);
        myLikePage = (ViewPager) findViewById(R.id.my_like_page);
        myLikePage.setAdapter(myPageAdapter);
        // With five pages, a limit of 4 keeps every fragment attached, so swiping between tabs
        // never recreates a page.
        myLikePage.setOffscreenPageLimit(4);
        myLikePage.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Positions outside 0 to 4 match no case and leave the colours unchanged.
                switch (position){
                    case 0 :
                        comment.setTextColor(pinkColor);
                        song.setTextColor(blueColor);
                        album.setTextColor(blueColor);
                        video.setTextColor(blueColor);
                        article.setTextColor(blueColor);
                        break;
                    case 1 :
                        comment.setTextColor(blueColor);
                        song.setTextColor(pinkColor);
                        album.setTextColor(blueColor);
                        video.setTextColor(blueColor);
                        article.setTextColor(blueColor);
                        break;
                    case 2 :
                        comment.setTextColor(blueColor);
                        song.setTextColor(blueColor);
                        album.setTextColor(pinkColor);
                        video.setTextColor(blueColor);
                        article.setTextColor(blueColor);
                        break;
                    case 3 :
                        comment.setTextColor(blueColor);
                        song.setTextColor(blueColor);
                        album.setTextColor(blueColor);
                        video.setTextColor(pinkColor);
                        article.setTextColor(blueColor);
                        break;
                    case 4 :
                        comment.setTextColor(blueColor);
                        song.setTextColor(blueColor);
                        album.setTextColor(blueColor);
                        video.setTextColor(blueColor);
                        article.setTextColor(pinkColor);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        commentLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                comment.setTextColor(pinkColor);
                song.setTextColor(blueColor);
                album.setTextColor(blueColor);
                video.setTextColor(blueColor);
                article.setTextColor(blueColor);
                myLikePage.setCurrentItem(0);
            }
        });
        songLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                comment.setTextColor(blueColor);
                song.setTextColor(pinkColor);
                album.setTextColor(blueColor);
                video.setTextColor(blueColor);
                article.setTextColor(blueColor);
                myLikePage.setCurrentItem(1);
            }
        });
        albumLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                comment.setTextColor(blueColor);
                song.setTextColor(blueColor);
                album.setTextColor(pinkColor);
                article.setTextColor(blueColor);
                myLikePage.setCurrentItem(2);
            }
        });
        articleLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                comment.setTextColor(blueColor);
                song.setTextColor(blueColor);
                album.setTextColor(blueColor);
                video.setTextColor(blueColor);
                article.setTextColor(pinkColor);
                myLikePage.setCurrentItem(4);
            }
        });
        videoLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                comment.setTextColor(blueColor);
                song.setTextColor(blueColor);
                album.setTextColor(blueColor);
                video.setTextColor(pinkColor);
                article.setTextColor(blueColor);
                myLikePage.setCurrentItem(3);
            }
        });
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing the activity leads to onDestroy, which stops the polling thread.
                finish();
            }
        });

        musicView = (LinearLayout) findViewById(R.id.music_view);
        playerImg = (CircleImageView) findViewById(R.id.player_img);
        playerLine = (ImageView) findViewById(R.id.player_line);
        playerName = (TextView) findViewById(R.id.player_name);
        playerClose = (ImageView) findViewById(R.id.player_close);
        playerState = (ImageView) findViewById(R.id.player_state);
        playerProgress = (CircleProgressView) findViewById(R.id.player_progress);
        musicFrame = (FrameLayout) findViewById(R.id.player_showing);
        musicAnim = (FrameLayout) findViewById(R.id.music_anim);


        initObjectAnim();
        musicClick();
    }

    private void initObjectAnim(){
        // Turns the music_anim frame from 0 to 360 degrees over 3000 ms at constant speed,
        // restarting without end. That gives one full turn every 3 seconds while the handler keeps
        // it running.
        objectAnimator = ObjectAnimator.ofFloat(musicAnim, "rotation", 0.0f, 360.0f);
        objectAnimator.setDuration(3000);
        objectAnimator.setInterpolator(new LinearInterpolator());
        objectAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        objectAnimator.setRepeatMode(ObjectAnimator.RESTART);
    }

    private void musicClick() {
        playerClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mediaPlayer.isPlaying()) {
                    MyApplication.isFromPlayer = true;
                    MyApplication.playTime = mediaPlayer.getCurrentPosition();//得到播放的时间
                    MyApplication.musicLength = mediaPlayer.getDuration();//得到总时长
                    mediaPlayer.pause();//暂停播放
                    if (myMusicService.musicStateListener != null) {
                        myMusicService.musicStateListener.OnPause(true);
                    }
                }
                musicView.setVisibility(View.GONE);
            }
        });
        musicFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // While the controls are hidden, the first tap only reveals them. While they are
                // visible, a tap toggles between pause and resume.
                if (playerClose.getVisibility()==View.VISIBLE){
                    if (mediaPlayer == null){
                        return;
                    }
                    if (mediaPlayer.isPlaying()){
                        MyApplication.isFromPlayer=true;
                        MyApplication.playTime = mediaPlayer.getCurrentPosition();//得到播放的时间
                        MyApplication.musicLength = mediaPlayer.getDuration();//得到总时长
                        mediaPlayer.pause();//暂停播放

                        if(myMusicService.musicStateListener != null){
                            myMusicService.musicStateListener.OnPause(true);
                        }
                    }else{
                        // Resuming goes through the service with its current RingInfo instead of
                        // calling the player directly.
                        myMusicService.start(myMusicService.getRingInfo());
                    }
                }else{
                    playerClose.setVisibility(View.VISIBLE);
                    playerName.setVisibility(View.VISIBLE);
                    playerState.setVisibility(View.VISIBLE);
                }
            }
        });
        musicFrame.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if(motionEvent.getAction() == MotionEvent.ACTION_DOWN){
                    handler.removeCallbacks(runnable);
                }
                if(motionEvent.getAction() == MotionEvent.ACTION_UP){
                    handler.postDelayed(runnable, 3000);
                }

                return false;
            }
        });
        playerState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaPlayer==null){
                    return;
                }
                if (mediaPlayer.isPlaying()){
                    MyApplication.isFromPlayer=true;
                    mediaPlayer.pause();
                    if (myMusicService.musicStateListener != null){
                        myMusicService.musicStateListener.OnPause(true);
                    }
                }else{
                    myMusicService.start(myMusicService.getRingInfo());
                }
            }
        });
    }

    /**
     * Created on the main thread, so the hide runnable also runs there and may touch views.
     */
    private Handler handler = new Handler();

    // Hides the player controls again 3 seconds after the last touch
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            playerClose.setVisibility(View.GONE);
            playerName.setVisibility(View.GONE);
            playerState.setVisibility(View.GONE);
            // Posts itself again, so the controls are hidden every 3 seconds from then on. It
            // stops only when the next ACTION_DOWN or onDestroy removes it.
            handler.postDelayed(runnable,3000);
        }
    };

    private Handler myHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what==1){
                if (mediaPlayer!=null&&mediaPlayer.isPlaying()){
                    playerState.setImageDrawable(getResources().getDrawable(R.drawable.ic_player_play));
                    // Shows the bar whenever playback is active, including after the close button
                    // has hidden it.
                    if (musicView.getVisibility()!=View.VISIBLE){
                        musicView.setVisibility(View.VISIBLE);
                    }
                    // Max and progress both use the player's milliseconds. For example, 45000 of
                    // 180000 fills a quarter of the circle.
                    playerProgress.setMax(mediaPlayer.getDuration());
                    playerProgress.setProgress(mediaPlayer.getCurrentPosition());

                    // If the service returns a different RingInfo instance, the cover is reloaded.
                    // A null icon URL clears the image instead of leaving the previous track's
                    // cover.
                    if (ringInfo == null || ringInfo != myMusicService.getRingInfo()){
                        ringInfo = myMusicService.getRingInfo();
                        if (ringInfo.getMvIconUrl()==null){
                            playerImg.setImageDrawable(null);
                        }else{
                            Glide.with(MyLikeActivity.this).load(ringInfo.getMvIconUrl())
                                    .asBitmap().into(playerImg);
                        }
                    }
                    // The placeholder line is shown only when there is no cover URL to display.
                    if (ringInfo==null || ringInfo.getMvIconUrl() == null){
                        playerLine.setVisibility(View.VISIBLE);
                    }else{
                        playerLine.setVisibility(View.GONE);
                    }

                    // The state guard keeps the animator from being restarted on every 500 ms
                    // tick. Calling start() after a pause runs from 0 degrees again instead of
                    // resuming.
                    if (state == STOP){
                        objectAnimator.start();
                        state = START;
                    }
                } else {
                    playerState.setImageDrawable(getResources().getDrawable(R.drawable.ic_player_pause));
                    // pause() needs API 19. On older versions the animator keeps spinning and
                    // state stays START.
                    if (objectAnimator.isStarted() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        objectAnimator.pause();
                        state = STOP;
                    }
                }
                // This check runs after the playing and paused branch, so when MyApplication
                // reports completion it overrides them. The icon is set to paused, progress is
                // reset to 0 of 100, and the animator is ended so the next playback starts it
                // fresh.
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
                // The track name is refreshed on every tick, whether or not music is playing, as
                // long as the service has a current track.
                if (myMusicService !=null && myMusicService.getRingInfo()!=null){
                    playerName.setText(myMusicService.getRingInfo().getRingName());
                }
            }
        }
    };

    public void getMyLike(){
        // The signature covers only the timestamp and appKey entries present when Md5Util.sign is
        // called. sign and userId are added afterwards, so neither is part of the signed data.
        Map param = new HashMap<>();
        param.put("timestamp", MyApplication.getTime() + "");
        param.put("appKey", Comment.appkey);
        String sign = Md5Util.sign(param, Comment.secret);
        param.put("sign",sign);
        param.put("userId",userInfo.getId());
        String url = URLUtils.getMyMessage();
        RequestParams requestParams = new RequestParams(param);
        // Integer.valueOf("1") gives the integer 1, which is added to the RequestParams after they
        // are built from the map, so it is not in param either.
        requestParams.put("type", Integer.valueOf("1"));
        // A 10000 ms timeout is set on this HttpUtils instance before the POST is sent.
        httpUtils.setTimeOut(10000);
        httpUtils.post(this, url, requestParams, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {

            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The worker thread sees this on its next loop check. It may send one more message after
        // its current sleep of up to 500 ms.
        flag = false;
        // Removing the pending hide keeps the self-reposting runnable from running after the
        // activity is destroyed.
        handler.removeCallbacks(runnable);
    }
}
