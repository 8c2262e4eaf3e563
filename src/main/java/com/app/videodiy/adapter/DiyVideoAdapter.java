/*
 * Binds a list of file paths to a RecyclerView of thumbnails with names, and opens
 * ShowVideoInPhoneActivity for the tapped item. onCreateViewHolder inflates diy_video_item into a
 * MyHolder. onBindViewHolder loads the path through Glide as a GIF or as a bitmap, chosen by the
 * file suffix, and sets a click that builds the launch Intent. For non-GIF paths the click first
 * reads the media length with a MediaPlayer, so the activity gets a start of 0 and an end equal to
 * the full duration. The constructor's path list is the only data source, since the setData
 * overrides leave it unchanged.
 */
package com.app.videodiy.adapter;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.videodiy.activity.ShowVideoInPhoneActivity;
import com.bumptech.glide.Glide;
import com.velravo.lrls.R;
import com.velravo.lrls.adapter.BaseRecyclerViewAdapter;
import com.velravo.lrls.diy.util.StringTool;
import com.velravo.lrls.interfaces.AdapterItemClickListener;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class DiyVideoAdapter extends BaseRecyclerViewAdapter {
    private List<String> path_list;
    private Context context;
    public DiyVideoAdapter(Context context, List<String> path_list) {
        this.context = context;
        this.path_list = path_list;
    }
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        if (path_list == null) {
            return 0;
        }
        return path_list.size();
    }

    @android.support.annotation.NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@android.support.annotation.NonNull ViewGroup parent, int viewType) {
        View view = View.inflate(context, R.layout.diy_video_item, null);
        return new MyHolder(view);
    }

    @Override
    public void setAdapterItemClickListener(AdapterItemClickListener clickListener) {

    }

    @Override
    public void setData(List data) {

    }

    @Override
    public void setData(List data, boolean flag) {

    }

    protected class MyHolder extends RecyclerView.ViewHolder {
        ImageView diy_video_item_img;
        TextView diy_video_item_name;
        public MyHolder(@android.support.annotation.NonNull View itemView) {
            super(itemView);
            diy_video_item_img = (ImageView) itemView.findViewById(R.id.diy_video_item_img);
            diy_video_item_name = (TextView) itemView.findViewById(R.id.diy_video_item_name);
        }

    }


    @Override
    public void onBindViewHolder(@android.support.annotation.NonNull RecyclerView.ViewHolder holder, final int position) {
        super.onBindViewHolder(holder, position);
        // The cast holds because onCreateViewHolder creates every holder as a MyHolder.
        MyHolder viewHolder = (MyHolder) holder;
        final String path = path_list.get(position);
        // The suffix test is case-sensitive, so a path like "clip.GIF" takes the bitmap branch.
        if (path.endsWith(".gif")) {
            Glide.with(context).load(path).asGif().into(viewHolder.diy_video_item_img);
        } else {
            Glide.with(context).load(path).asBitmap().into(viewHolder.diy_video_item_img);
        }
        final String name = StringTool.getFileNameNoEx(new File(path).getName());
        viewHolder.diy_video_item_name.setText(name);
        viewHolder.diy_video_item_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent intent = new Intent(context, ShowVideoInPhoneActivity.class);
                    intent.putExtra("video_path", path);
                    intent.putExtra("name", name);
                    intent.putExtra("start_time", 0);
                    // Videos need their length as end time; GIFs are passed without one
                    if (!path.endsWith(".gif")) {
                        // Preparing synchronously on the UI thread gives the duration in
                        // milliseconds. The release in the finally frees the player even when
                        // setDataSource or prepare throws, and in that case the IOException skips
                        // startActivity, so nothing opens.
                        MediaPlayer mp = new MediaPlayer();
                        int duration;
                        try {
                            mp.setDataSource(path);
                            mp.prepare();
                            duration = mp.getDuration();
                        } finally {
                            mp.release();
                        }
                        intent.putExtra("end_time", duration);
                    }
                    context.startActivity(intent);

                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        });
    }

}
