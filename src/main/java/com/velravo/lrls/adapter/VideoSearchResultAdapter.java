/*
 * Binds search results to video_search_result_item rows. Glide loads the cover from getShowIcon,
 * and three text views take the title, the author and the AppManager.getNum form of the like
 * count. setData replaces the whole result list with the caller's list, without copying it, and
 * redraws every row, so a new search shows only its own results. Taps report only an index, which
 * the listener maps back to a video through the list it passed in.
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
import com.velravo.lrls.util.AppManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of found short videos: cover, title, author and like count. A tap reports the row's
 * position in the results.
 */
public class VideoSearchResultAdapter extends RecyclerView.Adapter<VideoSearchResultAdapter.ViewHolder> {

    private Context mContext;
    private List<ShortVideoInfo> videos = new ArrayList<>();
    private OnItemClick onItemClick;

    public VideoSearchResultAdapter(Context context) {
        mContext = context;
    }

    public void setData(List<ShortVideoInfo> data) {
        // A null result list is skipped, leaving the previous results on screen.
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
        return new ViewHolder(View.inflate(mContext, R.layout.video_search_result_item, null));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        ShortVideoInfo info = videos.get(position);
        Glide.with(mContext).load(info.getShowIcon()).into(holder.video_result_item_img);
        holder.video_result_item_name.setText(info.getName());
        holder.video_result_item_author.setText(info.getAuthor());
        // The like count goes through AppManager.getNum as in the recommend grid, so counts are
        // written the same way in both.
        holder.video_result_item_like.setText(AppManager.getNum(info.getLikeNum()));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClick != null) {
                    // The position is the one from binding, held in the final parameter.
                    onItemClick.onItemClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    /**
     * gridId receives the tapped row's position in the results list, counting from 0.
     */
    public interface OnItemClick {
        void onItemClick(int gridId);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView video_result_item_img;
        TextView video_result_item_name;
        TextView video_result_item_author;
        TextView video_result_item_like;

        ViewHolder(View itemView) {
            super(itemView);
            video_result_item_img = (ImageView) itemView.findViewById(R.id.video_result_item_img);
            video_result_item_name = (TextView) itemView.findViewById(R.id.video_result_item_name);
            video_result_item_author = (TextView) itemView.findViewById(R.id.video_result_item_author);
            video_result_item_like = (TextView) itemView.findViewById(R.id.video_result_item_like);
        }
    }
}
