/*
 * Binds RingInfo rows to an inflated layout through a ViewHolder tag. Each row shows a cover or
 * line graphic, the like state, the controls the ring allows, and the play and open-bar state.
 * setPlayNum, and setPlaying which delegates to it, redraw at once. clicked only stores clickedId,
 * so the owner must redraw after it. setData replaces the list and redraws, turning null into an
 * empty list.
 */
package com.velravo.lrls.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.velravo.lrls.MyApplication;
import com.velravo.lrls.R;
import com.velravo.lrls.interfaces.ListBtnClickListener;
import com.velravo.lrls.model.RingInfo;
import com.velravo.lrls.util.AppManager;
import com.velravo.lrls.view.CircleImageView;
import com.velravo.lrls.view.CircleProgressView;

import java.util.ArrayList;
import java.util.List;

/**
 * Ring rows of the old home and old search results: cover with progress and play button, name,
 * singer, play count, and the button bar (like, download, set tone, set CRBT, share, comment) that
 * opens on the selected row. Every control goes to the ListBtnClickListener with the row position.
 */
public class PullToRefreshListViewAdapter extends BaseAdapter {
    private Context context;
    private List<RingInfo> data = new ArrayList<>();
    private ListBtnClickListener listBtnClickListener;
    /** Row that plays; -2 (or any other non-row) for none. */
    private int playNum = -2;
    /** Row whose button bar is open; -1 for none. */
    private int clickedId = -1;

    public PullToRefreshListViewAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<RingInfo> data) {
        this.data = data == null ? new ArrayList<RingInfo>() : data;
        notifyDataSetChanged();
    }

    public void setListBtnClickListener(ListBtnClickListener listBtnClickListener) {
        this.listBtnClickListener = listBtnClickListener;
    }

    public void setPlayNum(int playNum) {
        this.playNum = playNum;
        notifyDataSetChanged();
    }

    /**
     * Alias for setPlayNum, so both names redraw.
     */
    public void setPlaying(int position) {
        setPlayNum(position);
    }

    /**
     * The bar change shows only after a following notifyDataSetChanged; -1 closes every bar.
     */
    public void clicked(int position) {
        this.clickedId = position;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflated against the parent without being attached, so the row keeps its layout
            // parameters.
            convertView = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_list_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        RingInfo ringInfo = data.get(position);
        holder.tvRingName.setText(ringInfo.getRingName());
        holder.tvArtistName.setText(ringInfo.getSingerName());
        holder.tvPlayAmount.setText(AppManager.getNum(ringInfo.getRingingPlayAmount()));
        holder.likeImg.setImageResource(ringInfo.getIsLike() == 1 ? R.drawable.ic_like : R.drawable.ic_unlike);
        // A cover URL hides the line graphic. Without one, Glide.clear cancels a load still
        // pending from the recycled row's previous ring, then the image is emptied and the line is
        // shown.
        if (ringInfo.getMvIconUrl() != null) {
            Glide.with(context).load(ringInfo.getMvIconUrl()).asBitmap().into(holder.musicIcon);
            holder.musicLine.setVisibility(View.GONE);
        } else {
            Glide.clear(holder.musicIcon);
            holder.musicIcon.setImageDrawable(null);
            holder.musicLine.setVisibility(View.VISIBLE);
        }
        // canDownload 0: neither download nor set-as-tone; CRBT only for the user's own operator.
        holder.downloadLinear.setVisibility(ringInfo.getCanDownload() == 0 ? View.GONE : View.VISIBLE);
        holder.settingLinear.setVisibility(ringInfo.getCanDownload() == 0 ? View.GONE : View.VISIBLE);
        // phoneOperateType is the receiver of equals, so it must be non-null; a null operateType
        // on the ring just hides the control.
        holder.settingRingLinear.setVisibility(MyApplication.phoneOperateType.equals(ringInfo.getOperateType()) ? View.VISIBLE : View.GONE);
        // Set on every bind, so a recycled view that was open for another position closes; for
        // example, clickedId 4 opens row 4 only.
        holder.llChild.setVisibility(position == clickedId ? View.VISIBLE : View.GONE);
        // The playing row shows red text, a 0.4 alpha overlay, and ic_player_pause while
        // MyApplication.isPause is set or ic_player_play otherwise. For example, playNum 0 when
        // not paused gives row 0 ic_player_play.
        if (position == playNum) {
            holder.tvRingName.setTextColor(context.getResources().getColor(R.color.new_red));
            holder.btnStart.setImageResource(MyApplication.isPause ? R.drawable.ic_player_pause : R.drawable.ic_player_play);
            holder.playBg.setAlpha(0.4f);
        } else {
            holder.tvRingName.setTextColor(context.getResources().getColor(R.color.black));
            holder.btnStart.setImageResource(R.drawable.ic_player_pause);
            holder.playBg.setAlpha(0f);
            holder.musicProgress.setProgress(0);
        }
        // Nine controls, including the play button and the play-count text, each get a new
        // listener per bind so clicks carry the current position. The listener field is read at
        // click time.
        View[] buttons = {holder.llGroup, holder.btnStart, holder.tvPlayAmount, holder.likeLinear, holder.downloadLinear,
                holder.settingLinear, holder.settingRingLinear, holder.shareLinear, holder.commentLinear};
        for (View button : buttons) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listBtnClickListener != null) {
                        listBtnClickListener.onButtonClicked(v, position);
                    }
                }
            });
        }
        return convertView;
    }

    /**
     * Looks up each row's views once per inflated row. The public fields, such as the progress
     * view and the button bar, can be reached from outside the adapter.
     */
    public static class ViewHolder {
        public TextView tvRingName;
        public TextView tvArtistName;
        public TextView tvPlayAmount;
        public ImageView btnStart;
        public CircleProgressView musicProgress;
        public ImageView playBg;
        public FrameLayout animationFrame;
        public LinearLayout llGroup;
        public LinearLayout llChild;
        CircleImageView musicIcon;
        ImageView musicLine;
        ImageView likeImg;
        LinearLayout likeLinear, downloadLinear, settingLinear, settingRingLinear, shareLinear, commentLinear;

        ViewHolder(View view) {
            tvRingName = (TextView) view.findViewById(R.id.tvRingName);
            tvArtistName = (TextView) view.findViewById(R.id.tvArtistName);
            tvPlayAmount = (TextView) view.findViewById(R.id.tvPlayAmount);
            btnStart = (ImageView) view.findViewById(R.id.btnStart);
            musicProgress = (CircleProgressView) view.findViewById(R.id.musicProgress);
            playBg = (ImageView) view.findViewById(R.id.play_bg);
            animationFrame = (FrameLayout) view.findViewById(R.id.music_animation);
            llGroup = (LinearLayout) view.findViewById(R.id.llGroup);
            llChild = (LinearLayout) view.findViewById(R.id.llChild);
            musicIcon = (CircleImageView) view.findViewById(R.id.musicIcon);
            musicLine = (ImageView) view.findViewById(R.id.music_line);
            likeImg = (ImageView) view.findViewById(R.id.music_like_img);
            likeLinear = (LinearLayout) view.findViewById(R.id.music_like_linear);
            downloadLinear = (LinearLayout) view.findViewById(R.id.music_download_linear);
            settingLinear = (LinearLayout) view.findViewById(R.id.setting_linear);
            settingRingLinear = (LinearLayout) view.findViewById(R.id.setting_ring_linear);
            shareLinear = (LinearLayout) view.findViewById(R.id.music_share_linear);
            commentLinear = (LinearLayout) view.findViewById(R.id.music_comment_linear);
        }
    }
}
