/*
 * Fills ring rows from a list of RingInfo and controls playback through a shared MusicFloatWindow.
 * A row tap records the expanded row in clickedId, plays the ring, reports the play and redraws.
 * Only the expanded row shows its button bar, whose actions go to RingHandler. The highlighted and
 * playing state is read from MusicFloatWindow's static current ring, so every adapter showing that
 * ring marks the same row.
 */
package com.velravo.lrls.activity5.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velravo.lrls.MyApplication;
import com.velravo.lrls.R;
import com.velravo.lrls.activity5.handle.RingHandler;
import com.velravo.lrls.activity5.view.MusicFloatWindow;
import com.velravo.lrls.interfaces.ListBtnClickListener;
import com.velravo.lrls.model.RingInfo;
import com.velravo.lrls.util.AppManager;
import com.velravo.lrls.util.HttpUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Ring rows (home, ring library, CRBT list, search, album). Tapping a row plays the ring in the
 * floating mini player and opens the row's button bar (like, comment, share, download, set as
 * tone, set as CRBT), which acts through RingHandler.
 */
public class MusicAdapter extends BaseAdapter {
    private Activity activity;
    private List<RingInfo> data;
    private MusicFloatWindow musicFloatWindow;
    private RingHandler ringHandler;
    private HttpUtils httpUtils = new HttpUtils();
    private ListBtnClickListener listBtnClickListener;
    /** Position of the row whose button bar is open, -1 for none. */
    private int clickedId = -1;
    /** Play-count kind for AppManager.setPlay: 0 plain, 2 inside the album newsId. */
    private int type = 0;
    private String newsId;

    public MusicAdapter(Activity activity, List<RingInfo> data, MusicFloatWindow musicFloatWindow) {
        this.activity = activity;
        // A null list becomes empty here, but setData can still set null, which getCount covers.
        this.data = data == null ? new ArrayList<RingInfo>() : data;
        this.musicFloatWindow = musicFloatWindow;
        this.ringHandler = new RingHandler(activity);
    }

    /**
     * clickedId is kept across new data, so the same position stays expanded unless setClickedId
     * is called.
     */
    public void setData(List<RingInfo> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public void setClickedId(int clickedId) {
        this.clickedId = clickedId;
        notifyDataSetChanged();
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setNewsId(String newsId) {
        this.newsId = newsId;
    }

    public void setListBtnClickListener(ListBtnClickListener listBtnClickListener) {
        this.listBtnClickListener = listBtnClickListener;
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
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
        final ViewHolder holder;
        // The usual ViewHolder reuse: the view lookups are done once per inflated row and kept in
        // the tag.
        if (convertView == null) {
            convertView = View.inflate(activity, R.layout.music_adapter_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final RingInfo ringInfo = data.get(position);
        // Row numbers start at 1: position 0 shows "1".
        holder.num.setText(String.valueOf(position + 1));
        holder.name.setText(ringInfo.getRingName());
        // Both a null and an empty singer name show the fixed placeholder instead.
        if (ringInfo.getSingerName() == null || ringInfo.getSingerName().length() == 0) {
            holder.singer.setText("网络歌手");
        } else {
            holder.singer.setText(ringInfo.getSingerName());
        }
        holder.playNum.setText(AppManager.getNum(ringInfo.getRingingPlayAmount()));
        // This compares object identity. A ring is only marked current if this exact RingInfo
        // instance is the one the float window holds, so an equal copy from a reloaded list does
        // not count.
        boolean current = MusicFloatWindow.current_play_ring == ringInfo;
        holder.name.setTextColor(activity.getResources().getColor(current ? R.color.new_red : R.color.black));
        // The play icon shows only when this ring is current and the window reports playing; every
        // other case shows the pause icon.
        holder.state.setImageResource(current && MusicFloatWindow.isPlay ? R.drawable.ic_player_play : R.drawable.ic_player_pause);
        // Only the row at clickedId shows its button bar, so at most one is open at a time.
        holder.child.setVisibility(position == clickedId ? View.VISIBLE : View.GONE);
        holder.likeImg.setImageResource(ringInfo.getIsLike() == 0 ? R.drawable.ic_unlike : R.drawable.ic_like);
        holder.likeNum.setText(String.valueOf(ringInfo.getLikeNum()));
        // A canDownload of 0 hides both download and set-as-tone; any other value shows them.
        holder.download.setVisibility(ringInfo.getCanDownload() == 0 ? View.GONE : View.VISIBLE);
        holder.setting.setVisibility(ringInfo.getCanDownload() == 0 ? View.GONE : View.VISIBLE);
        // The CRBT entry only for rings of the user's own operator.
        boolean crbt = ringInfo.getOperateType() != null && ringInfo.getOperateType().equals(MyApplication.phoneOperateType);
        holder.settingRing.setVisibility(crbt ? View.VISIBLE : View.GONE);

        holder.group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener fires only when no row was open before. Example: with clickedId -1,
                // a tap on row 3 opens it and calls the listener; a later tap on row 5 moves the
                // bar without calling it.
                boolean opened = clickedId == -1;
                clickedId = position;
                musicFloatWindow.show(ringInfo);
                // The behaviour record and the play count are sent on every row tap, even when the
                // row was already open.
                AppManager.behaviorRecord(ringInfo.getId(), 1012, httpUtils, activity);
                AppManager.setPlay(ringInfo.getId(), httpUtils, activity, type, newsId);
                // Redrawing moves the highlight, the state icon and the button bar to the tapped
                // row.
                notifyDataSetChanged();
                if (opened && listBtnClickListener != null) {
                    listBtnClickListener.onButtonClicked(v, position);
                }
            }
        });
        holder.like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a successful like redraws the row to show the new like state and count; a
                // failure leaves the row unchanged.
                ringHandler.like(ringInfo, new RingHandler.RingHandlerListener() {
                    @Override
                    public void onSuccess() {
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure() {
                    }
                });
            }
        });
        holder.comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ringHandler.comment(ringInfo);
            }
        });
        holder.share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ringHandler.share(ringInfo);
            }
        });
        holder.download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ringHandler.download(ringInfo);
            }
        });
        holder.setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ringHandler.settting(ringInfo);
            }
        });
        holder.settingRing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ringHandler.settingRing(ringInfo);
            }
        });
        return convertView;
    }

    /**
     * Holds the row's views so getView does not search the tree on every bind.
     */
    static class ViewHolder {
        LinearLayout group, child, like, comment, share, download, setting, settingRing;
        TextView num, name, singer, playNum, likeNum;
        ImageView state, likeImg;

        ViewHolder(View view) {
            group = (LinearLayout) view.findViewById(R.id.music_adapter_group);
            child = (LinearLayout) view.findViewById(R.id.music_adapter_child);
            num = (TextView) view.findViewById(R.id.music_adapter_num);
            name = (TextView) view.findViewById(R.id.music_adapter_name);
            singer = (TextView) view.findViewById(R.id.music_adapter_singer);
            playNum = (TextView) view.findViewById(R.id.music_adapter_play_num);
            state = (ImageView) view.findViewById(R.id.music_adapter_state);
            like = (LinearLayout) view.findViewById(R.id.music_like_linear);
            likeImg = (ImageView) view.findViewById(R.id.music_like_img);
            likeNum = (TextView) view.findViewById(R.id.music_like_num);
            comment = (LinearLayout) view.findViewById(R.id.music_comment_linear);
            share = (LinearLayout) view.findViewById(R.id.music_share_linear);
            download = (LinearLayout) view.findViewById(R.id.music_download_linear);
            setting = (LinearLayout) view.findViewById(R.id.setting_linear);
            settingRing = (LinearLayout) view.findViewById(R.id.setting_ring_linear);
        }
    }
}
