package com.velravo.lrls.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velravo.lrls.R;

/**
 * One ring row inside an article: cover with progress ring and play state, ring and artist name,
 * play count (llGroup), and below it the action bar (llChild) that opens when the row is played.
 * The owning screen fills the views and sets their listeners; refresh, pause and play move the
 * row between its idle, paused and playing looks.
 */
public class MyMusicView extends LinearLayout {
    public CircleImageView musicIcon;
    public ImageView musicLine;
    public ImageView playBg;
    public ImageView btnStart;
    public CircleProgressView musicProgress;
    public TextView ringName;
    public TextView artistName;
    public TextView playNum;
    public ImageView ringImg;
    public LinearLayout llGroup;
    public LinearLayout llChild;
    public LinearLayout likeLinear;
    public ImageView likeImg;
    public LinearLayout downloadLinear;
    public ImageView downloadImg;
    public LinearLayout settingLinear;
    public LinearLayout settingRingLinear;
    public LinearLayout shareLinear;
    public LinearLayout commentLinear;
    private ColorStateList ringNameColor;

    public MyMusicView(Context context) {
        this(context, null);
    }

    public MyMusicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_my_music, this, true);
        musicIcon = (CircleImageView) findViewById(R.id.musicIcon);
        musicLine = (ImageView) findViewById(R.id.music_line);
        playBg = (ImageView) findViewById(R.id.play_bg);
        btnStart = (ImageView) findViewById(R.id.btnStart);
        musicProgress = (CircleProgressView) findViewById(R.id.musicProgress);
        ringName = (TextView) findViewById(R.id.tvRingName);
        artistName = (TextView) findViewById(R.id.tvArtistName);
        playNum = (TextView) findViewById(R.id.music_play_num);
        ringImg = (ImageView) findViewById(R.id.music_ring_img);
        llGroup = (LinearLayout) findViewById(R.id.llGroup);
        llChild = (LinearLayout) findViewById(R.id.llChild);
        likeLinear = (LinearLayout) findViewById(R.id.music_like_linear);
        likeImg = (ImageView) findViewById(R.id.music_like_img);
        downloadLinear = (LinearLayout) findViewById(R.id.music_download_linear);
        downloadImg = (ImageView) findViewById(R.id.music_download_img);
        settingLinear = (LinearLayout) findViewById(R.id.setting_linear);
        settingRingLinear = (LinearLayout) findViewById(R.id.setting_ring_linear);
        shareLinear = (LinearLayout) findViewById(R.id.music_share_linear);
        commentLinear = (LinearLayout) findViewById(R.id.music_comment_linear);
        ringNameColor = ringName.getTextColors();
    }

    /** Back to the idle look: no dimming, no play button, action bar closed, progress at 0. */
    public void refresh() {
        playBg.setAlpha(0f);
        btnStart.setVisibility(GONE);
        llChild.setVisibility(GONE);
        ringName.setTextColor(ringNameColor);
        musicProgress.setProgress(0);
    }

    public void pause() {
        btnStart.setImageResource(R.drawable.ic_player_pause);
    }

    public void play() {
        btnStart.setImageResource(R.drawable.ic_player_play);
    }
}
