/*
 * Backs a ListView of Music rows, each showing name, singer and duration, with the current row
 * marked selected. A row shows the pause icon only when it is current and is_play is on. A tap
 * stops any playback, toggles currentMusic, plays the newly chosen path when is_play is set,
 * redraws every row and then reports the tapped music to the ClickListener. The adapter keeps its
 * own copy of the list, so changes to the caller's list appear only after updateList.
 */
package com.velravo.lrls.diy;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velravo.lrls.R;
import com.velravo.lrls.diy.util.Music;
import com.velravo.lrls.diy.util.MusicPlayer;
import com.velravo.lrls.diy.util.StringTool;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's music files. Tapping a row makes it the current one (tapping it again clears it),
 * plays it when playing is on, and tells the ClickListener.
 */
public class LoaclMusicListAdapter extends BaseAdapter {

    public interface ClickListener {
        void click(Music music);
    }

    private final Context context;
    private List<Music> list;
    private Music currentMusic;
    private boolean is_play = true;
    private ClickListener clickListener;

    public LoaclMusicListAdapter(Context context, List<Music> list) {
        this.context = context;
        // The list is copied, so later changes to the caller's list leave the rows alone; passing
        // null throws here.
        this.list = new ArrayList<>(list);
    }

    /** Whether tapping a row also plays it. */
    public void setIs_play(boolean is_play) {
        this.is_play = is_play;
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setCurrentMusic(Music currentMusic) {
        // This does not redraw; call notifyDataSetChanged or updateList afterwards for the mark to
        // move.
        this.currentMusic = currentMusic;
    }

    public void updateList(List<Music> list) {
        this.list = new ArrayList<>(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.loacl_music_list_item, null);
        }
        final Music music = list.get(position);
        ImageView play = (ImageView) convertView.findViewById(R.id.loacl_music_list_item_play);
        TextView name = (TextView) convertView.findViewById(R.id.loacl_music_list_item_name);
        TextView singer = (TextView) convertView.findViewById(R.id.loacl_music_list_item_singer);
        TextView time = (TextView) convertView.findViewById(R.id.loacl_music_list_item_time);
        name.setText(music.getName());
        singer.setText(music.getSinger());
        // getDuration is in milliseconds, so 95000 ms is shown as formatTime(95); leftover
        // milliseconds are dropped.
        time.setText(StringTool.formatTime(music.getDuration() / 1000));
        // Music objects are compared by identity, so a different object with the same content is
        // never marked current.
        boolean current = music == currentMusic;
        convertView.setSelected(current);
        play.setImageResource(current && is_play ? R.drawable.ic_player_pause : R.drawable.ic_player_play);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With playing on, every tap stops the player first, even on the current row,
                // which is how a second tap silences it.
                if (is_play) {
                    MusicPlayer.stop();
                    if (currentMusic != null) {
                        currentMusic.setPlay(false);
                    }
                }
                // A second tap on the current row clears the selection and leaves nothing playing;
                // the listener is still called with that music.
                if (music == currentMusic) {
                    currentMusic = null;
                } else {
                    currentMusic = music;
                    if (is_play) {
                        MusicPlayer.play(context, music.getPath(), 0, null);
                        music.setPlay(true);
                    }
                }
                // All rows are redrawn so the old row loses its selection and pause icon.
                notifyDataSetChanged();
                if (clickListener != null) {
                    clickListener.click(music);
                }
            }
        });
        return convertView;
    }
}
