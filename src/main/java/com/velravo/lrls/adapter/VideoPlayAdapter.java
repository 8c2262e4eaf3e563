/*
 * Plays one short video at a time in a RecyclerView list, while every bound row loads its cover
 * with Glide. Only the row at firstPlayPosition gets a VideoView source, looping playback and
 * tap-to-pause, and only while play is true. setPlayPosition moves playback and rebinds all rows.
 * setPlay(false) followed by a rebind pauses the playing row and the last prepared MediaPlayer,
 * which is kept in a public field. Each preparation triggers addVideoNumber, which posts a signed
 * play-count request whose response is discarded.
 */
package com.velravo.lrls.adapter;

import android.content.Context;
import android.media.MediaPlayer;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;
import com.velravo.lrls.MyApplication;
import com.velravo.lrls.R;
import com.velravo.lrls.model.ShortVideoInfo;
import com.velravo.lrls.util.AppManager;
import com.velravo.lrls.util.Comment;
import com.velravo.lrls.util.Constants;
import com.velravo.lrls.util.FileUtil;
import com.velravo.lrls.util.HttpUtils;
import com.velravo.lrls.util.Md5Util;
import com.velravo.lrls.util.URLUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

public class VideoPlayAdapter extends RecyclerView.Adapter<VideoPlayAdapter.ViewHolder> {

    private List<ShortVideoInfo> shortVideoInfos;
    private Context context;

    private final int TYPE_ADD_PLAY = 1;
    private final int TYPE_ADD_SHARE = 2;
    private final int TYPE_ADD_DOWNLOAD = 3;
    /**
     * Position of the row allowed to play; it defaults to the first row.
     */
    private int firstPlayPosition = 0;
    public MediaPlayer mediaPlayer;
    /**
     * When false, binding the play position pauses playback instead of starting it. A change takes
     * effect only at the next bind.
     */
    private boolean play=true;

    public VideoPlayAdapter(Context mContext, List<ShortVideoInfo> videoInfos) {
        context = mContext;
        shortVideoInfos = videoInfos;
    }

    /**
     * Changes the position without any notify call, so rows already bound keep their state until
     * they are rebound.
     */
    public void setFirstPlayPosition(int position) {
        firstPlayPosition = position;
    }

    /**
     * Does nothing when the position is unchanged. Otherwise it rebinds every row, so the new
     * position plays and the old one is bound as a cover-only row.
     */
    public void setPlayPosition(int position) {
        if (firstPlayPosition == position) {
            return;
        }
        firstPlayPosition = position;
        notifyDataSetChanged();
    }

    /**
     * Appends to the list passed to the constructor without any change notification. The new rows
     * appear only after a later notify, such as the one in setPlayPosition.
     */
    public void addData(List<ShortVideoInfo> shortVideoInfos){
        if(shortVideoInfos!=null){
            this.shortVideoInfos.addAll(shortVideoInfos);
        }
    }

    public void setPlay(boolean islay){
        play=islay;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_video_play_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder viewHolder, final int i) {
        if (shortVideoInfos != null) {
            final ShortVideoInfo shortVideoInfo = shortVideoInfos.get(i);
            Glide.with(context).load(shortVideoInfo.getShowIcon()).into(viewHolder.ivShortVideoPlayImg);
            Log.e("video img",shortVideoInfo.getName()+"  "+shortVideoInfo.getShowIcon());
            if (i == firstPlayPosition&&play) {
                MobclickAgent.onEvent(context, "60007");
                if (TextUtils.isEmpty(shortVideoInfo.getShowIcon())) {
                    viewHolder.rlShortVideoPlayImg.setVisibility(View.GONE);
                } else {
                    viewHolder.rlShortVideoPlayImg.setVisibility(View.VISIBLE);
                    Glide.with(context).load(shortVideoInfo.getShowIcon()).into(viewHolder.ivShortVideoPlayImg);
                }

                // Prefers the cached file named after the video (see getVideoUrl) and falls back
                // to the remote URL.
                if (FileUtil.isExist(getVideoUrl(shortVideoInfo))) {
                    viewHolder.vvShortVideoPlay.setVideoPath(getVideoUrl(shortVideoInfo));
                } else {
                    viewHolder.vvShortVideoPlay.setVideoPath(shortVideoInfo.getVideoUrl());
                }
                // Once the video is prepared, the cover fades out over 1500 ms and is hidden, and
                // isPlay enables taps. Playback then starts and one play is reported.
                viewHolder.vvShortVideoPlay.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer p1) {
                        mediaPlayer = p1;
                        AlphaAnimation alphaAnimation1 = new AlphaAnimation(1, 0);
                        alphaAnimation1.setDuration(1500);
                        alphaAnimation1.setFillAfter(true);
                        viewHolder.rlShortVideoPlayImg.startAnimation(alphaAnimation1);
                        viewHolder.rlShortVideoPlayImg.setVisibility(View.GONE);
                        viewHolder.ivShortVideoPlayPause.setVisibility(View.GONE);
                        viewHolder.isPlay = true;
                        viewHolder.vvShortVideoPlay.start();
                        addVideoNumber(TYPE_ADD_PLAY, shortVideoInfo);
                    }
                });
                // Restarting on completion makes the video loop.
                viewHolder.vvShortVideoPlay.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer p1) {
                        viewHolder.vvShortVideoPlay.start();
                    }
                });
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Taps are ignored until this row's player has been prepared.
                        if (!viewHolder.isPlay) {
                            return;
                        }
                        if (viewHolder.vvShortVideoPlay.isPlaying()) {
                            viewHolder.ivShortVideoPlayPause.setVisibility(View.VISIBLE);
                            viewHolder.vvShortVideoPlay.pause();
                        } else {
                            viewHolder.ivShortVideoPlayPause.setVisibility(View.GONE);
                            viewHolder.vvShortVideoPlay.start();
                        }
                    }
                });
            } else if(i==firstPlayPosition&&!play){
                if(viewHolder.vvShortVideoPlay.isPlaying()){
                    viewHolder.vvShortVideoPlay.pause();
                }
                if(mediaPlayer!=null&&mediaPlayer.isPlaying()){
                    mediaPlayer.pause();
                }
            }
        }
    }

    /**
     * Builds the cache path from the video name: a name "clip" gives ringCachePath + separator +
     * "clip.mp4". A null record gives an empty string.
     */
    public String getVideoUrl(ShortVideoInfo shortVideoInfo) {
        if (shortVideoInfo != null) {
            return Constants.ringCachePath + File.separator + shortVideoInfo.getName() + ".mp4";
        }
        return "";
    }

    @Override
    public int getItemCount() {
        if (shortVideoInfos == null) {
            return 0;
        } else {
            return shortVideoInfos.size();
        }
    }

    /**
     * Only TYPE_ADD_PLAY and TYPE_ADD_SHARE choose a URL; any other type leaves it empty. The sign
     * is computed with Comment.secret over a map holding only timestamp and appKey. videoId and
     * userId are added to RequestParams afterwards, so they are not among the signed values.
     */
    private void addVideoNumber(int type, ShortVideoInfo shortVideoInfo) {
        String url = "";
        if (type == TYPE_ADD_PLAY) {
            url = URLUtils.getVideoAddPlayNum();
        } else if (type == TYPE_ADD_SHARE) {
            url = URLUtils.getVideoAddShareNum();
        }
        Map<String, String> params = new HashMap<>();
        params.put("timestamp", "" + MyApplication.getTime());
        params.put("appKey", Comment.appkey);
        params.put("sign", Md5Util.sign(params, Comment.secret));
        RequestParams requestParams = new RequestParams(params);
        requestParams.put("videoId", shortVideoInfo.getVideoId());
        requestParams.put("userId", AppManager.getAppManager().getUserInfo().getId());
        new HttpUtils().setTimeOut(10000);
        // Both callbacks return without using the response, so the count update's outcome is never
        // acted on.
        HttpUtils.post(context, url, requestParams, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if (TextUtils.isEmpty(responseString)) {
                    return;
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                if (TextUtils.isEmpty(responseString)) {
                    return;
                }
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        // One view type per position, so a holder is reused only for the position it was created
        // for.
        return position;
    }

    /**
     * Views of one play row, looked up once by id from layout_video_play_item.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public VideoView vvShortVideoPlay;
        public RelativeLayout rlShortVideoPlayImg;
        public ImageView ivShortVideoPlayImg;
        public ImageView ivShortVideoPlayPause;

        /**
         * Set true in onPrepared; the tap handler reads it.
         */
        public boolean isPlay;

        public ViewHolder(View itemView) {
            super(itemView);
            vvShortVideoPlay = (VideoView) itemView.findViewById(R.id.vvShortVideoPlay);
            rlShortVideoPlayImg = (RelativeLayout) itemView.findViewById(R.id.rlShortVideoPlayImg);
            ivShortVideoPlayImg = (ImageView) itemView.findViewById(R.id.ivShortVideoPlayImg);
            ivShortVideoPlayPause = (ImageView) itemView.findViewById(R.id.ivShortVideoPlayPause);
            isPlay = false;
        }
    }


}
