/*
 * Shows saved favourites in a ViewPager whose four pages are, in list order, the comment, song,
 * album and video fragments, with a row of text labels above it acting as tabs. Swiping fires
 * onPageSelected and tapping a label calls setCurrentItem, and both paths recolour the labels so
 * the one for the current page gets the red highlight. A MusicFloatWindow is attached to the root
 * layout, handed to the song and article fragments, and torn down in onDestroy. getMyLike posts a
 * signed request carrying the user id and type 1 to the URL from URLUtils.getMyMessage.
 */
package com.velravo.lrls.activity5;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.velravo.lrls.MyApplication;
import com.velravo.lrls.R;
import com.velravo.lrls.activity5.view.MusicFloatWindow;
import com.velravo.lrls.activity5.view.MyLikeAlbumFragment;
import com.velravo.lrls.activity5.view.MyLikeArticleFragment;
import com.velravo.lrls.activity5.view.MyLikeSongFragment;
import com.velravo.lrls.adapter.MyPageAdapter;
import com.velravo.lrls.fragment.MyLikeCommentFragment;
import com.velravo.lrls.fragment.MyLikeVideoFragment;
import com.velravo.lrls.util.AppManager;
import com.velravo.lrls.util.Comment;
import com.velravo.lrls.util.HttpUtils;
import com.velravo.lrls.util.Md5Util;
import com.velravo.lrls.util.URLUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

/**
 * 我的收藏页
 */
public class MyLikeActivity extends BasicsActivity {

    private String TAG = com.velravo.lrls.activity.MyLikeActivity.class.getSimpleName();
    private HttpUtils httpUtils = new HttpUtils();
    /**
     * Pages for the ViewPager; the order in which onCreate adds them fixes the page index each
     * label jumps to.
     */
    private List<Fragment> fragmentList = new ArrayList<>();

    private MyPageAdapter myPageAdapter;
    private ViewPager myLikePage;

    /**
     * The comment, album and video fragments come from their static factories when the fields are
     * initialised, while the song and article ones are built in onCreate because their factories
     * need the float window.
     */
    private MyLikeCommentFragment myLikeCommentFragment = MyLikeCommentFragment.getFragment();
    private MyLikeSongFragment myLikeSongFragment;
    private MyLikeAlbumFragment myLikeAlbumFragment = MyLikeAlbumFragment.getFragment();
    private MyLikeArticleFragment myLikeArticleFragment;
    private MyLikeVideoFragment myLikeVideoFragment = MyLikeVideoFragment.getInstace();

    private TextView video;

    private LinearLayout videoLinear;
    private TextView article;

    private LinearLayout articleLinear;
    private TextView comment;

    private TextView song;

    private TextView album;

    private LinearLayout commentLinear;
    private LinearLayout songLinear;
    private LinearLayout albumLinear;
    private Map<String, Fragment> fragmentMap;

    private RelativeLayout acticity_my_like_rl;
    /**
     * Floating music control, created in onCreate on top of acticity_my_like_rl and released in
     * onDestroy.
     */
    private MusicFloatWindow musicFloatWindow;
    private boolean flag = true;

    /**
     * Looks up the platform dimension resource status_bar_height and returns its pixel size; when
     * getIdentifier finds no such resource it returns 0, which gives a zero-height tint view in
     * onCreate.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }
    public static String currentTag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // From Lollipop the window can colour the status bar itself; on older versions a plain
        // View with the status bar's height, filled with the same red, is added to the decor view
        // as a tint strip.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(getResources().getColor(R.color.new_red));
        } else {
            ViewGroup window = (ViewGroup) getWindow().getDecorView();
            View statusBarTintView = new View(this);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight());
            statusBarTintView.setBackgroundColor(getResources().getColor(R.color.new_red));
            window.addView(statusBarTintView, params);
        }
        setContentView(R.layout.activity_my_like);
        acticity_my_like_rl = (RelativeLayout) findViewById(R.id.acticity_my_like_rl);
        // The float window has to exist before the song and article fragments are obtained on the
        // next lines, since both factories take it.
        musicFloatWindow = new MusicFloatWindow(this);
        musicFloatWindow.addFloatWindow(acticity_my_like_rl);
        myLikeSongFragment = MyLikeSongFragment.getFragment(musicFloatWindow);
        myLikeArticleFragment = MyLikeArticleFragment.getFragment(musicFloatWindow);
        // Label colours: normalColor for idle labels, and curColor, the same red as the status
        // bar, for the label of the visible page.
        final int normalColor = getResources().getColor(R.color.new_music_article_text_color);
        final int curColor = getResources().getColor(R.color.new_red);

        // Page indices follow this insertion order: 0 comment, 1 song, 2 album, 3 video. The
        // switch in onPageSelected and the setCurrentItem calls in the click listeners rely on it,
        // so reordering here needs matching edits there.
        fragmentList.add(myLikeCommentFragment);
        fragmentList.add(myLikeSongFragment);
        fragmentList.add(myLikeAlbumFragment);
        fragmentList.add(myLikeVideoFragment);

        comment = (TextView) findViewById(R.id.comment);
        song = (TextView) findViewById(R.id.song);
        album = (TextView) findViewById(R.id.album);
        article = (TextView) findViewById(R.id.article);
        video = (TextView) findViewById(R.id.video);

        commentLinear = (LinearLayout) findViewById(R.id.my_like_comment);
        songLinear = (LinearLayout) findViewById(R.id.my_like_song);
        albumLinear = (LinearLayout) findViewById(R.id.my_like_album);
        articleLinear = (LinearLayout) findViewById(R.id.my_like_article);
        // The article label row is hidden, which leaves four visible labels for the four pages.
        articleLinear.setVisibility(View.GONE);
        videoLinear = (LinearLayout) findViewById(R.id.my_like_video);

        myPageAdapter = new MyPageAdapter(getSupportFragmentManager(), fragmentList);
        myLikePage = (ViewPager) findViewById(R.id.my_like_page);
        myLikePage.setAdapter(myPageAdapter);
        // With only four pages, a limit of 4 keeps every other page within range of the current
        // one, so the ViewPager keeps all of them instead of destroying off-screen ones.
        myLikePage.setOffscreenPageLimit(4);
        myLikePage.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Each case paints one label with curColor and all the others with normalColor.
                // For example, swiping to position 3 turns the video label red and sets the
                // comment, song, album and article labels back to normal.
                switch (position) {
                    case 0:
                        comment.setTextColor(curColor);
                        song.setTextColor(normalColor);
                        album.setTextColor(normalColor);
                        video.setTextColor(normalColor);
                        article.setTextColor(normalColor);
                        break;
                    case 1:
                        comment.setTextColor(normalColor);
                        song.setTextColor(curColor);
                        album.setTextColor(normalColor);
                        video.setTextColor(normalColor);
                        article.setTextColor(normalColor);
                        break;
                    case 2:
                        comment.setTextColor(normalColor);
                        song.setTextColor(normalColor);
                        album.setTextColor(curColor);
                        video.setTextColor(normalColor);
                        article.setTextColor(normalColor);
                        break;
                    case 3:
                        comment.setTextColor(normalColor);
                        song.setTextColor(normalColor);
                        album.setTextColor(normalColor);
                        video.setTextColor(curColor);
                        article.setTextColor(normalColor);
                        break;
                    case 4:
                        comment.setTextColor(normalColor);
                        song.setTextColor(normalColor);
                        album.setTextColor(normalColor);
                        video.setTextColor(normalColor);
                        article.setTextColor(curColor);
                        break;
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Each label handler colours the tapped label at once and then switches the page; when the
        // page really changes, onPageSelected repeats the colouring for that index.
        commentLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                comment.setTextColor(curColor);
                song.setTextColor(normalColor);
                album.setTextColor(normalColor);
                video.setTextColor(normalColor);
                article.setTextColor(normalColor);
                myLikePage.setCurrentItem(0);
            }
        });
        songLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                comment.setTextColor(normalColor);
                song.setTextColor(curColor);
                album.setTextColor(normalColor);
                video.setTextColor(normalColor);
                article.setTextColor(normalColor);
                myLikePage.setCurrentItem(1);
            }
        });
        albumLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                comment.setTextColor(normalColor);
                song.setTextColor(normalColor);
                album.setTextColor(curColor);
                article.setTextColor(normalColor);
                myLikePage.setCurrentItem(2);
            }
        });
        articleLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                comment.setTextColor(normalColor);
                song.setTextColor(normalColor);
                album.setTextColor(normalColor);
                video.setTextColor(normalColor);
                article.setTextColor(curColor);
                myLikePage.setCurrentItem(4);
            }
        });
        videoLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                comment.setTextColor(normalColor);
                song.setTextColor(normalColor);
                album.setTextColor(normalColor);
                video.setTextColor(curColor);
                article.setTextColor(normalColor);
                myLikePage.setCurrentItem(3);
            }
        });

        // The back control closes the activity, which then runs onDestroy below.
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Builds the parameters in two stages. Timestamp and appKey go into the map that Md5Util.sign
     * hashes with Comment.secret, and only then are sign and userId added, so userId is sent but
     * is not part of the signed input. The user info from AppManager must be present, since getId
     * is called on it directly.
     */
    public void getMyLike() {
        Map map = new HashMap();
        map.put("timestamp", "" + MyApplication.getTime());
        map.put("appKey", Comment.appkey);
        String sign = Md5Util.sign(map, Comment.secret);
        map.put("sign", sign);
        map.put("userId", AppManager.getAppManager().getUserInfo().getId());
        String url = URLUtils.getMyMessage();
        RequestParams params = new RequestParams(map);
        // type is sent as the integer 1 and is added after RequestParams has been built from the
        // map.
        params.put("type", Integer.valueOf("1"));
        // Ten-second timeout, given in milliseconds.
        httpUtils.setTimeOut(10000);
        httpUtils.post(MyLikeActivity.this, url, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

            }
        });
    }

    /**
     * Releases the float window after the superclass teardown and clears flag.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        musicFloatWindow.onDestroy();
        flag = false;
    }


}
