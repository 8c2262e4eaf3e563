/*
 * Lists the files in U.DIY_DATA_DIRECTORY under two tabs: .mp3 and .wav files as audio rows, and
 * .mp4 and .gif files as cells in a three-column grid fed by DiyVideoAdapter. Both lists are
 * rebuilt newest first on every onResume, and the chosen tab is shown again. An audio row plays or
 * stops its file through MusicPlayer and hands its path and name to RingHandler.sls. playing holds
 * the index of the sounding row, and pausing or switching to the video tab stops it.
 */
package com.velravo.lrls.diy;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.videodiy.adapter.DiyVideoAdapter;
import com.umeng.analytics.MobclickAgent;
import com.velravo.lrls.R;
import com.velravo.lrls.activity5.handle.RingHandler;
import com.velravo.lrls.diy.record.util.U;
import com.velravo.lrls.diy.util.MusicPlayer;
import com.velravo.lrls.diy.util.StringTool;
import com.velravo.lrls.util.StatusBarUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * 我的DIY: the user's saved audio works (played here, set as call/SMS/alarm tone through
 * RingHandler.sls) and video works (DiyVideoAdapter, opening the call preview). The extra
 * "show_type" = "video" opens the video tab.
 */
public class MyDiyActivity extends Activity {

    private TextView my_diy_audio_tab;
    private TextView my_diy_video_tab;
    private ListView my_diy_audio_list;
    private RecyclerView my_diy_video_list;
    private TextView my_diy_empty;

    private RingHandler ringHandler;
    /**
     * This records which tab is shown; it starts from the intent, then follows the user's taps, so
     * it survives leaving and returning.
     */
    private boolean show_video;
    private final List<String> audio_list = new ArrayList<>();
    private final List<String> video_list = new ArrayList<>();
    private AudioAdapter audioAdapter;
    /**
     * This is -1 when nothing plays; onPause resets it before onResume reloads, so it never points
     * into a rebuilt list.
     */
    private int playing = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setColor(this, R.color.new_red);
        setContentView(R.layout.my_diy_activity);
        ringHandler = new RingHandler(this);

        my_diy_audio_tab = (TextView) findViewById(R.id.my_diy_audio_tab);
        my_diy_video_tab = (TextView) findViewById(R.id.my_diy_video_tab);
        my_diy_audio_list = (ListView) findViewById(R.id.my_diy_audio_list);
        my_diy_video_list = (RecyclerView) findViewById(R.id.my_diy_video_list);
        my_diy_empty = (TextView) findViewById(R.id.my_diy_empty);
        my_diy_video_list.setLayoutManager(new GridLayoutManager(this, 3));
        audioAdapter = new AudioAdapter();
        my_diy_audio_list.setAdapter(audioAdapter);

        findViewById(R.id.my_diy_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        my_diy_audio_tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTab(false);
            }
        });
        my_diy_video_tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTab(true);
            }
        });
        // The value is only read here; onResume applies it, so the first start also opens the
        // requested tab.
        show_video = "video".equals(getIntent().getStringExtra("show_type"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Works may have been added while away (a recording, a cut, a video), so the lists reload.
        loadWorks();
        showTab(show_video);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        stopPlay();
    }

    private void loadWorks() {
        audio_list.clear();
        video_list.clear();
        // listFiles returns null when the folder is missing or unreadable, which leaves both lists
        // empty.
        File[] files = new File(U.DIY_DATA_DIRECTORY).listFiles();
        if (files != null) {
            // Newest first.
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    // Comparing b before a sorts by modification time in descending order.
                    return Long.compare(b.lastModified(), a.lastModified());
                }
            });
            for (File file : files) {
                String name = file.getName().toLowerCase();
                // The checks use the lowercased name, so .MP3 counts; files of any other type go
                // into neither list.
                if (name.endsWith(".mp3") || name.endsWith(".wav")) {
                    audio_list.add(file.getAbsolutePath());
                } else if (name.endsWith(".mp4") || name.endsWith(".gif")) {
                    video_list.add(file.getAbsolutePath());
                }
            }
        }
        audioAdapter.notifyDataSetChanged();
        // The grid gets a fresh DiyVideoAdapter over the refilled video_list on every reload.
        my_diy_video_list.setAdapter(new DiyVideoAdapter(this, video_list));
    }

    private void showTab(boolean video) {
        show_video = video;
        my_diy_audio_tab.setSelected(!video);
        my_diy_video_tab.setSelected(video);
        my_diy_audio_list.setVisibility(video ? View.GONE : View.VISIBLE);
        my_diy_video_list.setVisibility(video ? View.VISIBLE : View.GONE);
        // The empty text follows only the tab being shown, so it can appear on one tab and not the
        // other.
        boolean empty = video ? video_list.isEmpty() : audio_list.isEmpty();
        my_diy_empty.setVisibility(empty ? View.VISIBLE : View.GONE);
        if (video) {
            // Moving to the video tab stops the audio; moving back to audio has nothing to resume.
            stopPlay();
        }
    }

    private void stopPlay() {
        if (playing >= 0) {
            MusicPlayer.stop();
            playing = -1;
            audioAdapter.notifyDataSetChanged();
        }
    }

    private class AudioAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return audio_list.size();
        }

        @Override
        public Object getItem(int position) {
            return audio_list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(MyDiyActivity.this, R.layout.my_diy_list_item, null);
            }
            final String path = audio_list.get(position);
            final String name = StringTool.getFileNameNoEx(new File(path).getName());
            TextView my_diy_list_item_name = (TextView) convertView.findViewById(R.id.my_diy_list_item_name);
            ImageView my_diy_list_item_play = (ImageView) convertView.findViewById(R.id.my_diy_list_item_play);
            Button my_diy_list_item_sls = (Button) convertView.findViewById(R.id.my_diy_list_item_sls);
            my_diy_list_item_name.setText(name);
            // Only the playing row shows the pause icon; every other row shows play.
            my_diy_list_item_play.setImageResource(position == playing ? R.drawable.ic_player_pause : R.drawable.ic_player_play);
            my_diy_list_item_play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the playing row stops it. Tapping any other row stops whatever
                    // plays, starts this file, and redraws so the old row's icon resets.
                    if (position == playing) {
                        stopPlay();
                    } else {
                        MusicPlayer.stop();
                        MusicPlayer.play(MyDiyActivity.this, path, 0, null);
                        playing = position;
                        notifyDataSetChanged();
                    }
                }
            });
            my_diy_list_item_sls.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 0: a DIY work, not audio taken from a short video.
                    ringHandler.sls(path, name, 0);
                }
            });
            return convertView;
        }
    }
}
