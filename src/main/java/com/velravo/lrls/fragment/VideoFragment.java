/*
 * Shows one short video as a page: it inflates the play layout, reads the ShortVideoInfo passed in
 * its arguments under VIDEO, and loads that video's cover image with Glide. The lifecycle
 * callbacks and setUserVisibleHint pause or resume the VideoView and the MediaPlayer, and onStop
 * releases the player. getVideoUrl builds the expected cached file path for a video.
 * addVideoNumber posts a signed counter request for the current video.
 */
package com.velravo.lrls.fragment;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.velravo.lrls.MyApplication;
import com.velravo.lrls.R;
import com.velravo.lrls.model.ShortVideoInfo;
import com.velravo.lrls.util.Comment;
import com.velravo.lrls.util.Constants;
import com.velravo.lrls.util.HttpUtils;
import com.velravo.lrls.util.Md5Util;
import com.velravo.lrls.util.URLUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;

public class VideoFragment extends Fragment {

    private VideoView vvShortVideoPlay;
    private RelativeLayout rlShortVideoPlayImg;
    private ImageView ivShortVideoPlayImg;
    private ImageView ivShortVideoPlayPause;

    /**
     * Bundle key under which the creator stores the ShortVideoInfo that onCreateView reads back.
     */
    public final static String VIDEO = "VIDEO";
    private ShortVideoInfo videoInfo;
    /**
     * Only when this is true does onResume call resume on the VideoView.
     */
    private boolean isPlay;



    /**
     * Every use checks for null first, and onStop nulls it after release, so visibility changes
     * after onStop do nothing.
     */
    private MediaPlayer mPlayer;



    /**
     * Type codes for addVideoNumber: 1 selects the play-count endpoint and 2 the share-count
     * endpoint.
     */
    private final int TYPE_ADD_PLAY = 1;
    private final int TYPE_ADD_SHARE = 2;
    private final int TYPE_ADD_DOWNLOAD = 3;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {




        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_video_play_item, null);

        vvShortVideoPlay = (VideoView) view.findViewById(R.id.vvShortVideoPlay);

        rlShortVideoPlayImg = (RelativeLayout) view.findViewById(R.id.rlShortVideoPlayImg);
        ivShortVideoPlayImg = (ImageView) view.findViewById(R.id.ivShortVideoPlayImg);

        ivShortVideoPlayPause = (ImageView) view.findViewById(R.id.ivShortVideoPlayPause);


        // Precondition: the arguments Bundle must be set and hold a ShortVideoInfo under VIDEO, or
        // this line throws.
        videoInfo = (ShortVideoInfo) getArguments().getSerializable(VIDEO);


        Glide.with(getContext()).load(videoInfo.getShowIcon()).into(ivShortVideoPlayImg);








        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // No player yet, so there is nothing to start or pause.
        if (mPlayer == null) {
            return;
        }
        // A pager calls this as the page becomes current or leaves, so playback follows which page
        // is on screen.
        if (isVisibleToUser) {
            mPlayer.start();
        } else {
            mPlayer.pause();
        }
    }

    /**
     * Example: a video named "intro" gives ringCachePath + "/" + "intro.mp4" on Android, and a
     * null info gives the empty string.
     */
    public String getVideoUrl(ShortVideoInfo videoInfo) {


        return videoInfo != null ? Constants.ringCachePath + File.separator + videoInfo.getName() + ".mp4" : "";
    }

    @Override
    public void onResume() {
        super.onResume();
        // Guards the case where the view was never created.
        if (vvShortVideoPlay == null) {
            return;
        }

        if (isPlay) {
            vvShortVideoPlay.resume();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        if (vvShortVideoPlay == null) {
            return;
        }
        if (vvShortVideoPlay != null && vvShortVideoPlay.isPlaying()) {
            vvShortVideoPlay.pause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mPlayer != null) {
            // Frees the player's native resources; nulling it afterwards makes setUserVisibleHint
            // return early.
            mPlayer.release();
            mPlayer = null;
        }
    }

    private void addVideoNumber(int type) {

        String url = "";
        if (type == TYPE_ADD_PLAY) {

            url = URLUtils.getVideoAddPlayNum();
        } else if (type == TYPE_ADD_SHARE) {

            url = URLUtils.getVideoAddShareNum();
        }


        Map<String, String> stringMap = new HashMap<>();
        // Order matters: the sign is computed over a map holding only timestamp and appKey, so it
        // must be added after them.
        stringMap.put("timestamp", MyApplication.getTime() + "");
        stringMap.put("appKey", Comment.appkey);
        stringMap.put("sign", Md5Util.sign(stringMap, Comment.secret));
        RequestParams params = new RequestParams(stringMap);
        // videoId is added outside the signed map, so it is sent but not covered by the sign.
        params.put("videoId", videoInfo.getVideoId());
        HttpUtils utils = new HttpUtils();
        // Timeout in milliseconds, 10 seconds.
        utils.setTimeOut(10000);
        utils.post(getContext(), url, params, new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                        if (TextUtils.isEmpty(s)) {

                        } else {

                        }
                    }

                    @Override
                    public void onSuccess(int i, Header[] headers, String s) {
                        if (TextUtils.isEmpty(s)) {

                        } else {

                        }
                    }
                }
        );


    }
}
