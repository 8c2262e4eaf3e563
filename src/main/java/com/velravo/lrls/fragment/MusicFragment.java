/*
 * Shows a daily recommended article and its ring in a list header, with a paged list of music
 * articles below it, both loaded through signed POST requests. Playback runs through the shared
 * music service and its MediaPlayer. playPosition records whether the header ring (-1) or a list
 * row is playing, and a background thread posts a message every 500 ms so the handler can draw
 * progress on the matching view. Row button taps come from the adapter into setAdapterClick, and
 * header taps come into onClick. Likes, shares, downloads and ring settings post to the server and
 * update local model fields when the reply code is "200". Downloads are kept from starting twice
 * by file name, and each URL is mapped to its ring id so the completion listener can report the
 * right ring.
 */
package com.velravo.lrls.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.velravo.lrls.MyApplication;
import com.velravo.lrls.R;
import com.velravo.lrls.activity.CommentActivity;
import com.velravo.lrls.activity.MainActivity;
import com.velravo.lrls.activity.MoreArticleActivity;
import com.velravo.lrls.activity.MusicArticleDetaiActivity;
import com.velravo.lrls.activity.SettingRingActivity;
import com.velravo.lrls.adapter.MusicPubListAdapter;
import com.velravo.lrls.adapter.NewCommentAdapter;
import com.velravo.lrls.dialog.BindPhoneDialog;
import com.velravo.lrls.dialog.OrderRingDialog;
import com.velravo.lrls.interfaces.ListBtnClickListener;
import com.velravo.lrls.interfaces.MusicStateListener;
import com.velravo.lrls.interfaces.OnDownloadStatusListener;
import com.velravo.lrls.model.ClickCommentResultInfo;
import com.velravo.lrls.model.CommentInfo;
import com.velravo.lrls.model.CommentResultInfo;
import com.velravo.lrls.model.GetVipInfo;
import com.velravo.lrls.model.MusicArticleInfo;
import com.velravo.lrls.model.MusicArticleResultInfo;
import com.velravo.lrls.model.MusicPubResultInfo;
import com.velravo.lrls.model.RingInfo;
import com.velravo.lrls.model.UserInfo;
import com.velravo.lrls.service.MyMusicService;
import com.velravo.lrls.util.AppManager;
import com.velravo.lrls.util.Comment;
import com.velravo.lrls.util.Constants;
import com.velravo.lrls.util.DownloadUtil;
import com.velravo.lrls.util.FileUtil;
import com.velravo.lrls.util.HttpUtils;
import com.velravo.lrls.util.Md5Util;
import com.velravo.lrls.util.URLUtils;
import com.velravo.lrls.util.ViewUtils;
import com.velravo.lrls.view.CircleImageView;
import com.velravo.lrls.view.CircleProgressView;
import com.velravo.lrls.view.MyListView;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.wlf.filedownloader.DownloadFileInfo;
import org.wlf.filedownloader.FileDownloader;
import org.wlf.filedownloader.listener.OnDetectBigUrlFileListener;
import org.wlf.filedownloader.listener.OnFileDownloadStatusListener;

/**
 * Handles clicks on the header tiles and the header buttons itself. getMusicFragment hands out one
 * shared instance, and the service callbacks check that instance with isAdded.
 */
public class MusicFragment extends Fragment implements View.OnClickListener {

    /**
     * Created on the first getMusicFragment call and returned by every later call.
     */
    private static MusicFragment instance;
    private ImageView gifImageView;
    private TextView textView, moreText, musicLikeNum, musicCommentsNum, musicShareNum, musicDownloadNum, ringName;
    private LinearLayout shareLinear, settingLinear, downloadLinear, musicLikeLinear, musicCommentLinear,
            musicDownLinear, musicSettingLinear, settingRingLinear, musicShareLinear;
    private ImageView showComment, musicLikeImg, dailyLikeImg, tvPlayNum;
    private CircleImageView musicIcon;
    private FrameLayout animFrame;
    /**
     * Header category tiles. Each one opens MoreArticleActivity with its own fixed type id from
     * onClick.
     */
    FrameLayout listenerMine, liuxingLine, liuxingMusic, sound, star, soundImg, eight;
    private LinearLayout dailyLikeLinear, dailyCommentLinear, dailyShareLinear;
    private TextView articleTitle, articleLikeNum, articleCommentNum, articleShareNum;
    private TextView singerName;
    private ImageView musicLine, btnStart, playBg;
    private ListView musicArticleList;
    private MyListView commentList;
    private NewCommentAdapter commentAdapter;
    private SmartRefreshLayout freshLayout;
    /**
     * newsId of the recommended article. It stays null until showMusicArticleInfo runs, and
     * onResume skips the comment reload while it is null.
     */
    private String id;
    private String TAG = "MUSIC ARTICLE";
    private boolean isItemSpread = false;
    private int currentIndex = -1;
    /**
     * Backing list for the article adapter. An index here is an adapter position, not counting the
     * header. A page-1 reply clears it, and each later page is appended.
     */
    private List<MusicArticleInfo> musicArticleInfos = new ArrayList<>();
    private MusicPubListAdapter adapter;
    /**
     * Read once when the fragment is built. getRecommendInfo and getMusicPubInfo read it again if
     * it is still null, because each request needs userInfo.getId().
     */
    private UserInfo userInfo = AppManager.getAppManager().getUserInfo();
    /**
     * One client shared by every request here. setTimeOut(10000) on it affects every request that
     * follows, not just the one being built.
     */
    private HttpUtils httpUtils = new HttpUtils();
    /**
     * Receives each music-state event before this fragment handles it in the listener installed in
     * onStart.
     */
    private MyMusicFragment myMusicFragment;
    /**
     * The service's player, taken lazily. The handler reads its position and duration on every
     * tick.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Ring of the recommended article, set in showMusicArticleInfo. The header cases in onClick
     * read it, so they depend on that call having run.
     */
    private RingInfo ringInfo;
    private List<RingInfo> ringList = new ArrayList<>();
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;
    private LinearLayout llGroup, groupLinear, childLinear;
    /**
     * musicProgress is the header ring's progress view. myProgressBar points at whichever progress
     * view was last tied to playback, either the header or a row, and the handler zeroes it while
     * another page owns the player.
     */
    private CircleProgressView musicProgress, myProgressBar;
    private ViewUtils viewUtils;
    private TextView ringImg;
    /**
     * One-based page sent with the article list request. Refresh sets it to 1, load-more increases
     * it, and a failed later page lowers it again.
     */
    private int pageNum = 1;
    /**
     * Row index of the last article opened. It is set by the adapter's position listener and by
     * text or gif taps, and setArticleData writes back into this row. It is -1 until a row is
     * touched.
     */
    private int clickPosition = -1;
    private TextView playNum;
    /**
     * Page tag handed to setCurrentPage. The handler and the pause callbacks compare the service's
     * current page with "musicFragment" to decide whether this fragment owns playback.
     */
    private String currentListName = "musicFragment";
    private MyMusicService musicService;
    private OrderRingDialog orderRingDialog;
    private BindPhoneDialog bindPhoneDialog;
    /**
     * Id of the ring whose download was requested last. The completion listener uses it only when
     * downloadIds has no entry for the finished URL.
     */
    private String downloadId = "";
    /**
     * Maps a ring's download URL to its ring id. An entry is added when a download starts and
     * removed when that URL completes.
     */
    private Map<String, String> downloadIds = new HashMap<String, String>();
    /**
     * shareType and shareId are set just before a share panel opens. shareListener.onResult sends
     * both to the share endpoint, so they must describe the item being shared.
     */
    private int shareType = 0;
    private String shareId = "";
    /**
     * playingPage and flag are both written by the OnPrepare callback from the current page and
     * the prepare flag.
     */
    private String playingPage = "null";
    private boolean flag = true;
    /**
     * File names ("<ringName>.mp3") of downloads in progress, used to refuse a second start. A
     * failed detect or a failed download removes its name.
     */
    private List<String> downloadName = new ArrayList<>();
    private boolean isPause = false;
    /**
     * Ticker that feeds the progress handler. onCreateView creates it and onDestroyView interrupts
     * it.
     */
    private Thread tickThread;

    /**
     * Message code the ticker sends. The handler acts only on what == 1.
     */
    private static int START = 1;
    private static int STOP = -1;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the fragment. The
     * ticker thread posts to it so the view updates run on that thread.
     */
    private Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {
            //执行的是你的操作  这里可以写更新UI界面的语句  因为这个方法是在主线程中的
            if (msg.what == 1) {
                if (mediaPlayer != null) {
                    // Progress is drawn only while the service reports this fragment as the
                    // current page. Otherwise the last bound progress view is reset to 0.
                    if ("musicFragment".equals(musicService.getCurrentPage())) {
                        if (mediaPlayer.isPlaying()) {
                            // playPosition -1 means the header ring is playing. Max is set to the
                            // duration in milliseconds on each tick, so a new track rescales the
                            // view.
                            if (playPosition == -1) {
                                musicProgress.setMax(mediaPlayer.getDuration());
                                musicProgress.setProgress(mediaPlayer.getCurrentPosition());
                            } else {
                                // Adapter positions leave out header views, so the header count is
                                // added before comparing with visible list positions. Example: 1
                                // header, playPosition 3, first visible 2, last 6: list position 4
                                // is in range, so child index 4 - 2 = 2 is updated.
                                int headerCount = musicArticleList.getHeaderViewsCount();//动态获取头加载的数量
                                int firstVisbilePosition = musicArticleList.getFirstVisiblePosition();
                                int lastVisbilePosition = musicArticleList.getLastVisiblePosition();
                                if (playPosition + headerCount >= firstVisbilePosition && playPosition + headerCount <= lastVisbilePosition) {//如果当前要刷新的Item在可见范围内
                                    View view = musicArticleList.getChildAt(playPosition + headerCount - firstVisbilePosition);//获取需要重新加载的Item
                                    // Row views carry the adapter's ViewHolder as their tag. Rows
                                    // outside the visible range are skipped, because they have no
                                    // child view to update.
                                    MusicPubListAdapter.ViewHolder holder = (MusicPubListAdapter.ViewHolder) view.getTag();
                                    holder.musicProgress.setMax(mediaPlayer.getDuration());
                                    holder.musicProgress.setProgress(mediaPlayer.getCurrentPosition());
                                }
                            }
                        }
                    } else {
                        if (myProgressBar != null) {
                            myProgressBar.setProgress(0);
                        }
                    }
                }
            }
        }
    };

    /**
     * Set in onStart. onMusicComplete and onMusicPause return early until then.
     */
    private boolean isStart = false;
    private int state = -1;
    /**
     * Set on every row tap: false when the tapped row is the playing row, true otherwise.
     */
    private boolean isNew = true;
    /**
     * -1 for the header ring, otherwise the row index of the playing article. A row play tap sets
     * it, and the header play tap sets it back to -1.
     */
    private int playPosition = -1;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (musicService == null) {
            musicService = AppManager.getAppManager().getMusicService();
        }
        if (mediaPlayer == null) {
            mediaPlayer = musicService.getMediaPlayer();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        bindPhoneDialog = new BindPhoneDialog(getContext());
        orderRingDialog = new OrderRingDialog(getContext());
        // The main layout and the list header are inflated separately. The header is attached to
        // the ListView below, so all header views scroll with the articles.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.fragment_music, null);
        View headerView = LayoutInflater.from(getContext()).inflate(R.layout.layout_music_fragment_head, null);
        // A recreated view starts with an empty list. The page-1 request below fills it again.
        musicArticleInfos.clear();
        myMusicFragment = MyMusicFragment.getFragment();

        // Paired with the unregister call in onDestroy. Completion and failure events for all
        // downloads reach fileDownloadStatusListener.
        DownloadUtil.registerDownloadStatusListener(fileDownloadStatusListener);

        commentAdapter = new NewCommentAdapter(getContext());
        // The header's short comment list uses this adapter with its show and click flags turned
        // off.
        commentAdapter.setShow(false);
        commentAdapter.setFlagClick(false);
        textView = (TextView) headerView.findViewById(R.id.daily_recommend_item_text);
        tvPlayNum = (ImageView) headerView.findViewById(R.id.tvPlayAmount);
        gifImageView = (ImageView) headerView.findViewById(R.id.daily_recommend_item_gif);
        musicIcon = (CircleImageView) headerView.findViewById(R.id.musicIcon);
        btnStart = (ImageView) headerView.findViewById(R.id.btnStart);
        ringName = (TextView) headerView.findViewById(R.id.tvRingName);
        singerName = (TextView) headerView.findViewById(R.id.tvArtistName);
        commentList = (MyListView) headerView.findViewById(R.id.detail_hot_comment_list);
        commentList.setAdapter(commentAdapter);

        showComment = (ImageView) headerView.findViewById(R.id.show_comment);
        musicLikeImg = (ImageView) headerView.findViewById(R.id.music_like_img);
        moreText = (TextView) headerView.findViewById(R.id.music_more_text);
        musicLikeNum = (TextView) headerView.findViewById(R.id.music_list_item_like_num);
        musicCommentsNum = (TextView) headerView.findViewById(R.id.music_list_item_comment_num);
        musicShareNum = (TextView) headerView.findViewById(R.id.music_list_item_share_num);
        musicDownloadNum = (TextView) headerView.findViewById(R.id.music_list_item_download_num);
        shareLinear = (LinearLayout) headerView.findViewById(R.id.music_share_linear);
        animFrame = (FrameLayout) headerView.findViewById(R.id.music_animation);
        dailyLikeLinear = (LinearLayout) headerView.findViewById(R.id.daily_like_linear);
        dailyCommentLinear = (LinearLayout) headerView.findViewById(R.id.daily_comment_linear);
        dailyShareLinear = (LinearLayout) headerView.findViewById(R.id.daily_share_linear);
        dailyLikeImg = (ImageView) headerView.findViewById(R.id.daily_like_img);
        articleTitle = (TextView) headerView.findViewById(R.id.music_pub_article_title);
        articleCommentNum = (TextView) headerView.findViewById(R.id.article_comment_num);
        articleLikeNum = (TextView) headerView.findViewById(R.id.article_like_num);
        articleShareNum = (TextView) headerView.findViewById(R.id.article_share_num);
        musicProgress = (CircleProgressView) headerView.findViewById(R.id.musicProgress);
        playBg = (ImageView) headerView.findViewById(R.id.play_bg);
        ringImg = (TextView) headerView.findViewById(R.id.music_ring_img);
        // The ring badge and the set-ring row in the header start hidden.
        ringImg.setVisibility(View.GONE);
        playNum = (TextView) headerView.findViewById(R.id.music_play_num);
        llGroup = (LinearLayout) headerView.findViewById(R.id.llGroup);
        musicLine = (ImageView) headerView.findViewById(R.id.music_line);
        settingRingLinear = (LinearLayout) headerView.findViewById(R.id.setting_ring_linear);
        settingRingLinear.setVisibility(View.GONE);

        settingLinear = (LinearLayout) headerView.findViewById(R.id.setting_linear);
        downloadLinear = (LinearLayout) headerView.findViewById(R.id.music_download_linear);
        listenerMine = (FrameLayout) headerView.findViewById(R.id.listener_mine);
        // Every category tile is routed to onClick, which opens MoreArticleActivity with that
        // tile's type id.
        listenerMine.setOnClickListener(this);
        liuxingLine = (FrameLayout) headerView.findViewById(R.id.liuxing_line);
        liuxingLine.setOnClickListener(this);
        liuxingMusic = (FrameLayout) headerView.findViewById(R.id.liuxing_music);
        liuxingMusic.setOnClickListener(this);
        sound = (FrameLayout) headerView.findViewById(R.id.sound);
        sound.setOnClickListener(this);
        star = (FrameLayout) headerView.findViewById(R.id.star);
        star.setOnClickListener(this);
        soundImg = (FrameLayout) headerView.findViewById(R.id.sound_img);
        soundImg.setOnClickListener(this);
        eight = (FrameLayout) headerView.findViewById(R.id.eight);
        eight.setOnClickListener(this);

        musicLikeLinear = (LinearLayout) headerView.findViewById(R.id.music_like_linear);
        musicCommentLinear = (LinearLayout) headerView.findViewById(R.id.music_comment_linear);
        musicDownLinear = (LinearLayout) headerView.findViewById(R.id.music_download_linear);
        musicSettingLinear = (LinearLayout) headerView.findViewById(R.id.setting_linear);
        // The header's like, comment, download and setting buttons go to onClick, which acts on
        // the field ringInfo.
        musicLikeLinear.setOnClickListener(this);
        musicCommentLinear.setOnClickListener(this);
        musicDownLinear.setOnClickListener(this);
        musicSettingLinear.setOnClickListener(this);

        adapter = new MusicPubListAdapter(getContext());
        // Every button inside a row reports here with the row's adapter position. setAdapterClick
        // then chooses the action by view id.
        adapter.setListBtnClickListener(new ListBtnClickListener() {
            @Override
            public void onButtonClicked(View view, int position) {
                currentListName = "musicFragment";
                // isNew records whether the tap is on a different row than the one playing.
                // Only a play tap (llGroup) moves playPosition, so the handler and the pause
                // callbacks keep following the playing row when another button is tapped.
                if (position == playPosition) {
                    isNew = false;
                } else {
                    isNew = true;
                }

                if (view.getId() == R.id.llGroup) {
                    playPosition = position;
                }

                setAdapterClick(view, position);
            }
        });
        // The adapter reports which row was last touched, so setArticleData can later update that
        // row.
        adapter.setClickPositionListener(new MusicPubListAdapter.ClickPositionListener() {
            @Override
            public void clickPositionListener(int position) {
                clickPosition = position;
            }
        });
        freshLayout = (SmartRefreshLayout) view.findViewById(R.id.fresh_layout);

        musicArticleList = (ListView) view.findViewById(R.id.music_article_list);
        musicArticleList.setAdapter(adapter);
        groupLinear = (LinearLayout) headerView.findViewById(R.id.llGroup);
        childLinear = (LinearLayout) headerView.findViewById(R.id.llChild);

        //增加头布局
        musicArticleList.addHeaderView(headerView);

        // Pull-to-refresh goes back to page 1. The success handler then clears the list before
        // appending.
        freshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                pageNum = 1;
                getMusicPubInfo();
            }
        });
        // Load-more asks for the next page. If the request fails, onFailure lowers pageNum again.
        freshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                pageNum++;
                getMusicPubInfo();
            }
        });

        // Both requests run at the same time with no order between them. The header fills from the
        // first, the list from the second.
        getRecommendInfo();
        getMusicPubInfo();

        // Ticks the progress handler every half second
        tickThread = new Thread() {
            @Override
            public void run() {
                while (true) {
                    myHandler.sendEmptyMessage(START);
                    try {
                        Thread.sleep(500);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                }
            }
        };
        tickThread.start();

        return view;
    }

    /**
     * Lazy singleton. The first call creates the fragment and every later call returns the same
     * object.
     */
    public static MusicFragment getMusicFragment() {
        if (instance == null) {
            instance = new MusicFragment();
        }

        return instance;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (musicService != null && musicService.getCurrentPage() != null) {
            if (!musicService.getCurrentPage().equals("musicFragment")) {
                adapter.setPlayNum(-2);
            }
        }

        if (id == null) return;
        getCommentsInfo(id);

    }

    @Override
    public void onStart() {
        super.onStart();
        isStart = true;
        musicService.setMusicStateListener(new MusicStateListener() {
            @Override
            public void OnComplete(boolean complete) {
                myMusicFragment.onMusicComplete(complete);

                // Views and resources are touched only while the shared instance is attached,
                // because Fragment.getResources throws when the fragment is detached.
                if(complete) {
                    if (MusicFragment.getMusicFragment().isAdded()) {
                        btnStart.setImageResource(R.drawable.ic_player_pause);
                        ringName.setTextColor(getResources().getColor(R.color.black));
                        musicProgress.setProgress(0);
                        adapter.setPlayNum(-2);
                    }
                }
            }

            @Override
            public void OnPause(boolean pause) {
                myMusicFragment.onMusicPause(pause);

                MyApplication.isPause = pause;
                // Reacts only when this fragment owns playback. The header icon changes only for
                // the header ring (playPosition < 0): pause true shows ic_player_pause and false
                // shows ic_player_play. setPlayNum then marks the playing row again.
                if (musicService.getCurrentPage().equals("musicFragment")) {
                    if (playPosition < 0 && pause) {
                        btnStart.setImageResource(R.drawable.ic_player_pause);
                    } else if (playPosition < 0 && !pause) {
                        btnStart.setImageResource(R.drawable.ic_player_play);
                    }
                    adapter.setPlayNum(playPosition);
                }
            }

            @Override
            public void OnPrepare(boolean prepare) {
                myMusicFragment.onMusicPrepare(prepare);

                // Records the page that owns the player when a track prepares, together with the
                // prepare flag.
                playingPage = musicService.getCurrentPage();
                flag = prepare;
            }
        });
    }

    /**
     * Same reset as the completion branch in onStart, plus dimming the header background to 0.3.
     * It is ignored before onStart.
     */
    public void onMusicComplete(boolean isComplete) {
        if (!isStart) return;
        if (isComplete) {
            btnStart.setImageResource(R.drawable.ic_player_pause);
            ringName.setTextColor(getResources().getColor(R.color.black));
            playBg.setAlpha(0.3f);
            musicProgress.setProgress(0);
            adapter.setPlayNum(-2);
        }
    }

    public void onMusicPause(boolean isPause) {
        if (!isStart) return;
        // MyApplication.isPause holds the last pause state. The header play tap in showRingInfo
        // reads it to choose its icon.
        MyApplication.isPause = isPause;

        if (musicService != null && musicService.getCurrentPage() != null) {

            if (musicService.getCurrentPage().equals("musicFragment")) {
                if (isPause) {
                    // Header ring: the play button is shown again with the pause icon and the ring
                    // name turns red.
                    if (playPosition < 0) {
                        btnStart.setVisibility(View.VISIBLE);
                        btnStart.setImageResource(R.drawable.ic_player_pause);
                        ringName.setTextColor(getResources().getColor(R.color.new_red));
                    } else {
                        // Rows whose view type is 0 return early, with no holder touched. The same
                        // holds for rows scrolled out of view, where getVisibleRow returns null.
                        if (adapter.getItemViewType(playPosition) == 0) {
                            return;
                        }
                        View view = getVisibleRow(playPosition);
                        if (view == null) {
                            return;
                        }
                        MusicPubListAdapter.ViewHolder holder = (MusicPubListAdapter.ViewHolder) view.getTag();
                        holder.tvRingName.setTextColor(getResources().getColor(R.color.new_red));
                        holder.btnStart.setImageResource(R.drawable.ic_player_pause);
                        // The playing row's progress view becomes the one the handler resets while
                        // another page plays.
                        myProgressBar = holder.musicProgress;
                        holder.playBg.setAlpha(0.3f);
                        holder.childLinear.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Same as the branch above, except that the icon is ic_player_play.
                    if (playPosition < 0) {
                        btnStart.setVisibility(View.VISIBLE);
                        btnStart.setImageResource(R.drawable.ic_player_play);
                        ringName.setTextColor(getResources().getColor(R.color.new_red));
                    } else {
                        if (adapter.getItemViewType(playPosition) == 0) {
                            return;
                        }
                        View view = getVisibleRow(playPosition);
                        if (view == null) {
                            return;
                        }
                        MusicPubListAdapter.ViewHolder holder = (MusicPubListAdapter.ViewHolder) view.getTag();
                        holder.tvRingName.setTextColor(getResources().getColor(R.color.new_red));
                        holder.btnStart.setImageResource(R.drawable.ic_player_play);
                        myProgressBar = holder.musicProgress;
                        holder.playBg.setAlpha(0.3f);
                        holder.childLinear.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    /**
     * Maps an adapter position to the child view on screen. Example: position 5, 1 header, first
     * visible 3 gives child 3. ViewGroup.getChildAt returns null when the row is off screen.
     */
    private View getVisibleRow(int position) {
        int index = position + musicArticleList.getHeaderViewsCount() - musicArticleList.getFirstVisiblePosition();
        return musicArticleList.getChildAt(index);
    }

    private void setAdapterClick(View view, final int position) {
        switch (view.getId()) {
            // Expand toggle: the header's panel closes, the tapped row's panel flips along with
            // its arrow, and every other visible row collapses. Off-screen rows are not touched,
            // because only visible rows can be reached.
            case R.id.tvPlayAmount:
                if (adapter != null) {
                    if (childLinear.getVisibility() == View.VISIBLE) {
                        childLinear.setVisibility(View.GONE);
                    }

                    int count = musicArticleInfos.size();
                    for (int i = 0; i < count; i++) {
                        if (adapter.getItemViewType(i) != 0) {

                            View vw = getVisibleRow(i);
                            if (vw == null) {
                                continue;
                            }
                            MusicPubListAdapter.ViewHolder holder = (MusicPubListAdapter.ViewHolder) vw.getTag();
                            if (i == position) {
                                if (holder.childLinear.getVisibility() != View.VISIBLE) {
                                    holder.childLinear.setVisibility(View.VISIBLE);
                                    holder.tvPlayAmount.setImageResource(R.mipmap.spread);
                                } else {
                                    holder.childLinear.setVisibility(View.GONE);
                                    holder.tvPlayAmount.setImageResource(R.mipmap.unspread);
                                }
                            } else {
                                holder.childLinear.setVisibility(View.GONE);
                            }
                        }
                    }
                }
                break;
            case R.id.llGroup:
                // A ring with no listen URL cannot play. A toast is shown and nothing else
                // changes.
                if (musicArticleInfos.get(position).getRing().getRingingListenUrl() == null || musicArticleInfos.get(position).getRing().getRingingListenUrl().length() == 0) {
                    Toast.makeText(getContext(), "该歌曲无法试听", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (musicService == null) {
                    // Fallback for a missing service. The cast requires MainActivity to host this
                    // fragment.
                    musicService = ((MainActivity) getContext()).getMyMusicService();
                }

                if (mediaPlayer == null) {
                    mediaPlayer = musicService.getMediaPlayer();
                }

                if (adapter != null) {

                    if (childLinear.getVisibility() == View.VISIBLE) {
                        childLinear.setVisibility(View.GONE);
                    }

                    // The page is set before start, so the handler and pause callbacks treat this
                    // fragment as the owner of the new track.
                    musicService.setCurrentPage(currentListName);

                    // Before switching, the position and duration of the track that is playing are
                    // saved into MyApplication.
                    if (mediaPlayer.isPlaying()) {
                        MyApplication.playTime = mediaPlayer.getCurrentPosition();
                        MyApplication.musicLength = mediaPlayer.getDuration();
                    }

                    if (musicArticleInfos.get(position).getRing().getRingingId() != null && musicArticleInfos.get(position).getRing().getRingingId().length() != 0) {
                        Log.e("ring id", musicArticleInfos.get(position).getRing().getRingingId());
                    } else {
                        Log.e("ring id", "null");
                    }

                    // Marks the row as playing, then hands its ring to the service.
                    adapter.setPlayNum(position);
                    musicService.start(musicArticleInfos.get(position).getRing());

                    // The header ring is shown as stopped: its play button is hidden, the
                    // background is cleared and the progress is set to 0.
                    btnStart.setVisibility(View.GONE);
                    playBg.setAlpha(0.0f);
                    btnStart.setImageResource(R.drawable.ic_player_pause);
                    ringName.setTextColor(getResources().getColor(R.color.black));
                    playBg.setAlpha(0f);
                    musicProgress.setProgress(0);
                }

                // Behavior event 1012 and a play report are sent for the ring id, whether or not
                // the adapter branch above ran.
                AppManager.behaviorRecord(musicArticleInfos.get(position).getRing().getId(), 1012, httpUtils, getContext());
                AppManager.setPlay(musicArticleInfos.get(position).getRing().getId(), httpUtils, getContext(), 0, null);
                break;
            case R.id.setting_linear:
                // Path in the ring cache named "<ringName>.mp3", the same place and name the
                // download cases save to. For example, ring "Rain" maps to ringCachePath/Rain.mp3.
                String filePath = Constants.ringCachePath + File.separator + musicArticleInfos.get(position).getRing().getRingName() + ".mp3";
                String ringingId = musicArticleInfos.get(position).getRing().getRingingId();
                Intent settingIntent = new Intent(getContext(), SettingRingActivity.class);
                if (ringingId != null) {
                    settingIntent.putExtra("ringId", ringingId);
                }
                settingIntent.putExtra("path", filePath);
                settingIntent.putExtra("canDownload", musicArticleInfos.get(position).getRing().getCanDownload());
                startActivity(settingIntent);
                break;
            case R.id.music_download_linear:
                final RingInfo ringInfo = musicArticleInfos.get(position).getRing();

                String path = Constants.ringCachePath + File.separator + ringInfo.getRingName() + ".mp3";
                // Rings with canDownload 0 are ignored with no message.
                if (ringInfo.getCanDownload() == 0) {
                    return;
                }
                // downloadId holds only the most recently requested ring. The completion callback
                // reports the id recorded in downloadIds for the finished URL, or this one.
                downloadId = ringInfo.getId();
                // A file already at the cache path counts as downloaded. Because this check comes
                // first, a name left in downloadName after a completed download does not block
                // anything.
                if (FileUtil.isExist(path)) {
                    Toast.makeText(getContext(), "该歌曲已下载。", Toast.LENGTH_SHORT).show();
                    return;
                }
                // downloadName stops a second start of the same file name. An entry is dropped
                // when its download fails, so the ring can be tried again.
                if (downloadName.contains(ringInfo.getRingName() + ".mp3")) {
                    Toast.makeText(getContext(), "该歌曲正在下载中...", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    downloadName.add(ringInfo.getRingName() + ".mp3");
                    downloadIds.put(ringInfo.getRingingDownloadUrl(), ringInfo.getId());
                }

                AppManager.behaviorRecord(musicArticleInfos.get(position).getRing().getId(), 1013, httpUtils, getContext());

                // detect sorts the URL into one of three cases. A new file starts into the ring
                // cache under the ring's name. A URL the downloader already knows is restarted. A
                // failure shows a toast, frees the name for another try, and reports the ring id
                // to the change-download endpoint.
                FileDownloader.detect(ringInfo.getRingingDownloadUrl(), new OnDetectBigUrlFileListener() {
                    @Override
                    public void onDetectNewDownloadFile(String downloadUrl, String fileName, String saveDir, long
                            fileSize) {
                        FileDownloader.createAndStart(downloadUrl, Constants.ringCachePath, ringInfo.getRingName() + ".mp3");
                    }

                    @Override
                    public void onDetectUrlFileExist(String downloadUrl) {
                        FileDownloader.reStart(downloadUrl);
                    }

                    @Override
                    public void onDetectUrlFileFailed(String url, DetectBigUrlFileFailReason detectBigUrlFileFailReason) {
                        Toast.makeText(getContext(), "下载链接失效，该歌曲无法下载", Toast.LENGTH_SHORT).show();
                        downloadName.remove(ringInfo.getRingName() + ".mp3");

                        // The sign is computed over timestamp and appKey only. The id is put into
                        // the map after signing, so it is not part of the sign.
                        Map<String, String> commentMap = new HashMap<String, String>();
                        String timeStamp = "" + MyApplication.getTime();
                        commentMap.put("timestamp", timeStamp);
                        commentMap.put("appKey", Comment.appkey);
                        commentMap.put("sign", Md5Util.sign(commentMap, Comment.secret));
                        commentMap.put("id", ringInfo.getId());
                        String changeDownload = URLUtils.getChangeDownload();
                        RequestParams deleteCommentParams = new RequestParams(commentMap);
                        httpUtils.post(getContext(), changeDownload, deleteCommentParams, new TextHttpResponseHandler() {
                            @Override
                            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                            }

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, String responseString) {

                            }
                        });
                    }
                });
                break;
            case R.id.music_pub_item_gif:
            case R.id.music_pub_item_text:
            case R.id.music_pub_no_ring_item_gif:
            case R.id.music_pub_no_ring_item_text:
                // clickPosition records the row so setArticleData can update it later. The detail
                // screen is started through the activity with request code 88.
                clickPosition = position;
                Intent intent = new Intent(getContext(), MusicArticleDetaiActivity.class);
                intent.putExtra("newsId", musicArticleInfos.get(position).getNewsId());
                getActivity().startActivityForResult(intent, 88);
                break;
            case R.id.music_pub_item_like_img:
            case R.id.music_pub_no_ring_item_like_img:
                // Article like (type 1, keyed by newsId). On a "200" reply the row's like state
                // flips and its count moves by one, then the whole list redraws. Example: isLike 1
                // with likeNum 5 becomes 0 with 4.
                Map<String, String> likeMap = new HashMap<String, String>();
                String arTime = "" + MyApplication.getTime();
                likeMap.put("timestamp", arTime);
                likeMap.put("appKey", Comment.appkey);
                likeMap.put("sign", Md5Util.sign(likeMap, Comment.secret));
                likeMap.put("userId", userInfo.getId());
                likeMap.put("typeId", musicArticleInfos.get(position).getNewsId());
                String likeUrl = URLUtils.getLike();
                RequestParams likeParams = new RequestParams(likeMap);
                likeParams.put("type", Integer.valueOf("1"));

                httpUtils.post(getContext(), likeUrl, likeParams, new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        Gson gson = new Gson();
                        ClickCommentResultInfo info = gson.fromJson(responseString, ClickCommentResultInfo.class);
                        if (info.getCode().equals("200")) {
                            // position was captured when the tap happened, so the update goes to
                            // whatever article now sits at that index.
                            if (musicArticleInfos.get(position).getIsLike() == 1) {
                                musicArticleInfos.get(position).setIsLike(0);
                                musicArticleInfos.get(position).setLikeNum(musicArticleInfos.get(position).getLikeNum() - 1);
                            } else {
                                musicArticleInfos.get(position).setIsLike(1);
                                musicArticleInfos.get(position).setLikeNum(musicArticleInfos.get(position).getLikeNum() + 1);
                            }

                            adapter.notifyDataSetChanged();
                        }
                    }
                });
                break;
            case R.id.music_pub_item_share_img:
            case R.id.music_pub_no_ring_share_img:
                // Shares the article page link (type=2) with its title. shareType 1 and the newsId
                // are stored for the success report in shareListener.
                UMImage shareImage = new UMImage(getContext(), R.mipmap.share_img);
                UMWeb web = new UMWeb("http://share.example:1020/cmweb/article.html?id=" + musicArticleInfos.get(position).getNewsId() + "&type=2");
                web.setTitle(musicArticleInfos.get(position).getTitle());//标题
                web.setThumb(shareImage);  //缩略图
                web.setDescription("#懒人铃声");//描述
                shareType = 1;
                shareId = musicArticleInfos.get(position).getNewsId();

                new ShareAction(getActivity()).withMedia(web)
                        .setDisplayList(SHARE_MEDIA.SINA, SHARE_MEDIA.QZONE, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
                        .setCallback(shareListener).open();
                break;
            // The title, the more text and the gif-less title all open the article's category in
            // MoreArticleActivity.
            case R.id.music_pub_item_title:
            case R.id.music_pub_no_ring_item_title:
            case R.id.music_pub_no_ring_item_more:
                Intent moreIntent = new Intent(getContext(), MoreArticleActivity.class);
                moreIntent.putExtra("typeId", musicArticleInfos.get(position).getTypeId());
                startActivity(moreIntent);
                break;
            // Ring like (type 2, keyed by ring id). On "200" the model flips and only the visible
            // row's icon is redrawn, with no full list refresh.
            case R.id.music_like_linear:
                Map<String, String> likeMap1 = new HashMap<String, String>();
                String arTime1 = "" + MyApplication.getTime();
                likeMap1.put("timestamp", arTime1);
                likeMap1.put("appKey", Comment.appkey);
                likeMap1.put("sign", Md5Util.sign(likeMap1, Comment.secret));
                likeMap1.put("userId", userInfo.getId());
                likeMap1.put("typeId", musicArticleInfos.get(position).getRing().getId());
                String likeUrl1 = URLUtils.getLike();
                RequestParams likeParams1 = new RequestParams(likeMap1);
                likeParams1.put("type", Integer.valueOf("2"));

                httpUtils.post(getContext(), likeUrl1, likeParams1, new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        Gson gson = new Gson();
                        ClickCommentResultInfo info = gson.fromJson(responseString, ClickCommentResultInfo.class);
                        if (info.getCode().equals("200")) {
                            AppManager.behaviorRecord(musicArticleInfos.get(position).getRing().getId(), 1014, httpUtils, getContext());
                            if (musicArticleInfos.get(position).getRing().getIsLike() == 1) {
                                musicArticleInfos.get(position).getRing().setIsLike(0);
                                musicArticleInfos.get(position).getRing().setLikeNum(musicArticleInfos.get(position).getRing().getLikeNum() - 1);
                            } else {
                                musicArticleInfos.get(position).getRing().setIsLike(1);
                                musicArticleInfos.get(position).getRing().setLikeNum(musicArticleInfos.get(position).getRing().getLikeNum() + 1);
                            }

                            // Rows of view type 0 have no ring holder to redraw. Their model has
                            // still been updated above.
                            if (adapter.getItemViewType(position) == 0) {
                                return;
                            }

                            int headerCount = musicArticleList.getHeaderViewsCount();//动态获取头加载的数量
                            int firstVisbilePosition = musicArticleList.getFirstVisiblePosition();
                            int lastVisbilePosition = musicArticleList.getLastVisiblePosition();
                            // Same visible-range test as in the handler. A row scrolled off screen
                            // picks up the new like state from the model when it is next bound.
                            if (position + headerCount >= firstVisbilePosition && position + headerCount <= lastVisbilePosition) {//如果当前要刷新的Item在可见范围内
                                View view = musicArticleList.getChildAt(position + headerCount - firstVisbilePosition);//获取需要重新加载的Item
                                MusicPubListAdapter.ViewHolder holder = (MusicPubListAdapter.ViewHolder) view.getTag();
                                if (musicArticleInfos.get(position).getRing().getIsLike() == 0) {
                                    holder.musicLike.setImageResource(R.drawable.ic_unlike);
                                } else {
                                    holder.musicLike.setImageResource(R.drawable.ic_like);
                                }
                            }
                        }
                    }
                });
                break;
            // Opens the ring's comments. The whole RingInfo is passed as an extra, along with its
            // id as composeId.
            case R.id.music_comment_linear:
                AppManager.behaviorRecord(musicArticleInfos.get(position).getRing().getId(), 1016, httpUtils, getContext());
                String composeId = musicArticleInfos.get(position).getRing().getId();
                Intent commentIntent = new Intent(getContext(), CommentActivity.class);
                commentIntent.putExtra("ring_info", musicArticleInfos.get(position).getRing());
                commentIntent.putExtra("composeId", composeId);
                startActivity(commentIntent);
                break;
            case R.id.music_share_linear:
                AppManager.behaviorRecord(musicArticleInfos.get(position).getRing().getId(), 1015, httpUtils, getContext());

                UMImage shareImage1 = new UMImage(getContext(), R.mipmap.share_img);
                // Shares the single-ring page link (type=1) titled with the ring name. shareType 2
                // with the ring id goes to the success report.
                UMWeb web1 = new UMWeb("http://share.example:1020/cmweb/single.html?id=" + musicArticleInfos.get(position).getRing().getId() + "&type=1");
                web1.setTitle(musicArticleInfos.get(position).getRing().getRingName());//标题
                web1.setThumb(shareImage1);  //缩略图
                web1.setDescription("#懒人铃声");//描述

                shareType = 2;
                shareId = musicArticleInfos.get(position).getRing().getId();

                new ShareAction(getActivity()).withMedia(web1)
                        .setDisplayList(SHARE_MEDIA.SINA, SHARE_MEDIA.QZONE, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
                        .setCallback(shareListener).open();
                break;
            // Asks the server to set the ring for this user. The reply code picks the dialog or
            // toast, and an unlisted code leaves the UI unchanged.
            case R.id.setting_ring_linear:
                Map<String, String> ringMap = new HashMap<String, String>();
                String ringTime = "" + MyApplication.getTime();
                ringMap.put("timestamp", ringTime);
                ringMap.put("appKey", Comment.appkey);
                ringMap.put("sign", Md5Util.sign(ringMap, Comment.secret));
                ringMap.put("userId", userInfo.getId());
                ringMap.put("ringId", musicArticleInfos.get(position).getRing().getRingingId());
                String ringUrl = URLUtils.getSetRing();
                RequestParams ringParams = new RequestParams(ringMap);
                httpUtils.setTimeOut(10000);

                httpUtils.post(getContext(), ringUrl, ringParams, new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        Gson gson = new Gson();
                        GetVipInfo info = gson.fromJson(responseString, GetVipInfo.class);
                        // The behavior event 1020 is sent on every parsed reply, before the code
                        // is checked.
                        AppManager.behaviorRecord(musicArticleInfos.get(position).getRing().getId(), 1020, httpUtils, getContext());
                        // 203 opens the order dialog, 202 the bind-phone dialog, 201 shows a
                        // failure toast and 200 a success toast.
                        if (info.getCode().equals("203")) {
                            orderRingDialog.show();
                        } else if (info.getCode().equals("202")) {
                            bindPhoneDialog.show();
                        } else if (info.getCode().equals("201")) {
                            Toast.makeText(getContext(), "彩铃设置失败", Toast.LENGTH_SHORT).show();
                        } else if (info.getCode().equals("200")) {
                            Toast.makeText(getContext(), "彩铃设置成功。", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                break;
        }
    }

    /**
     * Text shorter than 140 characters is shown whole. Longer text is cut to its first 140
     * characters plus a space, followed by a blue, non-underlined clickable prompt. Example: 300
     * characters shows the first 140 and then the prompt. A null text leaves the view unchanged.
     */
    public void textShow(TextView textView, String text) {
        if (text == null) {
            return;
        }

        if (text.length() < 140) {
            textView.setText(text);
            return;
        }

        textView.setText(text.substring(0, 140) + " ");


        SpannableString spannableString = new SpannableString("...点击查看全文 ");
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Toast.makeText(getContext(), " success", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.BLUE);
                ds.setUnderlineText(false);
            }
        }, 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.append(spannableString);
        // LinkMovementMethod is what sends taps to the ClickableSpan. Without it the prompt would
        // draw but not respond.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Loads the recommended article for the user. Only a "200" reply fills the header, and a
     * failed request leaves the header as it was.
     */
    public void getRecommendInfo() {
        if (userInfo == null) {
            userInfo = AppManager.getAppManager().getUserInfo();
        }
        Map<String, String> rdMap = new HashMap<String, String>();
        String timestamp = "" + MyApplication.getTime();
        rdMap.put("timestamp", timestamp);
        rdMap.put("appKey", Comment.appkey);
        rdMap.put("sign", Md5Util.sign(rdMap, Comment.secret));
        rdMap.put("userId", userInfo.getId());
        String url = URLUtils.getRecommend();
        RequestParams rdParams = new RequestParams(rdMap);
        httpUtils.setTimeOut(10000);

        httpUtils.post(getContext(), url, rdParams, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Gson gson = new Gson();
                // Concatenating with "" turns a null body into the text "null" before Gson parses
                // it.
                MusicArticleResultInfo info = gson.fromJson("" + responseString, MusicArticleResultInfo.class);
                if (info.getCode().equals("200")) {
                    showMusicArticleInfo(info.getData());
                }
            }
        });
    }

    /**
     * Loads one page of five articles for pageNum. Refresh and load-more both call this after
     * changing pageNum.
     */
    public void getMusicPubInfo() {
        if (userInfo == null) {
            userInfo = AppManager.getAppManager().getUserInfo();
        }
        Map<String, String> articleListMap = new HashMap<String, String>();
        String timestamp = "" + MyApplication.getTime();
        articleListMap.put("timestamp", timestamp);
        articleListMap.put("appKey", Comment.appkey);
        articleListMap.put("sign", Md5Util.sign(articleListMap, Comment.secret));
        articleListMap.put("userId", userInfo.getId());

        String getMusicPubUrl = URLUtils.getMusicPub();
        RequestParams articleListParams = new RequestParams(articleListMap);
        articleListParams.put("pageSize", Integer.valueOf("5"));
        articleListParams.put("pageNum", pageNum);
        httpUtils.setTimeOut(10000);

        httpUtils.post(getContext(), getMusicPubUrl, articleListParams, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // A failed first page only ends the refresh animation. A failed later page also
                // lowers pageNum, so the next load-more asks for the same page again. Example:
                // page 3 fails, pageNum drops back to 2, and the next load-more requests 3.
                if (pageNum == 1) {
                    freshLayout.finishRefresh();
                } else {
                    pageNum--;
                    freshLayout.finishLoadMore();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // Page 1 replaces the list and later pages append. The refresh or load-more
                // animation ends before parsing, so it stops even when the code is not "200".
                if (pageNum == 1) {
                    musicArticleInfos.clear();
                    freshLayout.finishRefresh();
                } else {
                    freshLayout.finishLoadMore();
                }
                Gson gson = new Gson();
                MusicPubResultInfo info = gson.fromJson("" + responseString, MusicPubResultInfo.class);
                if (info.getCode().equals("200")) {
                    // An empty or missing page shows "no more data". The adapter is still reset so
                    // the list matches musicArticleInfos.
                    if (info.getData() == null || info.getData().size() == 0) {
                        Toast.makeText(getContext(), "没有更多数据可以获取", Toast.LENGTH_SHORT).show();
                    }
                    if (info.getData() != null) {
                        musicArticleInfos.addAll(info.getData());
                    }
                    adapter.setData(musicArticleInfos);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Loads the first three comments for partId into the header comment list. An empty reply keeps
     * the comments already shown.
     */
    public void getCommentsInfo(String partId) {
        if (musicArticleInfos == null) return;
        Map<String, String> commentMap = new HashMap<String, String>();
        String timeStamp = "" + MyApplication.getTime();
        commentMap.put("timestamp", timeStamp);
        commentMap.put("appKey", Comment.appkey);
        // The sign covers timestamp and appKey, computed before composeId, userId and the paging
        // values are added.
        String sign = Md5Util.sign(commentMap, Comment.secret);
        String getCommentUrl = URLUtils.getCommentList();
        RequestParams getCommentParams = new RequestParams();
        getCommentParams.put("timestamp", timeStamp);
        getCommentParams.put("appKey", Comment.appkey);
        getCommentParams.put("composeId", partId);
        getCommentParams.put("sign", sign);
        getCommentParams.put("userId", userInfo.getId());
        getCommentParams.put("pageSize", "3");
        getCommentParams.put("pageNum", "1");
        httpUtils.setTimeOut(10000);
        httpUtils.post(getContext(), getCommentUrl, getCommentParams, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Gson gson = new Gson();
                CommentResultInfo resultInfo = gson.fromJson(responseString, CommentResultInfo.class);
                if (resultInfo.getCode().equals("200")) {
                    if (resultInfo.getData().size() == 0) {
                        return;
                    }

                    List<CommentInfo> data = resultInfo.getData();
                    commentAdapter.setData(data);
                }
            }
        });
    }

    /**
     * Fills the header from the recommended article. An article with no ring is ignored. Each
     * listener captures info, so later taps act on this article until the method runs again.
     */
    public void showMusicArticleInfo(final MusicArticleInfo info) {

        if (info.getRing() == null) return;
        id = info.getNewsId();
        getCommentsInfo(info.getNewsId());
        dailyLikeLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> likeMap = new HashMap<String, String>();
                String arTime = "" + MyApplication.getTime();
                likeMap.put("timestamp", arTime);
                likeMap.put("appKey", Comment.appkey);
                likeMap.put("sign", Md5Util.sign(likeMap, Comment.secret));
                likeMap.put("userId", userInfo.getId());
                likeMap.put("typeId", info.getNewsId());
                String likeUrl = URLUtils.getLike();
                RequestParams likeParams = new RequestParams(likeMap);
                likeParams.put("type", Integer.valueOf("1"));

                httpUtils.post(getContext(), likeUrl, likeParams, new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                    }

                    // On "200" the header's like state, icon and count flip together. Example:
                    // isLike 0 with likeNum 9 becomes 1 with 10, and the filled icon is shown.
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        Gson gson = new Gson();
                        ClickCommentResultInfo ifo = gson.fromJson(responseString, ClickCommentResultInfo.class);
                        if (ifo.getCode().equals("200")) {
                            if (info.getIsLike() == 0) {
                                info.setIsLike(1);
                                dailyLikeImg.setImageResource(R.drawable.ic_like);
                                info.setLikeNum(info.getLikeNum() + 1);
                                articleLikeNum.setText("" + info.getLikeNum());
                            } else {
                                info.setIsLike(0);
                                dailyLikeImg.setImageResource(R.drawable.ic_unlike_white);
                                info.setLikeNum(info.getLikeNum() - 1);
                                articleLikeNum.setText(info.getLikeNum() + "");
                            }
                        }
                    }
                });
            }
        });

        dailyShareLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UMImage image = new UMImage(getContext(), R.mipmap.share_img);
                UMWeb web = new UMWeb("http://share.example:1020/cmweb/article.html?id=" + info.getNewsId() + "&type=2");
                web.setThumb(image);
                web.setTitle(info.getTitle());
                web.setDescription("#懒人铃声");

                shareType = 1;
                shareId = info.getNewsId();
                // Shares the article link with shareType 1 and the newsId, which the success
                // report in shareListener uses.
                ShareAction shareAction = new ShareAction(getActivity()).withMedia(web).setDisplayList(SHARE_MEDIA.SINA, SHARE_MEDIA.QZONE, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE).setCallback(shareListener);
                shareAction.open();
            }
        });

        showComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), MusicArticleDetaiActivity.class);
                intent.putExtra("newsId", info.getNewsId());
                intent.putExtra("type", info.getType());
                // Opens the same detail screen as the gif and text taps, with toComment set to
                // true.
                intent.putExtra("toComment", true);
                startActivity(intent);
            }
        });

        shareLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UMImage shareImage1 = new UMImage(getContext(), R.mipmap.share_img);
                UMWeb web1 = new UMWeb("http://share.example:1020/cmweb/single.html?id=" + info.getRing().getId() + "&type=1");
                web1.setTitle(info.getRing().getRingName());//标题
                web1.setThumb(shareImage1);  //缩略图
                web1.setDescription("#懒人铃声");//描述

                // Ring share from the header: shareType 2 with the ring id.
                shareType = 2;
                shareId = info.getRing().getId();

                new ShareAction(getActivity()).withMedia(web1)
                        .setDisplayList(SHARE_MEDIA.SINA, SHARE_MEDIA.QZONE, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
                        .setCallback(shareListener).open();
            }
        });

        articleTitle.setText(info.getTitle());
        articleShareNum.setText(info.getShareNum() + "");
        articleLikeNum.setText(info.getLikeNum() + "");
        articleCommentNum.setText(info.getCommentNum() + "");

        // Stores the ring for the header onClick cases. A ring with an icon URL shows the icon and
        // hides the line image, otherwise the line image is shown.
        ringInfo = info.getRing();
        if (ringInfo.getMvIconUrl() != null) {
            Glide.with(getContext()).load(ringInfo.getMvIconUrl()).asBitmap().into(musicIcon);
            musicLine.setVisibility(View.GONE);
        } else {
            musicLine.setVisibility(View.VISIBLE);
        }

        // Toggles the header ring's panel. On opening, adapter.clicked(-2) is passed, a value that
        // matches no row.
        tvPlayNum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (childLinear.getVisibility() != View.VISIBLE) {
                    childLinear.setVisibility(View.VISIBLE);
                    tvPlayNum.setImageResource(R.mipmap.spread);
                    adapter.clicked(-2);
                } else {
                    tvPlayNum.setImageResource(R.mipmap.unspread);
                    childLinear.setVisibility(View.GONE);
                }
            }
        });

        if (ringInfo.getIsLike() == 1) {
            musicLikeImg.setImageResource(R.drawable.ic_like);
        } else {
            musicLikeImg.setImageResource(R.drawable.ic_unlike);
        }
        gifImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), MusicArticleDetaiActivity.class);
                intent.putExtra("newsId", info.getNewsId());
                intent.putExtra("type", info.getType());
                startActivity(intent);
            }
        });
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), MusicArticleDetaiActivity.class);
                intent.putExtra("newsId", info.getNewsId());
                intent.putExtra("type", info.getType());
                startActivity(intent);
            }
        });
        // Sets the description in full; textShow, which cuts long text, is not used here.
        textView.setText(info.getNewsDesc());

        String preview = info.getPreview();
        Glide.with(getContext()).load(preview).into(gifImageView);

        showRingInfo(info.getRing());
    }

    /**
     * Draws the ring's name, singer, icon and formatted play count in the header, and wires its
     * play tap. A null name, singer or icon leaves the previous value in place.
     */
    public void showRingInfo(final RingInfo ringInfo) {
        if (ringInfo.getMvIconUrl() != null) {
            Glide.with(getContext()).load(ringInfo.getMvIconUrl()).asBitmap().into(musicIcon);
        }

        if (ringInfo.getRingName() != null) {
            ringName.setText(ringInfo.getRingName());
        }

        if (ringInfo.getSingerName() != null) {
            singerName.setText(ringInfo.getSingerName());
        }

        if (ringInfo.getOperateType() != null && ringInfo.getOperateType() == userInfo.getOperateType()) {

            ringImg.setVisibility(View.GONE);
        }

        // Play counts below 10000 are shown as they are. Counts up to 99,999,999 are divided by
        // 10000 and shown with two decimals plus 万, and larger ones are divided by 100000000 plus
        // 亿. Example: "123456" gives 12.35万. Text that is not a decimal int makes Integer.valueOf
        // throw NumberFormatException.
        if (ringInfo.getRingingPlayAmount() != null && ringInfo.getRingingPlayAmount().length() != 0) {
            if (Integer.valueOf(ringInfo.getRingingPlayAmount()) < 10000) {
                playNum.setText(ringInfo.getRingingPlayAmount());
            } else if (Integer.valueOf(ringInfo.getRingingPlayAmount()) >= 10000 && Integer.valueOf(ringInfo.getRingingPlayAmount()) < 100000000) {
                String num = new DecimalFormat("0.00").format(Integer.valueOf(ringInfo.getRingingPlayAmount()) / (float) 10000);
                playNum.setText(num + "万");
            } else {
                String num = new DecimalFormat("0.00").format(Integer.valueOf(ringInfo.getRingingPlayAmount()) / (float) 100000000);
                playNum.setText(num + "亿");
            }
        } else {
            playNum.setText("0");
        }

        playBg.setAlpha(0.0f);

        // Header play: playback is claimed for this page and playPosition is set to -1, so the
        // handler draws header progress. The icon follows the last pause state in
        // MyApplication.isPause.
        llGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (musicService == null) {
                    musicService = ((MainActivity) getContext()).getMyMusicService();
                }

                if (mediaPlayer == null) {
                    mediaPlayer = musicService.getMediaPlayer();
                }

                musicService.setCurrentPage("musicFragment");
                musicService.start(ringInfo);

                playPosition = -1;

                btnStart.setVisibility(View.VISIBLE);
                if (MyApplication.isPause) {
                    btnStart.setImageResource(R.drawable.ic_player_pause);
                    playBg.setAlpha(0.4f);
                } else {
                    btnStart.setImageResource(R.drawable.ic_player_play);
                    playBg.setAlpha(0.4f);
                }
                ringName.setTextColor(getResources().getColor(R.color.new_red));

                // Clears any row's clicked state and playing mark, because only the header ring is
                // active now.
                adapter.setClickedId(-1);
                adapter.setPlayNum(-2);
                childLinear.setVisibility(View.VISIBLE);
                // The header progress view becomes the one the handler resets while another page
                // plays.
                myProgressBar = musicProgress;

                AppManager.setPlay(ringInfo.getId(), httpUtils, getContext(), 0, null);

            }
        });

    }

    public void getMusicPubCommentInfo(MusicArticleInfo info) {
        final List<String> comment = new ArrayList<String>();

        Map<String, String> commentMap = new HashMap<String, String>();
        String timeStamp = "" + MyApplication.getTime();
        commentMap.put("timestamp", timeStamp);
        commentMap.put("appKey", Comment.appkey);
        String sign = Md5Util.sign(commentMap, Comment.secret);
        commentMap.put("composeId", info.getNewsId());
        commentMap.put("sign", sign);
        commentMap.put("composeType", info.getType());
        String getCommentUrl = URLUtils.getCommentList();
        RequestParams getCommentParams = new RequestParams();
        getCommentParams.put("timestamp", timeStamp);
        getCommentParams.put("appKey", Comment.appkey);
        getCommentParams.put("composeId", info.getNewsId());
        getCommentParams.put("sign", sign);
        getCommentParams.put("userId", userInfo.getId());
        getCommentParams.put("pageSize", "5");
        getCommentParams.put("pageNum", "1");
        httpUtils.setTimeOut(10000);
        httpUtils.post(getContext(), getCommentUrl, getCommentParams, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Gson gson = new Gson();
                CommentResultInfo resultInfo = gson.fromJson(responseString, CommentResultInfo.class);
                if (resultInfo.getCode().equals("200")) {
                    for (CommentInfo i : resultInfo.getData()) {
                        if (i.getFromUserId() == null || i.getToUserId() == null) {
                            comment.add("<font color='#0068B6'>" + i.getUserName() + "</font><font color='#000000'>:" + i.getContent() + "</font>");
                        } else
                            comment.add("<font color='#0068B6'>" + i.getUserName() + "</font><font color='#000000'> 回复 </font><font color='#0068B6'>" + i.getToUserName() + "</font><font color='#000000'> :" + i.getContent() + "</font>");
                    }
                }
            }
        });
    }

    /**
     * Writes the values returned for the article at clickPosition, then redraws the list.
     * clickPosition must be a valid index, or get throws IndexOutOfBoundsException. The text
     * "empty" for a comment means keep the current one, and shareNum is stored through setReadNum.
     */
    public void setArticleData(int likeNum, int commentNum, String content1, String content2, int shareNum, int isLike) {
        musicArticleInfos.get(clickPosition).setLikeNum(likeNum);
        musicArticleInfos.get(clickPosition).setCommentNum(commentNum);
        musicArticleInfos.get(clickPosition).setIsLike(isLike);
        if (!content1.equals("empty")) musicArticleInfos.get(clickPosition).setCommentOne(content1);
        if (!content2.equals("empty")) musicArticleInfos.get(clickPosition).setCommentTwo(content2);
        musicArticleInfos.get(clickPosition).setReadNum(shareNum);
        adapter.notifyDataSetChanged();
    }

    /**
     * A null or empty list is ignored and the previous rings are kept. Any other list replaces the
     * contents of this fragment's own list.
     */
    public void setData(List<RingInfo> ringList) {
        if (ringList == null || ringList.isEmpty()) return;
        this.ringList.clear();
        this.ringList.addAll(ringList);
    }

    @Override
    public void onClick(View v) {
        // Header clicks. The tile cases pass fixed type ids, and the button cases act on the field
        // ringInfo from showMusicArticleInfo.
        switch (v.getId()) {
            case R.id.eight:
                Intent eightIntent = new Intent(getContext(), MoreArticleActivity.class);
                eightIntent.putExtra("typeId", "ff80808164889cdc0164891a20b0000c");
                startActivity(eightIntent);
                break;
            case R.id.listener_mine:
                Intent listenerIntent = new Intent(getContext(), MoreArticleActivity.class);
                listenerIntent.putExtra("typeId", "ff80808164d0591d0164d482204004f0");
                startActivity(listenerIntent);
                break;
            case R.id.liuxing_line:
                Intent lineIntent = new Intent(getContext(), MoreArticleActivity.class);
                lineIntent.putExtra("typeId", "ff80808165370dee0165377d1ade0040");
                startActivity(lineIntent);
                break;
            case R.id.liuxing_music:
                Intent popularIntent = new Intent(getContext(), MoreArticleActivity.class);
                popularIntent.putExtra("typeId", "4028800164444ea30164445344650006");
                startActivity(popularIntent);
                break;
            case R.id.music_comment_linear:
                String composeId = ringInfo.getId();
                Intent commentIntent = new Intent(getContext(), CommentActivity.class);
                commentIntent.putExtra("ring_info", ringInfo);
                commentIntent.putExtra("composeId", composeId);
                startActivity(commentIntent);
                break;
            case R.id.music_download_linear:
                // Same download steps as the row case in setAdapterClick: canDownload check,
                // file-exists check, name guard, URL-to-id entry, then detect. No behavior event
                // is recorded here.
                String path = Constants.ringCachePath + File.separator + ringInfo.getRingName() + ".mp3";
                if (ringInfo.getCanDownload() == 0) {
                    return;
                }
                downloadId = ringInfo.getId();
                if (FileUtil.isExist(path)) {
                    Toast.makeText(getContext(), "该歌曲已下载。", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (downloadName.contains(ringInfo.getRingName() + ".mp3")) {
                    Toast.makeText(getContext(), "该歌曲正在下载中...", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    downloadName.add(ringInfo.getRingName() + ".mp3");
                    downloadIds.put(ringInfo.getRingingDownloadUrl(), ringInfo.getId());
                }

                FileDownloader.detect(ringInfo.getRingingDownloadUrl(), new OnDetectBigUrlFileListener() {
                    @Override
                    public void onDetectNewDownloadFile(String downloadUrl, String fileName, String saveDir, long
                            fileSize) {
                        FileDownloader.createAndStart(downloadUrl, Constants.ringCachePath, ringInfo.getRingName() + ".mp3");
                    }

                    @Override
                    public void onDetectUrlFileExist(String downloadUrl) {
                        FileDownloader.reStart(downloadUrl);
                    }

                    @Override
                    public void onDetectUrlFileFailed(String url, DetectBigUrlFileFailReason detectBigUrlFileFailReason) {
                        Toast.makeText(getContext(), "下载链接失效，该歌曲无法下载", Toast.LENGTH_SHORT).show();
                        downloadName.remove(ringInfo.getRingName() + ".mp3");

                        Map<String, String> changeMap = new HashMap<String, String>();
                        String timeStamp = "" + MyApplication.getTime();
                        changeMap.put("timestamp", timeStamp);
                        changeMap.put("appKey", Comment.appkey);
                        changeMap.put("sign", Md5Util.sign(changeMap, Comment.secret));
                        changeMap.put("id", ringInfo.getId());
                        String changeDownload = URLUtils.getChangeDownload();
                        RequestParams changeParams = new RequestParams(changeMap);
                        httpUtils.post(getContext(), changeDownload, changeParams, new TextHttpResponseHandler() {
                            @Override
                            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                            }

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, String responseString) {

                            }
                        });
                    }
                });
                break;
            // Header ring like. On "200" the ring's state and count flip and only the header icon
            // changes. The count text is not redrawn.
            case R.id.music_like_linear:
                Map<String, String> likeMap = new HashMap<String, String>();
                String likeTime = "" + MyApplication.getTime();
                likeMap.put("timestamp", likeTime);
                likeMap.put("appKey", Comment.appkey);
                likeMap.put("sign", Md5Util.sign(likeMap, Comment.secret));
                likeMap.put("userId", userInfo.getId());
                likeMap.put("typeId", ringInfo.getId());
                String likeUrl = URLUtils.getLike();
                RequestParams likeParams = new RequestParams(likeMap);
                likeParams.put("type", Integer.valueOf("2"));

                httpUtils.post(getContext(), likeUrl, likeParams, new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        Gson gson = new Gson();
                        ClickCommentResultInfo info = gson.fromJson(responseString, ClickCommentResultInfo.class);
                        if (info.getCode().equals("200")) {
                            if (ringInfo.getIsLike() == 1) {
                                ringInfo.setIsLike(0);
                                ringInfo.setLikeNum(ringInfo.getLikeNum() - 1);
                                musicLikeImg.setImageResource(R.drawable.ic_unlike);
                            } else {
                                ringInfo.setIsLike(1);
                                musicLikeImg.setImageResource(R.drawable.ic_like);
                                ringInfo.setLikeNum(ringInfo.getLikeNum() + 1);
                            }
                        }
                    }
                });
                break;
            case R.id.music_share_linear:
                UMImage shareImage = new UMImage(getContext(), R.mipmap.share_img);
                // Uses the article link with the ring's id, and stores shareType 1 and the ring id
                // for the success report.
                UMWeb web = new UMWeb("http://share.example:1020/cmweb/article.html?id=" + ringInfo.getId() + "&type=1");
                web.setTitle(ringInfo.getRingName());//标题
                web.setThumb(shareImage);  //缩略图
                web.setDescription("#懒人铃声");//描述

                shareType = 1;
                shareId = ringInfo.getId();

                new ShareAction(getActivity()).withMedia(web)
                        .setDisplayList(SHARE_MEDIA.SINA, SHARE_MEDIA.QZONE, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
                        .setCallback(shareListener).open();
                break;
            case R.id.setting_linear:
                // Opens ring settings with the cached file path, adding ringId only when the ring
                // has one.
                String filePath = Constants.ringCachePath + File.separator + ringInfo.getRingName() + ".mp3";
                String ringingId = ringInfo.getRingingId();
                Intent settingIntent = new Intent(getContext(), SettingRingActivity.class);
                if (ringingId != null) {
                    settingIntent.putExtra("ringId", ringingId);
                }
                settingIntent.putExtra("path", filePath);
                startActivity(settingIntent);
                break;
            case R.id.sound:
                Intent soundIntent = new Intent(getContext(), MoreArticleActivity.class);
                soundIntent.putExtra("typeId", "ff80808164d971760164d9b500fc0015");
                startActivity(soundIntent);
                break;
            case R.id.sound_img:
                Intent soundImgIntent = new Intent(getContext(), MoreArticleActivity.class);
                soundImgIntent.putExtra("typeId", "ff8080816545ab9a016545d659570275");
                startActivity(soundImgIntent);
                break;
            case R.id.star:
                Intent starIntent = new Intent(getContext(), MoreArticleActivity.class);
                starIntent.putExtra("typeId", "ff80808164926d59016493badd030014");
                startActivity(starIntent);
                break;
            default:
                break;
        }
    }

    /**
     * Stops the progress ticker started in onCreateView; the next view starts its own.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (tickThread != null) {
            // interrupt wakes the ticker from sleep so its run method returns. The field is
            // cleared so a later view can start a fresh thread.
            tickThread.interrupt();
            tickThread = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stops download events from reaching this fragment, pairing with the registration in
        // onCreateView.
        DownloadUtil.unregisterDownloadStatusListener(fileDownloadStatusListener);
    }

    public void initView(View view) {
    }

    /**
     * Share callbacks. A successful share is reported using shareType and shareId as set by the
     * click that opened the panel. An error shows a toast with the message.
     */
    private UMShareListener shareListener = new UMShareListener() {

        @Override

        public void onResult(SHARE_MEDIA platform) {

            Toast.makeText(getContext(), "成功了", Toast.LENGTH_LONG).show();
            Map<String, String> map = new HashMap<String, String>();
            String timeStamp = "" + MyApplication.getTime();
            map.put("timestamp", timeStamp);
            map.put("appKey", Comment.appkey);
            // Signed over timestamp and appKey only. type and id are added after signing.
            map.put("sign", Md5Util.sign(map, Comment.secret));
            map.put("type", shareType + "");
            map.put("id", shareId);
            String behvior = URLUtils.getShare();
            RequestParams params = new RequestParams(map);
            httpUtils.post(getContext(), behvior, params, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {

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

        @Override

        public void onStart(SHARE_MEDIA platform) {
        }

    };

    /**
     * Download events for all files registered through DownloadUtil. Prepared shows a start toast,
     * completed reports the ring id, and failed frees the file name.
     */
    private OnFileDownloadStatusListener fileDownloadStatusListener = new OnDownloadStatusListener() {

        @Override
        public void onFileDownloadStatusRetrying(DownloadFileInfo downloadFileInfo, int retryTimes) {
            super.onFileDownloadStatusRetrying(downloadFileInfo, retryTimes);
        }

        @Override
        public void onFileDownloadStatusWaiting(DownloadFileInfo downloadFileInfo) {
            super.onFileDownloadStatusWaiting(downloadFileInfo);
        }

        @Override
        public void onFileDownloadStatusPreparing(DownloadFileInfo downloadFileInfo) {
            super.onFileDownloadStatusPreparing(downloadFileInfo);
            //准备中（即，正在连接资源）
        }

        @Override
        public void onFileDownloadStatusPrepared(DownloadFileInfo downloadFileInfo) {
            // Fires once the downloader has connected to the resource, before any bytes arrive.
            super.onFileDownloadStatusPrepared(downloadFileInfo);
            //已准备好（即，已经连接到资源）
            Toast.makeText(getContext(), "开始下载...", Toast.LENGTH_SHORT).show();

        }

        @Override
        public void onFileDownloadStatusDownloading(DownloadFileInfo downloadFileInfo, float downloadSpeed, long remainingTime) {
            super.onFileDownloadStatusDownloading(downloadFileInfo, downloadSpeed, remainingTime);
            //下载中
            int allSize = (int) downloadFileInfo.getFileSizeLong();
            int currSize = (int) downloadFileInfo.getDownloadedSizeLong();
            if ((double) allSize / Integer.MAX_VALUE > 1.0d) {
                allSize = allSize / 1024;
                currSize = currSize / 1024;
            }

        }

        @Override
        public void onFileDownloadStatusPaused(DownloadFileInfo downloadFileInfo) {
            super.onFileDownloadStatusPaused(downloadFileInfo);
            //暂停下载
        }

        @Override
        public void onFileDownloadStatusCompleted(DownloadFileInfo downloadFileInfo) {
            super.onFileDownloadStatusCompleted(downloadFileInfo);
            //下载完成，可以开始使用了

            if (musicService == null) {
                // The service is looked up through MainActivity if it is missing, so the host must
                // be MainActivity.
                musicService = ((MainActivity) getContext()).getMyMusicService();
            }

            Toast.makeText(getContext(), "下载完成。", Toast.LENGTH_SHORT).show();

            Map<String, String> commentMap = new HashMap<String, String>();
            String timeStamp = "" + MyApplication.getTime();
            commentMap.put("timestamp", timeStamp);
            commentMap.put("appKey", Comment.appkey);
            commentMap.put("sign", Md5Util.sign(commentMap, Comment.secret));
            // Reports the completed download under the id recorded for its URL, or under
            // downloadId, the last ring whose download was requested, when none was recorded.
            String finishedId = downloadIds.remove(downloadFileInfo.getUrl());
            commentMap.put("id", finishedId != null ? finishedId : downloadId);
            String downloadUrl1 = URLUtils.getDownload();
            RequestParams deleteCommentParams = new RequestParams(commentMap);
            httpUtils.post(getContext(), downloadUrl1, deleteCommentParams, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {

                }
            });
        }

        @Override
        public void onFileDownloadStatusFailed(String url, DownloadFileInfo downloadFileInfo, FileDownloadStatusFailReason failReason) {
            super.onFileDownloadStatusFailed(url, downloadFileInfo, failReason);
            //下载失败
            if (downloadFileInfo != null) downloadName.remove(downloadFileInfo.getFileName());
            // Failure type and cause are read here. Each type branch is left without action.
            String failType = failReason.getType();
            String failUrl = failReason.getUrl();
            if (FileDownloadStatusFailReason.TYPE_URL_ILLEGAL.equals(failType)) {
                // 下载failUrl时出现url错误
            } else if (FileDownloadStatusFailReason.TYPE_STORAGE_SPACE_IS_FULL.equals(failType)) {
                // 下载failUrl时出现本地存储空间不足
            } else if (FileDownloadStatusFailReason.TYPE_NETWORK_DENIED.equals(failType)) {
                // 下载failUrl时出现无法访问网络
            } else if (FileDownloadStatusFailReason.TYPE_NETWORK_TIMEOUT.equals(failType)) {
                // 下载failUrl时出现连接超时
            } else {
                // 更多错误....
            }

            // 查看详细异常信息
            Throwable failCause = failReason.getCause();
            String failMsg = failReason.getMessage();

        }

    };

}
