/*
 * Binds MusicArticleInfo rows in one of two layouts, chosen by whether the article carries a
 * RingInfo, and reuses rows through a ViewHolder stored as the view tag. Play state and open-bar
 * state live in playNum and clickedId, which the owner sets through setPlayNum and clicked.
 * Neither setter redraws, and neither does setData, so the owner must call notifyDataSetChanged
 * afterwards. Each bind reattaches click listeners that pass the tapped view and the row position
 * to the ListBtnClickListener, which tells the buttons apart by the view.
 */
package com.velravo.lrls.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.velravo.lrls.MyApplication;
import com.velravo.lrls.R;
import com.velravo.lrls.interfaces.ListBtnClickListener;
import com.velravo.lrls.model.MusicArticleInfo;
import com.velravo.lrls.model.RingInfo;
import com.velravo.lrls.util.AppManager;
import com.velravo.lrls.view.CircleProgressView;

import java.util.ArrayList;
import java.util.List;

/**
 * Article rows: cover, title, text, like and share. An article with a ring (view type 1) also has
 * the ring's row (play, progress, button bar: like, download, set, comment, share). Every button
 * goes to the ListBtnClickListener with its row position.
 */
public class MoreArticleListAdapter extends BaseAdapter {
    private Context context;
    private List<MusicArticleInfo> data = new ArrayList<>();
    private ListBtnClickListener listBtnClickListener;
    /** Row whose ring plays (-2 once playback completed). */
    private int playNum = -2;
    /** Row whose button bar is open, -1 for none. */
    private int clickedId = -1;

    public MoreArticleListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Keeps the caller's list reference and does not redraw.
     */
    public void setData(List<MusicArticleInfo> data) {
        this.data = data;
    }

    public void setListBtnClickListener(ListBtnClickListener listBtnClickListener) {
        this.listBtnClickListener = listBtnClickListener;
    }

    public void setPlayNum(int playNum) {
        this.playNum = playNum;
    }

    /**
     * Marks the row whose button bar is shown; -1, or any position outside the list, leaves every
     * bar closed.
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

    /**
     * With two types, the ListView hands getView only a recycled row of the same layout, so the
     * tag's ViewHolder always matches the views it was built from.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /** 1 for an article with a ring, 0 without. */
    @Override
    public int getItemViewType(int position) {
        return data.get(position).getRing() == null ? 0 : 1;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(type == 1 ? R.layout.more_article_list_item : R.layout.more_article_list_no_ring_item, null);
            holder = new ViewHolder(convertView, type);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MusicArticleInfo info = data.get(position);
        Glide.with(context).load(info.getPreview()).into(holder.gif);
        holder.title.setText(info.getTitle());
        holder.text.setText(info.getNewsDesc());
        holder.likeImg.setImageResource(info.getIsLike() == 1 ? R.drawable.ic_like : R.drawable.ic_unlike);
        holder.likeNum.setText(AppManager.getNum(info.getLikeNum()));
        // Type 1 rows wire thirteen controls, including the ring row and its button bar; type 0
        // rows wire six, the article's own controls and its more button.
        int[] buttons = type == 1
                ? new int[]{R.id.music_pub_item_gif, R.id.music_pub_item_text, R.id.music_pub_item_title, R.id.music_pub_item_like_img, R.id.music_pub_item_share_img, R.id.music_pub_item_more,
                R.id.llGroup, R.id.tvPlayAmount, R.id.music_like_linear, R.id.music_download_linear, R.id.setting_linear, R.id.music_comment_linear, R.id.music_share_linear}
                : new int[]{R.id.music_pub_no_ring_item_gif, R.id.music_pub_no_ring_item_text, R.id.music_pub_no_ring_item_title, R.id.music_pub_no_ring_item_like_img, R.id.music_pub_no_ring_share_img, R.id.music_pub_no_ring_item_more};
        for (int id : buttons) {
            // Listeners are set again on every bind because a recycled row still carries one that
            // captured its old position. The listener field is read at click time, so a listener
            // set later still gets the clicks.
            convertView.findViewById(id).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listBtnClickListener != null) {
                        listBtnClickListener.onButtonClicked(v, position);
                    }
                }
            });
        }
        // Ring fields exist only in type 1 holders and stay null in type 0 holders, so this block
        // must keep its type check.
        if (type == 1) {
            RingInfo ring = info.getRing();
            holder.ringName.setText(ring.getRingName());
            holder.singerName.setText(ring.getSingerName());
            holder.playAmount.setText(AppManager.getNum(ring.getRingingPlayAmount()));
            holder.musicLike.setImageResource(ring.getIsLike() == 0 ? R.drawable.ic_unlike : R.drawable.ic_like);
            // The bar is hidden on every other row, so a recycled view does not carry an open bar
            // to a new position.
            holder.llChild.setVisibility(clickedId == position ? View.VISIBLE : View.GONE);
            // A row counts as playing only when it is playNum and playback is not paused app-wide.
            // For example, playNum 3 with MyApplication.isPause true draws row 3 with
            // ic_player_pause.
            boolean playing = playNum == position && !MyApplication.isPause;
            holder.btnStart.setImageResource(playing ? R.drawable.ic_player_play : R.drawable.ic_player_pause);
            // Progress is reset only on rows that are not playing, which wipes what a recycled
            // view showed; the playing row's progress is left untouched here.
            if (playNum != position) {
                holder.musicProgress.setProgress(0);
            }
        }
        return convertView;
    }

    /**
     * Caches a row's views once per inflated row. The ring fields stay null for type 0, and the
     * public fields can be reached from outside the adapter.
     */
    public static class ViewHolder {
        ImageView gif;
        TextView title;
        TextView text;
        ImageView likeImg;
        TextView likeNum;
        TextView ringName;
        TextView singerName;
        TextView playAmount;
        ImageView btnStart;
        LinearLayout llChild;
        public CircleProgressView musicProgress;
        public ImageView musicLike;

        ViewHolder(View view, int type) {
            if (type == 1) {
                gif = (ImageView) view.findViewById(R.id.music_pub_item_gif);
                title = (TextView) view.findViewById(R.id.music_pub_item_title);
                text = (TextView) view.findViewById(R.id.music_pub_item_text);
                likeImg = (ImageView) view.findViewById(R.id.music_pub_item_like_img);
                likeNum = (TextView) view.findViewById(R.id.music_pub_item_like_num);
                ringName = (TextView) view.findViewById(R.id.ring_name);
                singerName = (TextView) view.findViewById(R.id.singer_name);
                playAmount = (TextView) view.findViewById(R.id.tvPlayAmount);
                btnStart = (ImageView) view.findViewById(R.id.btn_start);
                llChild = (LinearLayout) view.findViewById(R.id.llChild);
                musicProgress = (CircleProgressView) view.findViewById(R.id.music_progress);
                musicLike = (ImageView) view.findViewById(R.id.music_like_img);
            } else {
                gif = (ImageView) view.findViewById(R.id.music_pub_no_ring_item_gif);
                title = (TextView) view.findViewById(R.id.music_pub_no_ring_item_title);
                text = (TextView) view.findViewById(R.id.music_pub_no_ring_item_text);
                likeImg = (ImageView) view.findViewById(R.id.music_pub_no_ring_item_like_img);
                likeNum = (TextView) view.findViewById(R.id.music_pub_no_ring_item_like_num);
            }
        }
    }
}
