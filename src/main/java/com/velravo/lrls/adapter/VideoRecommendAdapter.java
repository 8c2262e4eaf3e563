/*
 * Feeds recommended ShortVideoInfo items into video_recommend_item cells through the
 * BaseRecyclerViewAdapter contract: setData fills or extends the list, and
 * setAdapterItemClickListener receives taps. Each cell shows the Glide-loaded cover, the name, and
 * the like count formatted by AppManager.getNum. A tap sends this class's name, the video and its
 * position, so one listener can tell this adapter's taps from those of other adapters using the
 * same interface.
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
import com.velravo.lrls.interfaces.AdapterItemClickListener;
import com.velravo.lrls.model.ShortVideoInfo;
import com.velravo.lrls.util.AppManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of recommended short videos: cover, title and like count. A tap reports the video and its
 * position.
 */
public class VideoRecommendAdapter extends BaseRecyclerViewAdapter {

    private List<ShortVideoInfo> mShortVideoInfos = new ArrayList<>();
    private AdapterItemClickListener mItemClickListener;

    public VideoRecommendAdapter(Context context) {
        mContext = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = View.inflate(mContext, R.layout.video_recommend_item, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int position) {
        // The cast holds because onCreateViewHolder only builds this adapter's ViewHolder.
        ViewHolder holder = (ViewHolder) viewHolder;
        final ShortVideoInfo shortVideoInfo = mShortVideoInfos.get(position);
        Glide.with(mContext).load(shortVideoInfo.getShowIcon()).into(holder.video_recommend_item_img);
        holder.video_recommend_item_name.setText(shortVideoInfo.getName());
        holder.video_recommend_item_like.setText(AppManager.getNum(shortVideoInfo.getLikeNum()));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mItemClickListener != null) {
                    // The class name in the first argument tags the source adapter. The video
                    // object itself is passed, so the listener need not index into a list.
                    mItemClickListener.onItemClick(VideoRecommendAdapter.class.getName(), shortVideoInfo, position);
                }
            }
        });
    }

    @Override
    public void setData(List data) {
        // A plain setData is a replacing load, the same as passing isMore false.
        setData(data, false);
    }

    /**
     * isMore appends the page after the items already shown; otherwise the page replaces them.
     */
    @Override
    public void setData(List data, boolean isMore) {
        if (data == null) {
            return;
        }
        // Appending keeps earlier pages: 20 cells shown plus a page of 20 gives 40 cells.
        if (isMore) {
            mShortVideoInfos.addAll(data);
        } else {
            // The page is copied into a new ArrayList, so a later addAll grows this adapter's own
            // list and not the caller's.
            mShortVideoInfos = new ArrayList<>(data);
        }
        notifyDataSetChanged();
    }

    @Override
    public void setAdapterItemClickListener(AdapterItemClickListener itemClickListener) {
        mItemClickListener = itemClickListener;
    }

    @Override
    public int getItemCount() {
        return mShortVideoInfos.size();
    }

    protected class ViewHolder extends RecyclerView.ViewHolder {
        ImageView video_recommend_item_img;
        TextView video_recommend_item_name;
        TextView video_recommend_item_like;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            video_recommend_item_img = itemView.findViewById(R.id.video_recommend_item_img);
            video_recommend_item_name = itemView.findViewById(R.id.video_recommend_item_name);
            video_recommend_item_like = itemView.findViewById(R.id.video_recommend_item_like);
        }
    }
}
