/*
 * Lists local videos from VideoBean entries in a grid, and shows a camera tile wherever an entry
 * is null. getView fills a row with a Glide thumbnail of the video path and a formatted length, or
 * shows the camera tile, whose tap asks for camera permission. Tapping a video opens
 * VideoDiyCropActivity with the path and the raw duration as extras.
 */
package com.app.videodiy.adapter;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.videodiy.activity.VideoDiyCropActivity;
import com.app.videodiy.model.VideoBean;
import com.app.videodiy.util.StringTool;
import com.bumptech.glide.Glide;
import com.velravo.lrls.R;

import java.util.List;

public class LocalVideoListAdapter extends BaseAdapter {
    private List<VideoBean> videoBeanList;
    private Context context;

    public LocalVideoListAdapter(Context context, List<VideoBean> videoBeanList) {
        this.videoBeanList = videoBeanList;
        this.context = context;
    }

    @Override
    public int getCount() {
        return videoBeanList.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns null for a camera-tile position.
        return videoBeanList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A recycled row may have held the other kind of item, so both branches set the visibility
        // of both layouts again.
        if (view == null) {
            view = View.inflate(context, R.layout.video_diy_local_video_list_item, null);
        }
        final VideoBean videoBean = videoBeanList.get(i);
        final RelativeLayout video_diy_local_video_rl = view.findViewById(R.id.video_diy_local_video_rl);
        final LinearLayout video_diy_local_video_shoot_ll = view.findViewById(R.id.video_diy_local_video_shoot_ll);
        ImageView video_diy_local_video_img = view.findViewById(R.id.video_diy_local_video_img);
        TextView video_diy_local_video_time = view.findViewById(R.id.video_diy_local_video_time);
        // A null entry stands for the camera shortcut item
        if (videoBean == null) {
            video_diy_local_video_rl.setVisibility(View.GONE);
            video_diy_local_video_shoot_ll.setVisibility(View.VISIBLE);
            video_diy_local_video_shoot_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The context must be an Activity, and the permission outcome comes back to it
                    // under request code 1002.
                    ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.CAMERA}, 1002);
                }
            });
        } else {
            video_diy_local_video_rl.setVisibility(View.VISIBLE);
            video_diy_local_video_shoot_ll.setVisibility(View.GONE);
            Glide.with(context).load(videoBean.getPath()).into(video_diy_local_video_img);
            // formatTime gets the duration divided by 1000, while the crop screen below receives
            // the undivided value.
            video_diy_local_video_time.setText(StringTool.formatTime(videoBean.getDuration() / 1000));
            video_diy_local_video_rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each bind replaces this listener, so a reused row opens the video it now
                    // shows.
                    Intent intent = new Intent(context, VideoDiyCropActivity.class);
                    intent.putExtra("video_path", videoBean.getPath());
                    intent.putExtra("duration", videoBean.getDuration());
                    context.startActivity(intent);
                }
            });
        }
        return view;
    }
}
