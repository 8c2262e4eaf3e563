/*
 * Binds ShortVideoInfo items to video_hot_item cells, loading each cover with Glide from
 * getShowIcon and writing getName as the title. setData keeps the caller's list as it is and
 * redraws every cell. The click callback gets only an index, so the receiver must look the video
 * up in the list it passed in.
 */
package com.velravo.lrls.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.velravo.lrls.R;
import com.velravo.lrls.model.ShortVideoInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of hot short videos: cover and title. A tap reports the position in the grid.
 */
public class VideoHotAdapter extends RecyclerView.Adapter<VideoHotAdapter.ViewHolder> {

    private Context mContext;
    private List<ShortVideoInfo> videos = new ArrayList<>();
    private OnItemClick onItemClick;

    public VideoHotAdapter(Context context) {
        mContext = context;
    }

    public void setData(List<ShortVideoInfo> data) {
        // A null list is ignored, and the previous videos stay shown.
        if (data == null) {
            return;
        }
        videos = data;
        notifyDataSetChanged();
    }

    public void setOnItemClick(OnItemClick onItemClick) {
        this.onItemClick = onItemClick;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(View.inflate(mContext, R.layout.video_hot_item, null));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        ShortVideoInfo info = videos.get(position);
        // Glide, tied to mContext, loads the cover asynchronously into the reused ImageView in
        // place of the image from the cell's earlier binding.
        Glide.with(mContext).load(info.getShowIcon()).into(holder.video_hot_item_img);
        holder.video_hot_item_name.setText(info.getName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClick != null) {
                    // Reports the position this cell had when it was bound, for example 2 for the
                    // third video, passed as the gridId argument.
                    onItemClick.onItemClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    public interface OnItemClick {
        void onItemClick(int gridId);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView video_hot_item_img;
        TextView video_hot_item_name;

        ViewHolder(View itemView) {
            super(itemView);
            video_hot_item_img = (ImageView) itemView.findViewById(R.id.video_hot_item_img);
            video_hot_item_name = (TextView) itemView.findViewById(R.id.video_hot_item_name);
        }
    }
}
