/*
 * Binds MusicArticleInfo rows in one of two layouts, chosen by whether the article has a RingInfo;
 * rows without a ring reuse the layout of the more-article list. playNum decides which row shows
 * playback and clickedId which row shows an open button bar. setPlayNum and clicked redraw at
 * once, while setData and setClickedId only store their value. Every click first reports its
 * position to the ClickPositionListener, then the view and position to the ListBtnClickListener.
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
 * Article rows of the old music feed: cover, title, text, like and share; an article with a ring
 * (view type 1) also has the ring row (play, progress, spread arrow, button bar). Every control goes
 * to the ListBtnClickListener with the row position, after the ClickPositionListener.
 */
public class MusicPubListAdapter extends BaseAdapter {
    private Context context;
    private List<MusicArticleInfo> data = new ArrayList<>();
    private ListBtnClickListener listBtnClickListener;
    private ClickPositionListener clickPositionListener;
    /** Row whose ring plays; -2 for none. */
    private int playNum = -2;
    /** Row whose button bar is open; -1 (or -2) for none. */
    private int clickedId = -1;

    public MusicPubListAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<MusicArticleInfo> data) {
        // Null becomes an empty list, so getCount and getItemViewType never see null. No redraw
        // happens here.
        this.data = data == null ? new ArrayList<MusicArticleInfo>() : data;
    }

    public void setListBtnClickListener(ListBtnClickListener listBtnClickListener) {
        this.listBtnClickListener = listBtnClickListener;
    }

    public void setClickPositionListener(ClickPositionListener clickPositionListener) {
        this.clickPositionListener = clickPositionListener;
    }

    /**
     * Redraws straight away, so the old playing row resets and the new one lights up.
     */
    public void setPlayNum(int playNum) {
        this.playNum = playNum;
        notifyDataSetChanged();
    }

    public void clicked(int position) {
        this.clickedId = position;
        notifyDataSetChanged();
    }

    /**
     * Sets the same state as clicked, but the list keeps showing the old bar until the next
     * redraw.
     */
    public void setClickedId(int position) {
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
     * Two view types keep a recycled row on the layout its holder was built from.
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
            // Rows are inflated against the parent without being attached, so the layout's own row
            // parameters apply.
            convertView = LayoutInflater.from(context).inflate(type == 1 ? R.layout.music_pub_list_item : R.layout.more_article_list_no_ring_item, parent, false);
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
        // Type 1 wires thirteen controls, among them the set-ring control and the comment and
        // share bars; type 0 wires six, including its more button.
        int[] buttons = type == 1
                ? new int[]{R.id.music_pub_item_gif, R.id.music_pub_item_text, R.id.music_pub_item_title, R.id.music_pub_item_like_img, R.id.music_pub_item_share_img,
                R.id.llGroup, R.id.tvPlayAmount, R.id.music_like_linear, R.id.music_download_linear, R.id.setting_linear, R.id.setting_ring_linear, R.id.music_comment_linear, R.id.music_share_linear}
                : new int[]{R.id.music_pub_no_ring_item_gif, R.id.music_pub_no_ring_item_text, R.id.music_pub_no_ring_item_title, R.id.music_pub_no_ring_item_like_img, R.id.music_pub_no_ring_share_img, R.id.music_pub_no_ring_item_more};
        for (int id : buttons) {
            // Listeners are rebound on each getView so a recycled row reports its current
            // position. Both listener fields are read at click time and may be null.
            convertView.findViewById(id).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position reaches the ClickPositionListener before the button handler
                    // runs, so it is handled before onButtonClicked is called.
                    if (clickPositionListener != null) {
                        clickPositionListener.clickPositionListener(position);
                    }
                    if (listBtnClickListener != null) {
                        listBtnClickListener.onButtonClicked(v, position);
                    }
                }
            });
        }
        // Ring fields exist only in type 1 holders, so this block must stay behind the type check.
        if (type == 1) {
            RingInfo ring = info.getRing();
            holder.tvRingName.setText(ring.getRingName());
            holder.singerName.setText(ring.getSingerName());
            holder.musicLike.setImageResource(ring.getIsLike() == 1 ? R.drawable.ic_like : R.drawable.ic_unlike);
            // A canDownload of 0 hides both download and set-as-tone; any other value shows them.
            holder.downloadLinear.setVisibility(ring.getCanDownload() == 0 ? View.GONE : View.VISIBLE);
            holder.settingLinear.setVisibility(ring.getCanDownload() == 0 ? View.GONE : View.VISIBLE);
            // The set-ring control appears only when the ring's operateType equals the phone's
            // operator. equals is called on MyApplication.phoneOperateType, so that value must be
            // non-null.
            holder.settingRingLinear.setVisibility(MyApplication.phoneOperateType.equals(ring.getOperateType()) ? View.VISIBLE : View.GONE);
            // An open row shows its button bar and the spread arrow, every other row the unspread
            // arrow; for example, clickedId 2 opens only row 2.
            boolean open = clickedId == position;
            holder.childLinear.setVisibility(open ? View.VISIBLE : View.GONE);
            holder.tvPlayAmount.setImageResource(open ? R.mipmap.spread : R.mipmap.unspread);
            // The playing row gets a red name, a 0.3 alpha overlay, and ic_player_pause while
            // paused or ic_player_play otherwise. Every other row is fully reset, progress
            // included, because recycled views keep the last row's look.
            if (playNum == position) {
                holder.tvRingName.setTextColor(context.getResources().getColor(R.color.new_red));
                holder.btnStart.setImageResource(MyApplication.isPause ? R.drawable.ic_player_pause : R.drawable.ic_player_play);
                holder.playBg.setAlpha(0.3f);
            } else {
                holder.tvRingName.setTextColor(context.getResources().getColor(R.color.black));
                holder.btnStart.setImageResource(R.drawable.ic_player_pause);
                holder.playBg.setAlpha(0f);
                holder.musicProgress.setProgress(0);
            }
        }
        return convertView;
    }

    /**
     * Receives only the row position of any click, ahead of the ListBtnClickListener.
     */
    public interface ClickPositionListener {
        void clickPositionListener(int position);
    }

    /**
     * Holds one row's views, looked up once. The ring fields and the three optional bars stay null
     * in type 0 holders, and tvPlayAmount here is the arrow image.
     */
    public static class ViewHolder {
        ImageView gif;
        TextView title;
        TextView text;
        ImageView likeImg;
        TextView likeNum;
        TextView singerName;
        LinearLayout downloadLinear, settingLinear, settingRingLinear;
        public TextView tvRingName;
        public ImageView btnStart;
        public ImageView playBg;
        public ImageView tvPlayAmount;
        public ImageView musicLike;
        public LinearLayout childLinear;
        public CircleProgressView musicProgress;

        ViewHolder(View view, int type) {
            if (type == 1) {
                gif = (ImageView) view.findViewById(R.id.music_pub_item_gif);
                title = (TextView) view.findViewById(R.id.music_pub_item_title);
                text = (TextView) view.findViewById(R.id.music_pub_item_text);
                likeImg = (ImageView) view.findViewById(R.id.music_pub_item_like_img);
                likeNum = (TextView) view.findViewById(R.id.music_pub_item_like_num);
                tvRingName = (TextView) view.findViewById(R.id.tvRingName);
                singerName = (TextView) view.findViewById(R.id.tvArtistName);
                btnStart = (ImageView) view.findViewById(R.id.btnStart);
                playBg = (ImageView) view.findViewById(R.id.play_bg);
                tvPlayAmount = (ImageView) view.findViewById(R.id.tvPlayAmount);
                musicLike = (ImageView) view.findViewById(R.id.music_like_img);
                childLinear = (LinearLayout) view.findViewById(R.id.llChild);
                musicProgress = (CircleProgressView) view.findViewById(R.id.musicProgress);
                downloadLinear = (LinearLayout) view.findViewById(R.id.music_download_linear);
                settingLinear = (LinearLayout) view.findViewById(R.id.setting_linear);
                settingRingLinear = (LinearLayout) view.findViewById(R.id.setting_ring_linear);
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
