/*
 * Binds RingInfo rows to MyMusicView instances built in code rather than inflated, keeping each
 * one in a ViewHolder tag. The playing position decides which row gets the highlight, and
 * MyApplication.isPause decides whether that row plays or pauses. setPlaying and setPlayNum set
 * the same field and neither redraws; only setData calls notifyDataSetChanged.
 */
package com.velravo.lrls.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bumptech.glide.Glide;
import com.velravo.lrls.MyApplication;
import com.velravo.lrls.R;
import com.velravo.lrls.interfaces.ListBtnClickListener;
import com.velravo.lrls.model.RingInfo;
import com.velravo.lrls.util.AppManager;
import com.velravo.lrls.view.CircleProgressView;
import com.velravo.lrls.view.MyMusicView;

import java.util.ArrayList;
import java.util.List;

/**
 * Ring rows of the old screens (album detail, liked songs), one MyMusicView each. The playing row
 * shows the play state and its button bar; every button goes to the ListBtnClickListener with
 * the row position.
 */
public class MusicListAdapter extends BaseAdapter {
    private Context context;
    private List<RingInfo> data = new ArrayList<>();
    private ListBtnClickListener listBtnClickListener;
    /** Row that plays, -2 when none (after completion). */
    private int playing = -2;

    public MusicListAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<RingInfo> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public void setListBtnClickListener(ListBtnClickListener listBtnClickListener) {
        this.listBtnClickListener = listBtnClickListener;
    }

    public void setPlaying(int position) {
        this.playing = position;
    }

    public void setPlayNum(int position) {
        this.playing = position;
    }

    @Override
    public int getCount() {
        // A null list from setData counts as zero rows.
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
        ViewHolder holder;
        if (convertView == null) {
            MyMusicView view = new MyMusicView(context);
            holder = new ViewHolder(view);
            view.setTag(holder);
            convertView = view;
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MyMusicView view = holder.view;
        RingInfo ringInfo = data.get(position);
        view.ringName.setText(ringInfo.getRingName());
        view.artistName.setText(ringInfo.getSingerName());
        view.playNum.setText(AppManager.getNum(ringInfo.getRingingPlayAmount()));
        view.likeImg.setImageResource(ringInfo.getIsLike() == 1 ? R.drawable.ic_like : R.drawable.ic_unlike);
        // With a cover URL, the image replaces the line graphic. Without one, Glide.clear stops
        // any load still pending for the recycled view's previous ring, then the image is emptied
        // and the line is shown again.
        if (ringInfo.getMvIconUrl() != null) {
            Glide.with(context).load(ringInfo.getMvIconUrl()).asBitmap().into(view.musicIcon);
            view.musicLine.setVisibility(View.GONE);
        } else {
            Glide.clear(view.musicIcon);
            view.musicIcon.setImageDrawable(null);
            view.musicLine.setVisibility(View.VISIBLE);
        }
        // refresh() runs before the playing-row styling, so that styling is applied last. Rows
        // other than the playing one get nothing beyond refresh() here.
        view.refresh();
        // The playing row gets a background at 0.4 alpha, a visible play button and button bar,
        // and a red name. The view then gets pause() or play() according to the app-wide pause
        // flag.
        if (position == playing) {
            view.playBg.setAlpha(0.4f);
            view.btnStart.setVisibility(View.VISIBLE);
            view.llChild.setVisibility(View.VISIBLE);
            view.ringName.setTextColor(context.getResources().getColor(R.color.new_red));
            if (MyApplication.isPause) {
                view.pause();
            } else {
                view.play();
            }
        }
        // All seven controls get a fresh listener on every bind, so a recycled view reports its
        // current position rather than the one it was first built for.
        View[] buttons = {view.llGroup, view.likeLinear, view.downloadLinear, view.settingLinear, view.settingRingLinear, view.shareLinear, view.commentLinear};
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
     * Holds the row's MyMusicView and exposes its progress view publicly.
     */
    public static class ViewHolder {
        MyMusicView view;
        public CircleProgressView musicProgress;

        ViewHolder(MyMusicView view) {
            this.view = view;
            this.musicProgress = view.musicProgress;
        }
    }
}
