/*
 * Shows each LikeImgInfo as a round avatar in a list, reusing recycled rows and loading each icon
 * URL with Glide.
 */
package com.velravo.lrls.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bumptech.glide.Glide;
import com.velravo.lrls.R;
import com.velravo.lrls.model.LikeImgInfo;
import com.velravo.lrls.view.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 喜欢的人头像列表
 */
public class LikeListAdapter extends BaseAdapter {
    private Context context;
    private List<LikeImgInfo> likeImgInfos = new ArrayList<>();

    public LikeListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Keeps the caller's list itself and redraws at once; the list must not be null, because
     * getCount reads its size.
     */
    public void setData(List<LikeImgInfo> likeImgInfos) {
        this.likeImgInfos = likeImgInfos;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return likeImgInfos.size();
    }

    @Override
    public Object getItem(int i) {
        return likeImgInfos.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.layout_like_list_item, viewGroup, false);
        }
        CircleImageView icon = (CircleImageView) view.findViewById(R.id.like_list_icon);
        // A recycled row still holds the previous avatar, so the placeholder goes in first. It
        // stays when the URL is null, and Glide also falls back to it when a load fails.
        icon.setImageResource(R.mipmap.unlogin_logo_img);
        LikeImgInfo info = likeImgInfos.get(position);
        if (info.getIconUrl() != null) {
            Glide.with(context).load(info.getIconUrl()).error(R.mipmap.unlogin_logo_img).into(icon);
        }
        return view;
    }
}
