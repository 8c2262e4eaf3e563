/*
 * Draws video category tabs as video_top_tab_item cells. The tab at mClickIndex gets new_red text
 * and a visible underline; all others get black text with the line gone. A tap does not move the
 * highlight: the adapter reports the tab, its info and its position, and the listener must call
 * setClickIndex to move the mark. Both forms of setData replace the tab list.
 */
package com.velravo.lrls.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velravo.lrls.R;
import com.velravo.lrls.interfaces.AdapterItemClickListener;
import com.velravo.lrls.model.VideoTopTabInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Horizontal strip of video category tabs with one highlighted index.
 */
public class VideoTopTabAdapter extends BaseRecyclerViewAdapter {

    private List<VideoTopTabInfo> mTabInfos = new ArrayList<>();
    private AdapterItemClickListener mItemClickListener;
    /**
     * Index of the highlighted tab. The default 0 marks the first tab before any selection, and a
     * value outside the list highlights none.
     */
    private int mClickIndex = 0;

    public VideoTopTabAdapter(Context context) {
        mContext = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = View.inflate(mContext, R.layout.video_top_tab_item, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int position) {
        ViewHolder holder = (ViewHolder) viewHolder;
        final VideoTopTabInfo tabInfo = mTabInfos.get(position);
        holder.video_top_tab_item_txt.setText(tabInfo.getTypeName());
        // Both branches set the colour and the line visibility, because a reused cell may still
        // carry the highlight of the tab it showed before.
        if (mClickIndex == position) {
            holder.video_top_tab_item_txt.setTextColor(ContextCompat.getColor(mContext, R.color.new_red));
            holder.video_top_tab_item_line.setVisibility(View.VISIBLE);
        } else {
            holder.video_top_tab_item_txt.setTextColor(ContextCompat.getColor(mContext, R.color.black));
            holder.video_top_tab_item_line.setVisibility(View.GONE);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mItemClickListener != null) {
                    mItemClickListener.onItemClick(VideoTopTabAdapter.class.getName(), tabInfo, position);
                }
            }
        });
    }

    /**
     * Rebinds every cell, so the old tab loses the highlight and the new one gains it in one pass.
     * Going from 0 to 3 redraws tab 0 black and tab 3 red.
     */
    public void setClickIndex(int index) {
        mClickIndex = index;
        notifyDataSetChanged();
    }

    @Override
    public void setData(List data) {
        if (data == null) {
            return;
        }
        // The caller's list is kept as it is, not copied.
        mTabInfos = data;
        notifyDataSetChanged();
    }

    @Override
    public void setData(List data, boolean isMore) {
        // isMore is ignored, so any call replaces the whole strip.
        setData(data);
    }

    @Override
    public void setAdapterItemClickListener(AdapterItemClickListener itemClickListener) {
        mItemClickListener = itemClickListener;
    }

    @Override
    public int getItemCount() {
        return mTabInfos.size();
    }

    protected class ViewHolder extends RecyclerView.ViewHolder {
        TextView video_top_tab_item_txt;
        View video_top_tab_item_line;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            video_top_tab_item_txt = itemView.findViewById(R.id.video_top_tab_item_txt);
            video_top_tab_item_line = itemView.findViewById(R.id.video_top_tab_item_line);
        }
    }
}
