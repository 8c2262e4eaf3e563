/*
 * Builds a music home screen from several independent signed POST requests (banner, guessed songs
 * and albums, hot songs and albums, billboard, articles), each of which fills only its own list,
 * grid or banner when its response arrives. The two song lists share one set of playback state: a
 * button tap makes that list's view and adapter the current pair in myListView and adapter, copies
 * its songs into ringInfoList, and calls setAdapterClick, which dispatches on the tapped view's id
 * to download, share, like, comment, play, settings or ring ordering. Playback goes through the
 * shared MyMusicService; the state listener registered in onStart reacts only when the service's
 * current page equals currentListName. A background thread posts a message every 100 ms so
 * myHandler can copy the MediaPlayer position into the captured row progress bar, and onDestroy
 * clears the flag that ends that loop.
 */
package com.velravo.lrls.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.velravo.lrls.MyApplication;
import com.velravo.lrls.R;
import com.velravo.lrls.activity.AlbumDetailActivity;
import com.velravo.lrls.activity.BillboradActivity;
import com.velravo.lrls.activity.CommentActivity;
import com.velravo.lrls.activity.MainActivity;
import com.velravo.lrls.activity.MusicArticleDetaiActivity;
import com.velravo.lrls.activity.MusicPubActivity;
import com.velravo.lrls.activity.NewHotAlbumActivity;
import com.velravo.lrls.activity.NewHotSongActivity;
import com.velravo.lrls.activity.WebActivity;
import com.velravo.lrls.adapter.BillboardListAdapter;
import com.velravo.lrls.adapter.PullToRefreshListViewAdapter;
import com.velravo.lrls.adapter.RecycleAlbumAdapter;
import com.velravo.lrls.adapter.SpaceItemDecoration;
import com.velravo.lrls.dialog.BindPhoneDialog;
import com.velravo.lrls.dialog.DownloadDialog;
import com.velravo.lrls.dialog.LoginUserDialog;
import com.velravo.lrls.dialog.OrderRingDialog;
import com.velravo.lrls.dialog.SettingRingDialog;
import com.velravo.lrls.interfaces.ItemClickListener;
import com.velravo.lrls.interfaces.ListBtnClickListener;
import com.velravo.lrls.interfaces.MusicStateListener;
import com.velravo.lrls.model.AlbumInfo;
import com.velravo.lrls.model.BillboardInfo;
import com.velravo.lrls.model.BillboardResultInfo;
import com.velravo.lrls.model.ClickCommentResultInfo;
import com.velravo.lrls.model.GetAlbumResultInfo;
import com.velravo.lrls.model.GetRingResultInfo;
import com.velravo.lrls.model.GetVipInfo;
import com.velravo.lrls.model.MusicArticleInfo;
import com.velravo.lrls.model.MusicPubResultInfo;
import com.velravo.lrls.model.RingInfo;
import com.velravo.lrls.model.TopViewInfo;
import com.velravo.lrls.model.TopViewResultInfo;
import com.velravo.lrls.model.UserInfo;
import com.velravo.lrls.service.MyMusicService;
import com.velravo.lrls.util.AppManager;
import com.velravo.lrls.util.Comment;
import com.velravo.lrls.util.Constants;
import com.velravo.lrls.util.HttpUtils;
import com.velravo.lrls.util.ImageUtil;
import com.velravo.lrls.util.Md5Util;
import com.velravo.lrls.util.URLUtils;
import com.velravo.lrls.view.BannerBackgroundView;
import com.velravo.lrls.view.BannerView;
import com.velravo.lrls.view.CircleProgressView;
import com.velravo.lrls.view.MyListView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

/**
 * 我的音乐页面
 */

public class MyMusicFragment extends Fragment {
    private String TAG = MyMusicFragment.class.getSimpleName();

    /**
     * Shared instance handed out by getFragment; created on the first call and reused by every
     * later call, since nothing in this class resets it.
     */
    private static MyMusicFragment instance;


    /**
     * Compared with musicService.getCurrentPage() to decide whether a service callback concerns
     * this screen. Both song-list listeners assign the same "myMusic" value, so the page check
     * cannot tell the guess list from the hot list; the adapter identity checks in setAdapterClick
     * do that.
     */
    private String currentListName = "myMusic";

    /**
     * Row index last registered with the service in setAdapterClick, or -1 for none. A second tap
     * on the same row while the page still matches resets it to -1, and resume resets it when
     * another page took over playback.
     */
    private int currentIndex = -1;

    private boolean isNext = false;
    /**
     * Songs of the list whose button was tapped last. setData refills it in place, setAdapterClick
     * indexes it by row position, and it is the list handed to the service as the current music
     * list.
     */
    private List<RingInfo> ringInfoList = new ArrayList<>();

    private BannerView topView;
    /**
     * Banner picture URLs, appended to by getTopView in the order of topViewInfos, so banner
     * position i maps to topViewInfos.get(i).
     */
    private List<String> imgUrls = new ArrayList<>();
    /**
     * One client shared by every request here; most calls set a 10000 timeout on it just before
     * posting, and the like and share posts reuse whatever value was set last.
     */
    private HttpUtils httpUtils = new HttpUtils();
    private List<RingInfo> hotRings = new ArrayList<>();
    /**
     * Current adapter and list view, set together by the guess or hot song button listeners.
     * adapter stays null until the first tap, and several methods return early while it is null.
     */
    private PullToRefreshListViewAdapter adapter;
    private MyListView myListView;
    private FrameLayout animFrame;
    private RotateAnimation rotate;
    private List<TopViewInfo> topViewInfos = new ArrayList<>();
    private MyListView guessSongListView;
    private MyListView hotSongListView;
    private MyListView billboardListView;
    private BillboardListAdapter billboardListAdapter;
    private List<BillboardInfo> billboardInfos = new ArrayList<>();
    private List<RingInfo> guessSongInfos = new ArrayList<>();
    private List<RingInfo> hotSongInfos = new ArrayList<>();
    private PullToRefreshListViewAdapter guessSongAdapter;
    private PullToRefreshListViewAdapter hotSongAdapter;
    private RecyclerView guessAlbumRecycler;
    private RecyclerView hotAlbumRecycler;
    private RecycleAlbumAdapter recycleAlbumAdapter;
    private RecycleAlbumAdapter hotAlbumAdapter;
    private String downloadId = "";
    /**
     * Id and type of the last share started from setAdapterClick, read later by
     * shareListener.onResult to report the completed share.
     */
    private String shareId = "";
    private int shareType = 0;
    private LinearLayout guessSongChange;
    private LinearLayout guessAlbumChange;
    private LinearLayout songMore;
    private LinearLayout albumMore;
    private TextView moreArticle;
    private UserInfo userInfo;
    /**
     * Loop condition of the progress thread: set true each time the view is built and false in
     * onDestroy.
     */
    private boolean flag = true;
    /**
     * The progress thread compares this field with itself, so only the newest thread keeps
     * looping. volatile makes a reassignment on the main thread visible to an older thread on its
     * next check.
     */
    private volatile Thread progressThread;
    private SpaceItemDecoration guessAlbumDecoration;
    /**
     * Row index of the playing song within the current list view, or -1. Each guess or hot song
     * response resets it, and the handler draws no progress while it is negative.
     */
    private int playPosition = -1;
    /**
     * True when a tap is on a different row or list than the one playing. It lets such a tap
     * bypass the 1000 debounce in setAdapterClick and decides whether animFrame is captured.
     */
    private boolean isNew = true;
    /**
     * Progress view of the playing row, captured while rows are restyled. The handler writes into
     * it; onMusicPrepare(false) zeroes and drops it.
     */
    private CircleProgressView myProgressBar;
    private List<String> downloadName = new ArrayList<>();
    private BindPhoneDialog bindPhoneDialog;
    private SettingRingDialog settingRingDialog;
    private BannerBackgroundView bannerBackgroundView;
    private ImageView ivBanner;
    private MediaPlayer mediaPlayer;
    /**
     * Last pause state the service reported for this page; it picks the current row's icon when
     * setAdapterClick restyles rows.
     */
    private boolean isPause = false;
    /**
     * Copy of the service's current page. It starts as the text "null" rather than null, so the
     * equals call in the handler works before any callback has run.
     */
    private String playingPage = "null";
    private boolean isStart = false;
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;

    /**
     * A Handler built with no arguments is bound to the looper of the thread that constructs the
     * fragment, so handleMessage and its view updates run on that thread and not on the progress
     * thread.
     */
    private Handler myHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only message 1, the progress tick, is handled; it updates the bar only while the
            // player is playing, the page matches, a bar has been captured and a row is selected.
            switch (msg.what) {
                case 1:
                    if (mediaPlayer != null) {
                        if (mediaPlayer.isPlaying()) {
                            if (playingPage.equals(currentListName)) {
                                if (myProgressBar != null) {
                                    if (playPosition < 0) {
                                        return;
                                    }
                                    // The maximum is set again on every tick because the duration
                                    // changes when a new song loads. Example: duration 30000 and
                                    // position 12000 draw the bar 40 % full; both values come from
                                    // the same player, so they share a unit.
                                    myProgressBar.setMax(mediaPlayer.getDuration());
                                    myProgressBar.setProgress(mediaPlayer.getCurrentPosition());
                                }
                            }
                        }
                    }
                    break;
            }
        }
    };
    private MyMusicService musicService;
    /**
     * Values of MyApplication.getTime() for the previous and the latest play tap, used by the
     * debounce in the llGroup branch of setAdapterClick.
     */
    private long lastPlay = 0;
    private long nowPlay = 0;

    /**
     * Creates the shared instance on the first call; every later call returns that same object,
     * even after its view has been destroyed.
     */
    public static MyMusicFragment getFragment() {
        if (instance == null) {
            instance = new MyMusicFragment();
        }
        return instance;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.fragment_my_music, null);
        // AppManager must already hold the service, otherwise the getMediaPlayer call on the next
        // lines throws; mediaPlayer is taken once here and refetched later only when it is null.
        userInfo = AppManager.getAppManager().getUserInfo();
        musicService = AppManager.getAppManager().getMusicService();
        mediaPlayer = musicService.getMediaPlayer();
        // Set to true again on every view creation, because on this reused fragment an earlier
        // onDestroy may have set it false.
        flag = true;
        bannerBackgroundView = (BannerBackgroundView) view.findViewById(R.id.banner_background);
        ivBanner = (ImageView) view.findViewById(R.id.iv_banner);
        // Each URL the background banner reports is loaded by Glide as a bitmap, cached on disk in
        // all forms, and delivered to simpleTarget, which blurs it into ivBanner.
        bannerBackgroundView.setOnItemUrlListener(new BannerBackgroundView.OnItemUrlListener() {
            @Override
            public void getUrl(String url) {
                Glide.with(getContext())
                        .load(url)
                        .asBitmap()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(simpleTarget);
            }
        });

        //启动线程来控制进度条的刷新
        progressThread = new Thread() {
            @Override
            public void run() {
                // Posts a tick every 100 ms until onDestroy clears flag or a re-created view starts
                // its own thread. After that the thread ends after at most one more sleep.
                while (flag && progressThread == this) {
                    myHandler.sendEmptyMessage(1);
                    try {
                        sleep(100);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        // The thread starts before the views and adapters exist; early ticks do nothing because
        // myProgressBar is still null.
        progressThread.start();
        // The reused fragment keeps these lists across view creations. Without the clear
        // getTopView would append to old URLs: three banners loaded twice would give six URLs.
        topViewInfos.clear();
        imgUrls.clear();
        // Adapters are created before initView because initView attaches billboardListAdapter to
        // its list view. The guess and hot adapters are replaced when their data arrives, but
        // resume and the service callbacks may reach them earlier, so they must not be null.
        guessSongAdapter = new PullToRefreshListViewAdapter(getContext());
        hotSongAdapter = new PullToRefreshListViewAdapter(getContext());
        billboardListAdapter = new BillboardListAdapter(getContext());
        initAnim();
        initDialog();
        initView(view);
        // These requests run asynchronously and finish in no fixed order; each success fills only
        // its own view. All of them except getTopView read userInfo.getId(), so userInfo must not
        // be null here.
        getTopView();
        getGuessSongInfo();
        getGuessSongAlbumInfo();
        getHotSongInfo();
        getHotAlbumInfo();
        getBillBoardInfo();
        getMusicArticleDesc();

        return view;
    }

    /**
     * One full turn about the view's centre every 5000, at constant speed because of the linear
     * interpolator; a repeat count of -1 equals Animation.INFINITE.
     */
    private void initAnim() {
        rotate = new RotateAnimation(0f, 360f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        LinearInterpolator lin = new LinearInterpolator();
        rotate.setInterpolator(lin);
        rotate.setDuration(5000);//设置动画持续周期
        rotate.setRepeatCount(-1);//设置重复次数
    }

    /**
     * Only this field dialog is made here; the ring-order response builds its own BindPhoneDialog
     * each time it needs one.
     */
    void initDialog() {
        bindPhoneDialog = new BindPhoneDialog(getContext(), R.style.MyDiaLog);
    }

    /**
     * Registers the service callbacks on each start; each callback forwards its flag to the public
     * method of the same event below.
     */
    @Override
    public void onStart() {
        super.onStart();
        musicService.setMusicStateListener(new MusicStateListener() {
            @Override
            public void OnComplete(boolean isComplete) {
                onMusicComplete(isComplete);
            }

            @Override
            public void OnPause(boolean isPause) {
                onMusicPause(isPause);
            }

            @Override
            public void OnPrepare(boolean isPrepare) {
                onMusicPrepare(isPrepare);
            }
        });
    }

    /**
     * Ignores the event when the service has no page or the page is not this screen's. On
     * completion both adapters get setPlayNum(-2), the same value used everywhere this class moves
     * playback away from a row.
     */
    public void onMusicComplete(boolean isComplete) {
        if (musicService == null) {
            return;
        }
        if (musicService.getCurrentPage() == null) {
            return;
        }
        playingPage = musicService.getCurrentPage();
        if (!playingPage.equals(currentListName)) {
            return;
        }
        if (isComplete) {
            hotSongAdapter.setPlayNum(-2);
            guessSongAdapter.setPlayNum(-2);
        }
    }

    /**
     * Stores the pause state in the field and in MyApplication, then restyles rows only when
     * MyApplication.isFromPlayer is true. setAdapterClick clears that flag on each play tap and
     * restyles the rows itself.
     */
    public void onMusicPause(boolean isPause) {
        if (musicService == null) {
            return;
        }
        if (musicService.getCurrentPage() == null) {
            return;
        }
        playingPage = musicService.getCurrentPage();
        if (!playingPage.equals(currentListName)) {
            return;
        }
        this.isPause = isPause;
        MyApplication.isPause = isPause;
        if (!MyApplication.isFromPlayer) {
            return;
        }
        if (myListView != null && adapter != null) {
            // Both branches give the other rows the ic_player_pause image, black text, zero
            // progress and a hidden background. They differ only in the current row's icon:
            // ic_player_pause while paused, ic_player_play while playing.
            if (isPause) {
                // Laid-out rows, at most rows 0 to 4, are read through getChildAt. Only the row at
                // playPosition gets the highlight and the
                // progress bar the handler draws into.
                for (int i = 0; i < 5 && i < myListView.getChildCount(); i++) {
                    PullToRefreshListViewAdapter.ViewHolder holder = (PullToRefreshListViewAdapter.ViewHolder) myListView.getChildAt(i).getTag();
                    if (i == playPosition) {
                        holder.tvRingName.setTextColor(getResources().getColor(R.color.new_red));
                        holder.btnStart.setImageResource(R.drawable.ic_player_pause);
                        // Capturing the row's bar here is what lets the handler's ticks draw
                        // progress into the playing row.
                        myProgressBar = holder.musicProgress;
                        holder.playBg.setAlpha(0.4f);
                    } else {
                        holder.tvRingName.setTextColor(getResources().getColor(R.color.black));
                        holder.btnStart.setImageResource(R.drawable.ic_player_pause);
                        holder.musicProgress.setProgress(0);
                        holder.playBg.setAlpha(0);
                    }
                }
            } else {
                for (int i = 0; i < 5 && i < myListView.getChildCount(); i++) {
                    PullToRefreshListViewAdapter.ViewHolder holder = (PullToRefreshListViewAdapter.ViewHolder) myListView.getChildAt(i).getTag();
                    if (i == playPosition) {
                        holder.tvRingName.setTextColor(getResources().getColor(R.color.new_red));
                        holder.btnStart.setImageResource(R.drawable.ic_player_play);
                        myProgressBar = holder.musicProgress;
                        holder.playBg.setAlpha(0.4f);
                    } else {
                        holder.tvRingName.setTextColor(getResources().getColor(R.color.black));
                        holder.btnStart.setImageResource(R.drawable.ic_player_pause);
                        holder.musicProgress.setProgress(0);
                        holder.playBg.setAlpha(0);
                    }
                }
            }
            MyApplication.isPause = isPause;
        }
    }

    /**
     * Fetches the service lazily if it is missing. If another page now owns playback, both
     * adapters lose their play marker so this screen shows nothing playing. A failed prepare
     * (false) clears the markers and zeroes and drops myProgressBar, so the handler stops drawing.
     */
    public void onMusicPrepare(boolean isPrepare) {
        if (musicService == null) {
            musicService = AppManager.getAppManager().getMusicService();
            mediaPlayer = musicService.getMediaPlayer();
        }
        if (musicService == null) {
            return;
        }
        if (musicService.getCurrentPage() == null) {
            return;
        }
        playingPage = musicService.getCurrentPage();
        if (!playingPage.equals(currentListName)) {
            // Both adapters exist from onCreateView on, so this path calls them without the null
            // check used further down.
            hotSongAdapter.setPlayNum(-2);
            guessSongAdapter.setPlayNum(-2);
            return;
        }
        if (!isPrepare) {
            if (guessSongAdapter == null || hotSongAdapter == null) {
                return;
            }
            guessSongAdapter.setPlayNum(-2);
            hotSongAdapter.setPlayNum(-2);
            if (myProgressBar != null) {
                myProgressBar.setProgress(0);
                myProgressBar = null;
            }
        }
    }

    /**
     * Called by other code, not by the fragment lifecycle. It logs an analytics event and, when
     * MyApplication.phoneOperateType is not "-1", stores it under "operateType" in the "loginInfo"
     * preferences and hands both adapters their current lists again.
     */
    public void resume() {
        MobclickAgent.onEvent(getContext(), "20001");
        if (!(MyApplication.phoneOperateType.equals("-1"))) {
            // getContext() must be non-null here, so the fragment must be attached when resume is
            // called.
            sp = getContext().getSharedPreferences("loginInfo", Context.MODE_PRIVATE);
            editor = sp.edit();
            editor.putString("operateType", MyApplication.phoneOperateType);
            // commit writes synchronously and returns whether it succeeded, unlike apply, which
            // writes in the background.
            editor.commit();
            guessSongAdapter.setData(guessSongInfos);
            hotSongAdapter.setData(hotSongInfos);
        }
        // When another page has taken over playback, the playing row, the expanded row and the
        // play markers of this screen are all reset. It returns early while adapter is null, that
        // is before any song was tapped here.
        if (musicService != null && musicService.getCurrentPage() != null && !musicService.getCurrentPage().equals(currentListName)) {
            if (adapter == null) {
                return;
            }
            playPosition = -1;
            currentIndex = -1;
            hotSongAdapter.clicked(-1);
            guessSongAdapter.clicked(-1);
            guessSongAdapter.setPlayNum(-2);
            hotSongAdapter.setPlayNum(-2);
        }
    }

    /**
     * Binds the views and their click handlers; every handler first logs its own MobclickAgent
     * event and then opens a screen or re-requests data.
     */
    private void initView(View view) {
        moreArticle = (TextView) view.findViewById(R.id.more_article);
        moreArticle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(getContext(), "60001");
                startActivity(new Intent(getContext(), MusicPubActivity.class));
            }
        });
        guessSongListView = (MyListView) view.findViewById(R.id.my_music_guess_song);
        hotSongListView = (MyListView) view.findViewById(R.id.my_music_hot_song);
        topView = (BannerView) view.findViewById(R.id.my_music_top);
        guessSongChange = (LinearLayout) view.findViewById(R.id.guess_song_change);
        guessSongChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(getContext(), "20003");
                // Requests the guessed songs again; the response replaces the adapter, resets
                // playPosition and rebinds the list view.
                getGuessSongInfo();
            }
        });
        guessAlbumChange = (LinearLayout) view.findViewById(R.id.guess_album_change);
        guessAlbumChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(getContext(), "20004");
                getGuessSongAlbumInfo();
            }
        });
        songMore = (LinearLayout) view.findViewById(R.id.new_hot_song_more);
        songMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(getContext(), "20006");
                getContext().startActivity(new Intent(getContext(), NewHotSongActivity.class));
            }
        });
        albumMore = (LinearLayout) view.findViewById(R.id.new_hot_album_more);
        albumMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(getContext(), "20007");
                getContext().startActivity(new Intent(getContext(), NewHotAlbumActivity.class));
            }
        });
        billboardListView = (MyListView) view.findViewById(R.id.my_music_billboard);
        billboardListView.setAdapter(billboardListAdapter);
        billboardListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MobclickAgent.onEvent(getContext(), "20008");
                Intent intent = new Intent(getContext(), BillboradActivity.class);
                // position indexes billboardInfos, which each billboard response replaces together
                // with the adapter's data, so rows and entries stay in the same order.
                intent.putExtra("albumId", billboardInfos.get(position).getAlbumId());
                startActivity(intent);
            }
        });
        topView.setOnBannerItemClickListener(new BannerView.OnBannerItemClickListener() {
            @Override
            public void onClick(int position) {
                MobclickAgent.onEvent(getContext(), "20002");
                // Banner position i maps to topViewInfos.get(i), since imgUrls was built from that
                // list in order.
                TopViewInfo topViewInfo = topViewInfos.get(position);
                // Type "1" opens album detail with contentId, type "3" opens WebActivity with the
                // external link and name, and any other type opens article detail with contentId
                // passed as newsId.
                if (topViewInfo.getType().equals("1")) {
                    Intent intent = new Intent(getContext(), AlbumDetailActivity.class);
                    intent.putExtra("albumId", topViewInfo.getContentId());
                    startActivity(intent);
                } else if (topViewInfo.getType().equals("3")) {
                    Intent intent = new Intent(getContext(), WebActivity.class);
                    intent.putExtra("web site", topViewInfo.getExternalLink());
                    intent.putExtra("web name", topViewInfo.getName());
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getContext(), MusicArticleDetaiActivity.class);
                    intent.putExtra("newsId", topViewInfo.getContentId());
                    startActivity(intent);
                }
            }
        });
        guessAlbumRecycler = (RecyclerView) view.findViewById(R.id.guess_album_recycler);
        hotAlbumRecycler = (RecyclerView) view.findViewById(R.id.music_hot_album_recycler);
    }

    /**
     * Only timestamp and appKey are in the map when Md5Util.sign runs; sign and channelCode are
     * added afterwards, so they are not part of the signed input. The other requests in this class
     * follow the same order with their own extra fields.
     */
    private void getTopView() {
        Map<String, String> stringMap = new HashMap<>();
        stringMap.put("timestamp", MyApplication.getTime() + "");
        stringMap.put("appKey", Comment.appkey);
        String sign = Md5Util.sign(stringMap, Comment.secret);
        stringMap.put("sign", sign);
        stringMap.put("channelCode", "100023");
        String url = URLUtils.getTopView();
        RequestParams params = new RequestParams(stringMap);
        // The timeout is set on the shared client, so it also applies to later requests that do
        // not set their own.
        httpUtils.setTimeOut(10000);
        httpUtils.post(getContext(), url, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Gson gson = new Gson();
                TopViewResultInfo topViewResultInfo = gson.fromJson(responseString, TopViewResultInfo.class);
                // Codes are compared as strings. A non-200 code, a failed request (onFailure is
                // empty) or empty data leaves the banner unchanged.
                if (topViewResultInfo.getCode().equals("200")) {
                    topViewInfos = topViewResultInfo.getData();
                    if (topViewInfos == null || topViewInfos.size() <= 0) {
                        return;
                    }
                    for (int i = 0; i < topViewInfos.size(); i++) {
                        imgUrls.add(topViewInfos.get(i).getPicture());
                    }
                    topView.setData(imgUrls);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

            }
        });
    }

    /**
     * Asks for page 1 with five guessed songs; userId, pageSize and pageNum are added after
     * signing.
     */
    private void getGuessSongInfo() {
        Map<String, String> stringMap = new HashMap<>();
        stringMap.put("timestamp", MyApplication.getTime() + "");
        stringMap.put("appKey", Comment.appkey);
        String sign = Md5Util.sign(stringMap, Comment.secret);
        stringMap.put("sign", sign);
        stringMap.put("userId", userInfo.getId());
        stringMap.put("pageSize", "5");
        stringMap.put("pageNum", "1");
        String url = URLUtils.getGuessSongList();
        RequestParams params = new RequestParams(stringMap);
        httpUtils.setTimeOut(10000);
        httpUtils.post(getContext(), url, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // Reset on every successful HTTP response, even when the code is not 200 and the
                // list stays, so progress drawing stops until the next tap.
                playPosition = -1;
                Gson gson = new Gson();
                GetRingResultInfo getRingResultInfo = gson.fromJson(responseString, GetRingResultInfo.class);
                if (getRingResultInfo.getCode().equals("200")) {
                    showGuessSongInfo(getRingResultInfo.getData());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

            }
        });
    }

    /**
     * Each response gets a new adapter, so a stored adapter reference to the old one no longer
     * equals guessSongAdapter and the next tap counts as new. The listener captures this
     * response's list and copies it into ringInfoList on every tap.
     */
    private void showGuessSongInfo(final List<RingInfo> list) {

        guessSongInfos = list;
        guessSongAdapter = new PullToRefreshListViewAdapter(getContext());
        guessSongAdapter.setData(list);
        guessSongListView.setAdapter(guessSongAdapter);
        guessSongAdapter.setListBtnClickListener(new ListBtnClickListener() {
            @Override
            public void onButtonClicked(View v, int position) {
                // isNew is false only when the tap hits the row already playing in this same list.
                // Example: row 2 of the guess list is playing; tapping row 2 again gives false,
                // while row 3 or any hot-list row gives true.
                if (adapter != null) {
                    if (adapter == guessSongAdapter) {
                        if (position == playPosition) {
                            isNew = false;
                        } else {
                            isNew = true;
                        }
                    } else {
                        isNew = true;
                    }
                } else {
                    isNew = true;
                }
                myListView = guessSongListView;
                adapter = guessSongAdapter;
                currentListName = "myMusic";
                // setData must run before setAdapterClick, which indexes ringInfoList with
                // position.
                setData(list);
                setAdapterClick(v, position);
            }
        });
    }

    /**
     * Asks for page 1 with six guessed albums, rendered by showGuessAlbumInfo in a three-column
     * grid.
     */
    private void getGuessSongAlbumInfo() {
        Map<String, String> stringMap = new HashMap<>();
        stringMap.put("timestamp", MyApplication.getTime() + "");
        stringMap.put("appKey", Comment.appkey);
        String sign = Md5Util.sign(stringMap, Comment.secret);
        stringMap.put("sign", sign);
        stringMap.put("userId", userInfo.getId());
        stringMap.put("pageSize", "6");
        stringMap.put("pageNum", "1");
        String url = URLUtils.getGuessAlbumList();
        RequestParams params = new RequestParams(stringMap);
        httpUtils.setTimeOut(10000);
        httpUtils.post(getContext(), url, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Gson gson = new Gson();
                GetAlbumResultInfo getAlbumResultInfo = gson.fromJson(responseString, GetAlbumResultInfo.class);
                if (getAlbumResultInfo.getCode().equals("200")) {
                    showGuessAlbumInfo(getAlbumResultInfo.getData());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

            }
        });
    }

    /**
     * The grid never scrolls vertically on its own. The previous decoration is removed before a
     * new one is added, so repeated change taps do not stack spacing; without it a third response
     * would carry three decorations.
     */
    private void showGuessAlbumInfo(final List<AlbumInfo> albumInfos) {
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        if (guessAlbumDecoration != null) {
            guessAlbumRecycler.removeItemDecoration(guessAlbumDecoration);
        }
        guessAlbumDecoration = new SpaceItemDecoration(getContext(), 2);
        guessAlbumRecycler.addItemDecoration(guessAlbumDecoration);
        guessAlbumRecycler.setLayoutManager(layoutManager);
        recycleAlbumAdapter = new RecycleAlbumAdapter(albumInfos, getContext());
        guessAlbumRecycler.setAdapter(recycleAlbumAdapter);
        recycleAlbumAdapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                Intent intent = new Intent(getContext(), AlbumDetailActivity.class);
                // The click listener captures this response's albumInfos, so position indexes the
                // same list the adapter shows.
                intent.putExtra("albumId", albumInfos.get(position).getAlbumId());
                startActivity(intent);
            }
        });
    }

    /**
     * Same request shape as the guessed songs, with newOrHot "1" added after signing.
     */
    private void getHotSongInfo() {
        Map<String, String> stringMap = new HashMap<>();
        stringMap.put("timestamp", MyApplication.getTime() + "");
        stringMap.put("appKey", Comment.appkey);
        String sign = Md5Util.sign(stringMap, Comment.secret);
        stringMap.put("sign", sign);
        stringMap.put("userId", userInfo.getId());
        stringMap.put("pageSize", "5");
        stringMap.put("pageNum", "1");
        stringMap.put("newOrHot", "1");
        String url = URLUtils.getHotSongList();
        RequestParams params = new RequestParams(stringMap);
        httpUtils.setTimeOut(10000);
        httpUtils.post(getContext(), url, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                playPosition = -1;
                Gson gson = new Gson();
                GetRingResultInfo getRingResultInfo = gson.fromJson(responseString, GetRingResultInfo.class);
                if (getRingResultInfo.getCode().equals("200")) {
                    showHotSongInfo(getRingResultInfo.getData());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

            }
        });
    }

    /**
     * Mirrors showGuessSongInfo for the hot list: a new adapter per response, and the captured
     * list is copied into ringInfoList on each tap before dispatch.
     */
    private void showHotSongInfo(final List<RingInfo> list) {
        hotSongInfos = list;
        hotSongAdapter = new PullToRefreshListViewAdapter(getContext());
        hotSongAdapter.setData(list);
        hotSongListView.setAdapter(hotSongAdapter);
        hotSongAdapter.setListBtnClickListener(new ListBtnClickListener() {
            @Override
            public void onButtonClicked(View view, int index) {
                if (adapter != null) {
                    if (adapter == hotSongAdapter) {
                        if (index == playPosition) {
                            isNew = false;
                        } else {
                            isNew = true;
                        }
                    } else {
                        isNew = true;
                    }
                } else {
                    isNew = true;
                }
                myListView = hotSongListView;
                adapter = hotSongAdapter;
                currentListName = "myMusic";
                setData(list);
                setAdapterClick(view, index);
            }
        });
    }

    /**
     * Dispatches on the id of the tapped child view; num is the row position in ringInfoList, so
     * setData must already hold the tapped list. Each action records a behavior entry with its own
     * numeric code through AppManager.behaviorRecord.
     */
    public void setAdapterClick(View v, final int num) {
        switch (v.getId()) {
            case R.id.music_download_linear:
                final RingInfo ringInfo = ringInfoList.get(num);
                final DownloadDialog downloadDialog = new DownloadDialog(getContext(), R.style.MyDiaLog);
                downloadDialog.show();
                // The dialog is shown first, then given the download URL, the ring name and 1 as
                // the third argument.
                downloadDialog.setUrl(ringInfo.getRingingDownloadUrl(), ringInfo.getRingName(), 1);
                AppManager.behaviorRecord(ringInfoList.get(num).getId(), 1013, httpUtils, getContext());
                break;
            case R.id.music_share_linear:
                AppManager.behaviorRecord(ringInfoList.get(num).getId(), 1015, httpUtils, getContext());
                UMImage image = new UMImage(getContext(), R.mipmap.share_img);
                UMWeb web = new UMWeb("http://share.example:1020/cmweb/single.html?id=" + ringInfoList.get(num).getId() + "&type=1");
                web.setTitle(ringInfoList.get(num).getRingName());//标题
                web.setThumb(image);  //缩略图
                web.setDescription("#懒人铃声#");//描述
                // shareType and shareId are kept in fields because shareListener only learns of
                // the outcome later and reports these two values.
                shareType = 2;
                shareId = ringInfoList.get(num).getId();
                // The host context must be a MainActivity; the cast throws for any other host.
                new ShareAction((MainActivity) getContext()).withMedia(web)
                        .setDisplayList(SHARE_MEDIA.SINA, SHARE_MEDIA.QZONE, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE).setCallback(shareListener).open();
                break;
            case R.id.music_like_linear:
                final RingInfo ring = ringInfoList.get(num);
                Map<String, String> stringMap = new HashMap<>();
                stringMap.put("timestamp", MyApplication.getTime() + "");
                stringMap.put("appKey", Comment.appkey);
                String sign = Md5Util.sign(stringMap, Comment.secret);
                stringMap.put("sign", sign);
                stringMap.put("userId", userInfo.getId());
                stringMap.put("typeId", ringInfoList.get(num).getId());

                String url = URLUtils.getLike();
                RequestParams params = new RequestParams(stringMap);
                // type is added to the RequestParams after signing as an Integer, so it is not
                // part of the signed map.
                params.put("type", Integer.valueOf("2"));
                httpUtils.post(getContext(), url, params, new TextHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        Gson gson = new Gson();
                        ClickCommentResultInfo like = gson.fromJson(responseString, ClickCommentResultInfo.class);
                        if (like.getCode().equals("200")) {
                            AppManager.behaviorRecord(ringInfoList.get(num).getId(), 1014, httpUtils, getContext());
                            // On code 200 the like state flips and the count moves by one: isLike
                            // 0 with likeNum 7 becomes 1 with 8, and a second like returns it to 0
                            // with 7. The changed list is then handed back to the current adapter.
                            if (ringInfoList.get(num).getIsLike() == 0) {
                                ringInfoList.get(num).setIsLike(1);
                                ringInfoList.get(num).setLikeNum(ringInfoList.get(num).getLikeNum() + 1);
                            } else {
                                ringInfoList.get(num).setLikeNum(ringInfoList.get(num).getLikeNum() - 1);
                                ringInfoList.get(num).setIsLike(0);
                            }
                            adapter.setData(ringInfoList);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                    }
                });
                break;
            case R.id.music_comment_linear:
                AppManager.behaviorRecord(ringInfoList.get(num).getId(), 1016, httpUtils, getContext());
                String composeId = ringInfoList.get(num).getId();
                Intent intent = new Intent(getContext(), CommentActivity.class);
                // The whole RingInfo is passed as an extra together with its id as composeId.
                intent.putExtra("ring_info", ringInfoList.get(num));
                intent.putExtra("composeId", composeId);
                startActivity(intent);
                break;
            case R.id.llGroup:

                // Without a service the play branch falls back to MainActivity's service, again
                // assuming the host is a MainActivity.
                if (musicService == null) {
                    musicService = ((MainActivity) getContext()).getMyMusicService();
                }
                // Without a current adapter the tap only records and reports the play and starts
                // nothing; through the song-list listeners adapter is always set before this
                // point.
                if (adapter == null) {
                    AppManager.behaviorRecord(ringInfoList.get(num).getId(), 1012, httpUtils, getContext());
                    AppManager.setPlay(ringInfoList.get(num).getId(), httpUtils, getContext(), 0, null);
                    break;
                }
                if (mediaPlayer == null) {
                    mediaPlayer = musicService.getMediaPlayer();
                }
                // A play tap whose getTime value is less than 1000 above the previous one is
                // ignored unless it is new. Example: lastPlay 5000 and nowPlay 5600 on the same
                // row gives 600, so the method returns.
                lastPlay = nowPlay;
                nowPlay = MyApplication.getTime();
                if (nowPlay - lastPlay < 1000) {
                    if (!isNew) {
                        return;
                    }
                }
                // Every accepted tap starts the song again through the service, including a
                // repeated tap on the same row after the debounce window.
                playPosition = num;
                musicService.setCurrentPage("myMusic");
                musicService.start(ringInfoList.get(num));
                if (ringInfoList.get(num).getRingingId() == null || ringInfoList.get(num).getRingingId().length() == 0) {
                    Log.e("ring id", "null");
                } else {
                    Log.e("ring id", ringInfoList.get(num).getRingingId());
                }
                MyApplication.isFromPlayer = false;
                // Only one list may show a playing row, so the other list's adapter loses its play
                // marker before the tapped one marks num.
                if (adapter == guessSongAdapter) {
                    hotSongAdapter.setPlayNum(-2);
                } else {
                    guessSongAdapter.setPlayNum(-2);
                }
                adapter.setPlaying(num);
                // The two loops differ only in the play/pause icon of the current row and in
                // capturing animFrame. They walk the laid-out rows of the current list view, at
                // most rows 0 to 4.
                if (isPause) {
                    for (int i = 0; i < 5 && i < myListView.getChildCount(); i++) {
                        PullToRefreshListViewAdapter.ViewHolder holder = (PullToRefreshListViewAdapter.ViewHolder) myListView.getChildAt(i).getTag();
                        if (i == playPosition) {
                            holder.tvRingName.setTextColor(getResources().getColor(R.color.new_red));
                            holder.btnStart.setImageResource(R.drawable.ic_player_pause);
                            myProgressBar = holder.musicProgress;
                            holder.playBg.setAlpha(0.4f);
                        } else {
                            holder.tvRingName.setTextColor(getResources().getColor(R.color.black));
                            holder.btnStart.setImageResource(R.drawable.ic_player_pause);
                            holder.musicProgress.setProgress(0);
                            holder.playBg.setAlpha(0);
                        }
                    }
                } else {
                    for (int i = 0; i < 5 && i < myListView.getChildCount(); i++) {
                        PullToRefreshListViewAdapter.ViewHolder holder = (PullToRefreshListViewAdapter.ViewHolder) myListView.getChildAt(i).getTag();
                        if (i == playPosition) {
                            holder.tvRingName.setTextColor(getResources().getColor(R.color.new_red));
                            holder.btnStart.setImageResource(R.drawable.ic_player_play);
                            myProgressBar = holder.musicProgress;
                            if (isNew) {
                                animFrame = holder.animationFrame;
                            }
                            holder.playBg.setAlpha(0.4f);
                        } else {
                            holder.tvRingName.setTextColor(getResources().getColor(R.color.black));
                            holder.btnStart.setImageResource(R.drawable.ic_player_pause);
                            holder.musicProgress.setProgress(0);
                            holder.playBg.setAlpha(0);
                        }
                    }
                }
                MyApplication.isPause = isPause;


                // If the tapped row's child panel is already visible, the method returns here,
                // before the index bookkeeping and before the play is recorded and reported.
                View view1 = myListView.getChildAt(num);
                PullToRefreshListViewAdapter.ViewHolder holderChild = (PullToRefreshListViewAdapter.ViewHolder) view1.getTag();
                if (holderChild.llChild.getVisibility() == View.VISIBLE) {
                    return;
                }
                if (musicService == null) {
                    musicService = ((MainActivity) getContext()).getMyMusicService();
                }
                if (mediaPlayer == null) {
                    mediaPlayer = musicService.getMediaPlayer();
                }
                String activityName = musicService.getCurrentPage();
                // A second tap on the registered row while this page still owns playback collapses
                // both lists and clears currentIndex; any other tap registers the index, list and
                // page with the service and marks the row only in the tapped adapter.
                if ((currentIndex == num) && activityName.equals(currentListName)) {//再次点击同一项的时候
                    if ((currentIndex == num) && activityName.equals(currentListName)) {
                        guessSongAdapter.clicked(-1);
                        guessSongAdapter.notifyDataSetChanged();
                        hotSongAdapter.clicked(-1);
                        hotSongAdapter.notifyDataSetChanged();
                        currentIndex = -1;
                    }
                } else {
                    musicService.setCurrentMusicIndex(num);
                    musicService.setCurrentMusicList(ringInfoList);
                    musicService.setCurrentPage(currentListName);
                    currentIndex = num;
                    if (adapter == guessSongAdapter) {
                        hotSongAdapter.clicked(-1);
                        hotSongAdapter.notifyDataSetChanged();
                        guessSongAdapter.clicked(num);
                        guessSongAdapter.notifyDataSetChanged();
                    } else if (adapter == hotSongAdapter) {
                        hotSongAdapter.clicked(num);
                        hotSongAdapter.notifyDataSetChanged();
                        guessSongAdapter.clicked(-1);
                        guessSongAdapter.notifyDataSetChanged();
                    }


                }
                // Both outcomes, collapse and new selection, record the play and report it through
                // AppManager.setPlay.
                AppManager.behaviorRecord(ringInfoList.get(num).getId(), 1012, httpUtils, getContext());
                AppManager.setPlay(ringInfoList.get(num).getId(), httpUtils, getContext(), 0, null);

                break;
            case R.id.setting_linear:
                final RingInfo ri = ringInfoList.get(num);
                // The cached file path is built from the ring name, for example ringCachePath, a
                // separator and "Rain.mp3" for a ring named Rain, and handed to the settings
                // dialog with the ring.
                String path = Constants.ringCachePath + File.separator + ri.getRingName() + ".mp3";
                ringInfoList.get(num).getRingingId();
                settingRingDialog = new SettingRingDialog(getContext(), R.style.MyDiaLog);
                settingRingDialog.setRingInfo(ri);
                settingRingDialog.setPath(path);
                settingRingDialog.show();
                break;
            case R.id.setting_ring_linear:

                // Songs without a ringingId cannot be ordered, so the branch returns before
                // sending anything.
                if (ringInfoList.get(num).getRingingId() == null || ringInfoList.get(num).getRingingId().length() == 0) {
                    return;
                }
                Map<String, String> stringMap1 = new HashMap<>();
                stringMap1.put("timestamp", MyApplication.getTime() + "");
                stringMap1.put("appKey", Comment.appkey);
                String sign1 = Md5Util.sign(stringMap1, Comment.secret);
                stringMap1.put("sign", sign1);
                stringMap1.put("userId", userInfo.getId());
                stringMap1.put("ringId", ringInfoList.get(num).getRingingId());

                String url1 = URLUtils.getSetRing();
                RequestParams params1 = new RequestParams(stringMap1);
                httpUtils.setTimeOut(10000);
                httpUtils.post(getContext(), url1, params1, new TextHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        Log.e("order", responseString);
                        Gson gson = new Gson();
                        GetVipInfo result = gson.fromJson(responseString, GetVipInfo.class);
                        // The behavior entry is recorded on any successful HTTP response, before
                        // the result code is checked.
                        AppManager.behaviorRecord(ringInfoList.get(num).getId(), 1020, httpUtils, getContext());
                        if (result.getCode().equals("203")) {    //你非会员
                            new OrderRingDialog(getContext(), R.style.MyDiaLog).show();
                        } else if (result.getCode().equals("202")) {    //未绑定
                            // For code 202 a visitor account, with isVisitor "1", gets the login
                            // dialog; any other account gets a new bind-phone dialog.
                            if (userInfo.getIsVisitor() != null && userInfo.getIsVisitor().equals("1")) {
                                new LoginUserDialog(getContext()).show();
                            } else {
                                new BindPhoneDialog(getContext(), R.style.MyDiaLog).show();
                            }
                        } else if (result.getCode().equals("201")) {    //设置失败
                            Toast.makeText(getContext(), "彩铃设置失败", Toast.LENGTH_SHORT).show();
                        } else if (result.getCode().equals("200")) {    //成功
                            Toast.makeText(getContext(), "彩铃设置成功", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        Toast.makeText(getContext(), "彩铃订购失败", Toast.LENGTH_SHORT).show();
                    }
                });
                // The ring count is added right after the request is sent, without waiting for its
                // response or result code.
                AppManager.addRingNum(ringInfoList.get(num), httpUtils, getContext());
                break;
            default:
                break;
        }
    }

    /**
     * Asks for page 1 with six hot albums, newOrHot "1", shown by showHotAlbumInfo.
     */
    private void getHotAlbumInfo() {
        Map<String, String> stringMap = new HashMap<>();
        stringMap.put("timestamp", MyApplication.getTime() + "");
        stringMap.put("appKey", Comment.appkey);
        String sign = Md5Util.sign(stringMap, Comment.secret);
        stringMap.put("sign", sign);
        stringMap.put("userId", userInfo.getId());
        stringMap.put("pageSize", "6");
        stringMap.put("pageNum", "1");
        stringMap.put("newOrHot", "1");
        String url = URLUtils.getHotAlbumList();
        RequestParams params = new RequestParams(stringMap);
        httpUtils.setTimeOut(10000);
        httpUtils.post(getContext(), url, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Gson gson = new Gson();
                GetAlbumResultInfo getAlbumResultInfo = gson.fromJson(responseString, GetAlbumResultInfo.class);
                if (getAlbumResultInfo.getCode().equals("200")) {
                    showHotAlbumInfo(getAlbumResultInfo.getData());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

            }
        });
    }

    /**
     * Lays out hot albums in a three-column grid that does not scroll on its own; clicks open
     * album detail for the captured list entry.
     */
    public void showHotAlbumInfo(final List<AlbumInfo> albumInfos) {
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        hotAlbumRecycler.addItemDecoration(new SpaceItemDecoration(getContext(), 2));
        hotAlbumRecycler.setLayoutManager(layoutManager);
        hotAlbumAdapter = new RecycleAlbumAdapter(albumInfos, getContext());
        hotAlbumRecycler.setAdapter(hotAlbumAdapter);
        hotAlbumAdapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                Intent intent = new Intent(getContext(), AlbumDetailActivity.class);
                intent.putExtra("albumId", albumInfos.get(position).getAlbumId());
                startActivity(intent);
            }
        });
    }

    /**
     * Asks for page 1 with fifteen billboard entries; on code 200 both billboardInfos and the
     * adapter get the new list, keeping rows and click targets aligned.
     */
    public void getBillBoardInfo() {
        Map<String, String> stringMap = new HashMap<>();
        stringMap.put("timestamp", MyApplication.getTime() + "");
        stringMap.put("appKey", Comment.appkey);
        String sign = Md5Util.sign(stringMap, Comment.secret);
        stringMap.put("sign", sign);
        stringMap.put("userId", userInfo.getId());
        stringMap.put("pageSize", "15");
        stringMap.put("pageNum", "1");
        stringMap.put("newOrHot", "1");
        String url = URLUtils.getBillBoardList();
        RequestParams params = new RequestParams(stringMap);
        httpUtils.setTimeOut(10000);
        httpUtils.post(getContext(), url, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Gson gson = new Gson();
                BillboardResultInfo billboardResultInfo = gson.fromJson(responseString, BillboardResultInfo.class);
                if (billboardResultInfo.getCode().equals("200")) {
                    billboardInfos = billboardResultInfo.getData();
                    billboardListAdapter.setData(billboardInfos);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

            }
        });
    }

    /**
     * Asks for six articles, with no pageNum. An empty response body is skipped before parsing,
     * and non-200 codes leave the background banner unchanged.
     */
    public void getMusicArticleDesc() {
        Map<String, String> stringMap = new HashMap<>();
        stringMap.put("timestamp", MyApplication.getTime() + "");
        stringMap.put("appKey", Comment.appkey);
        String sign = Md5Util.sign(stringMap, Comment.secret);
        stringMap.put("sign", sign);
        stringMap.put("userId", userInfo.getId());
        stringMap.put("pageSize", "6");

        String url = URLUtils.getRotation();
        RequestParams params = new RequestParams(stringMap);
        httpUtils.setTimeOut(10000);
        httpUtils.post(getContext(), url, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                if (!TextUtils.isEmpty(responseString)) {
                    Gson gson = new Gson();
                    MusicPubResultInfo musicPubResultInfo = gson.fromJson(responseString, MusicPubResultInfo.class);
                    if (musicPubResultInfo.getCode().equals("200")) {
                        final List<MusicArticleInfo> musicArticleInfos = musicPubResultInfo.getData();
                        List<String> previews = new ArrayList<String>();
                        List<String> titles = new ArrayList<String>();
                        final List<MusicArticleInfo> shownArticles = new ArrayList<MusicArticleInfo>();
                        // Articles without a preview are dropped, and shownArticles keeps the same
                        // order as previews and titles. Example: A with a preview, B without, C
                        // with one gives previews A, C, so banner position 1 opens C.
                        for (MusicArticleInfo musicArticleInfo : musicArticleInfos) {
                            if (musicArticleInfo.getPreview() != null) {
                                previews.add(musicArticleInfo.getPreview());
                                shownArticles.add(musicArticleInfo);
                                titles.add(musicArticleInfo.getTitle());
                            }
                        }
                        bannerBackgroundView.setData(previews,titles);
                        bannerBackgroundView.setOnBannerItemClickListener(new BannerView.OnBannerItemClickListener() {
                            @Override
                            public void onClick(int position) {
                                // An article without a newsId ignores the click.
                                if (shownArticles.get(position).getNewsId() != null) {
                                    Intent intent = new Intent(getContext(), MusicArticleDetaiActivity.class);
                                    intent.putExtra("newsId", shownArticles.get(position).getNewsId());
                                    startActivity(intent);
                                }
                            }
                        });
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

            }
        });
    }

    /**
     * A null or empty list leaves the previous songs in place, so taps keep indexing the old list.
     * Otherwise the same list object is refilled rather than replaced.
     */
    public void setData(List<RingInfo> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        ringInfoList.clear();
        ringInfoList.addAll(list);
    }

    /**
     * Reports a completed share to the server with the type and id saved by the last share tap,
     * signed over timestamp and appKey only; the reply is ignored. Errors only show a toast with
     * the throwable's message.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {

        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(getContext(), "成功了", Toast.LENGTH_LONG).show();
            Map<String, String> stringMap = new HashMap<>();
            stringMap.put("timestamp", MyApplication.getTime() + "");
            stringMap.put("appKey", Comment.appkey);
            String sign = Md5Util.sign(stringMap, Comment.secret);
            stringMap.put("sign", sign);
            stringMap.put("type", shareType + "");
            stringMap.put("id", shareId);
            stringMap.put("userId", userInfo.getId());
            String url = URLUtils.getShare();
            RequestParams params = new RequestParams(stringMap);
            httpUtils.post(getContext(), url, params, new TextHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                }
            });
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(getContext(), "失败" + t.getMessage(), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {

        }
    };
    /**
     * Reloads the user and then only the two song lists; banner, albums, billboard and articles
     * keep their data.
     */
    public void refreshData() {
        userInfo = AppManager.getAppManager().getUserInfo();
        getGuessSongInfo();
        getHotSongInfo();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // With flag false the progress loop stops after its current sleep of at most 100.
        flag = false;
    }

    /**
     * Blurs each loaded banner bitmap through ImageUtil.toBlur with 30 and shows it centre-cropped
     * in ivBanner.
     */
    SimpleTarget<Bitmap> simpleTarget = new SimpleTarget<Bitmap>() {
        @Override
        public void onResourceReady(Bitmap bitmap, GlideAnimation anim) {
            Bitmap bp = ImageUtil.toBlur(bitmap, 30);
            ivBanner.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ivBanner.setImageBitmap(bp);
        }
    };

}
