/*
 * Hub of the DIY ringtone tools: three buttons open the recorder, the video maker and the saved
 * works. Below them, a list of the device's mp3 files is loaded from the media store on a
 * background thread. Picking a song opens a cut panel whose two seek bars hold the start and end
 * in whole seconds. Saving checks that the end is after the start, asks for a name in a popup, and
 * has AudioTaskHandler cut that range into a WAV in U.DIY_DATA_DIRECTORY. A finished cut opens
 * MyDiyActivity, and playback stops on pause and before cutting.
 */
package com.velravo.lrls.diy;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.app.videodiy.activity.VideoDiyActivity;
import com.teltator.audioedit.handle.AudioTaskHandler;
import com.umeng.analytics.MobclickAgent;
import com.velravo.lrls.R;
import com.velravo.lrls.diy.record.RecordActivity;
import com.velravo.lrls.diy.record.util.U;
import com.velravo.lrls.diy.util.DialogTool;
import com.velravo.lrls.diy.util.Music;
import com.velravo.lrls.diy.util.MusicPlayer;
import com.velravo.lrls.diy.util.StringTool;
import com.velravo.lrls.util.StatusBarUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * DIY铃声: record a voice ring, make a video, open my works, or cut a ring out of a local mp3
 * (pick it in the list, set start and end, name it).
 */
public class MusicDiyActivity extends Activity {

    /** The cut's end is first set this many seconds after its start. */
    private static final int DEFAULT_RING_SECONDS = 30;

    /**
     * These are the cut panel's views; the panel stays hidden until a song is chosen, and its bars
     * count in seconds.
     */
    private ListView music_diy_list;
    private TextView music_diy_empty;
    private LinearLayout music_diy_cut_ll;
    private TextView music_diy_cut_name;
    private SeekBar music_diy_cut_start;
    private SeekBar music_diy_cut_end;
    private TextView music_diy_cut_time;

    /**
     * The list is filled on the UI thread once the background query ends; the adapter receives its
     * own copy.
     */
    private final List<Music> musicList = new ArrayList<>();
    private LoaclMusicListAdapter adapter;
    /**
     * This is the song the cut panel is open for, or null when the panel is closed; it is the same
     * object the adapter reports.
     */
    private Music selected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setColor(this, R.color.new_red);
        setContentView(R.layout.music_diy_activity);

        music_diy_list = (ListView) findViewById(R.id.music_diy_list);
        music_diy_empty = (TextView) findViewById(R.id.music_diy_empty);
        music_diy_cut_ll = (LinearLayout) findViewById(R.id.music_diy_cut_ll);
        music_diy_cut_name = (TextView) findViewById(R.id.music_diy_cut_name);
        music_diy_cut_start = (SeekBar) findViewById(R.id.music_diy_cut_start);
        music_diy_cut_end = (SeekBar) findViewById(R.id.music_diy_cut_end);
        music_diy_cut_time = (TextView) findViewById(R.id.music_diy_cut_time);

        findViewById(R.id.music_diy_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.music_diy_record).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MusicDiyActivity.this, RecordActivity.class));
            }
        });
        findViewById(R.id.music_diy_video).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MusicDiyActivity.this, VideoDiyActivity.class));
            }
        });
        findViewById(R.id.music_diy_my).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MusicDiyActivity.this, MyDiyActivity.class));
            }
        });
        // One listener serves both bars, so any change to start or end rewrites the range text.
        // The bars are not kept in order against each other; that is checked on save.
        SeekBar.OnSeekBarChangeListener rangeListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                showRange();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        music_diy_cut_start.setOnSeekBarChangeListener(rangeListener);
        music_diy_cut_end.setOnSeekBarChangeListener(rangeListener);
        findViewById(R.id.music_diy_cut_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Equal values are refused too, so save only runs with at least one second: start
                // 10 with end 10 fails, while start 10 with end 11 passes.
                if (music_diy_cut_end.getProgress() <= music_diy_cut_start.getProgress()) {
                    Toast.makeText(MusicDiyActivity.this, "结束时间要大于开始时间", Toast.LENGTH_SHORT).show();
                } else {
                    save();
                }
            }
        });
        // loadMusic posts its result later, so the list and the empty text stay blank until the
        // query finishes.
        loadMusic();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        // Any preview started from the list is stopped, so it does not keep playing after the
        // screen is left.
        MusicPlayer.stop();
    }

    /** Lists the device's mp3 files from the media store, off the UI thread. */
    private void loadMusic() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<Music> found = new ArrayList<>();
                // The projection's order fixes the indexes read below: 0 is the title, 1 the
                // artist, 2 the duration and 3 the file path. Rows are sorted by title.
                Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        new String[]{MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
                                MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.DATA},
                        null, null, MediaStore.Audio.Media.TITLE);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        String path = cursor.getString(3);
                        long duration = cursor.getLong(2);
                        // Only paths ending in .mp3, in any case, with a positive duration are
                        // kept; a null path or a zero duration is skipped.
                        if (path != null && path.toLowerCase().endsWith(".mp3") && duration > 0) {
                            found.add(new Music(cursor.getString(0), cursor.getString(1), duration, path));
                        }
                    }
                    cursor.close();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Views and the adapter are touched only here on the UI thread; the
                        // adapter copies musicList when it is built.
                        musicList.addAll(found);
                        music_diy_empty.setVisibility(musicList.isEmpty() ? View.VISIBLE : View.GONE);
                        adapter = new LoaclMusicListAdapter(MusicDiyActivity.this, musicList);
                        adapter.setClickListener(new LoaclMusicListAdapter.ClickListener() {
                            @Override
                            public void click(Music music) {
                                select(music);
                            }
                        });
                        music_diy_list.setAdapter(adapter);
                    }
                });
            }
        }).start();
    }

    /** Opens the cut panel for music; tapping the chosen music again closes it. */
    private void select(Music music) {
        if (music == selected) {
            selected = null;
            music_diy_cut_ll.setVisibility(View.GONE);
            return;
        }
        selected = music;
        // The duration in milliseconds is cut to whole seconds, so a 95500 ms song gives bars
        // running from 0 to 95.
        int seconds = (int) (music.getDuration() / 1000);
        music_diy_cut_name.setText(music.getName());
        music_diy_cut_start.setMax(seconds);
        music_diy_cut_end.setMax(seconds);
        music_diy_cut_start.setProgress(0);
        // The end starts at 30 seconds, or at the song's end when it is shorter: a 95 s song gives
        // 0–30, and a 20 s song gives 0–20.
        music_diy_cut_end.setProgress(Math.min(seconds, DEFAULT_RING_SECONDS));
        // This call is needed because setProgress fires the listener only when a value actually
        // changes, so the text could otherwise show a previous song's range.
        showRange();
        music_diy_cut_ll.setVisibility(View.VISIBLE);
    }

    private void showRange() {
        music_diy_cut_time.setText(StringTool.formatTime(music_diy_cut_start.getProgress()) + " - "
                + StringTool.formatTime(music_diy_cut_end.getProgress()));
    }

    /** Asks for a name, then cuts the chosen part into the DIY folder and opens my works. */
    private void save() {
        // The values are captured now, so moving the bars while the name popup is open does not
        // change this cut.
        final Music music = selected;
        final int start = music_diy_cut_start.getProgress();
        final int end = music_diy_cut_end.getProgress();
        View contentView = View.inflate(this, R.layout.diy_rename, null);
        final PopupWindow renameWindow = DialogTool.showPopupWindow(contentView, Gravity.CENTER);
        ImageView diy_rename_close = (ImageView) contentView.findViewById(R.id.diy_rename_close);
        ImageView diy_rename_delete2 = (ImageView) contentView.findViewById(R.id.diy_rename_delete2);
        final EditText diy_rename_et = (EditText) contentView.findViewById(R.id.diy_rename_et);
        Button diy_rename_qd = (Button) contentView.findViewById(R.id.diy_rename_qd);
        // The name field starts from the song's file name without its extension.
        diy_rename_et.setText(StringTool.getFileNameNoEx(new File(music.getPath()).getName()));
        diy_rename_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                renameWindow.dismiss();
            }
        });
        diy_rename_delete2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                diy_rename_et.setText("");
            }
        });
        diy_rename_qd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Appending "" turns the Editable into a String; an empty name is refused, but
                // spaces are not trimmed.
                String name = diy_rename_et.getText() + "";
                if ("".equals(name)) {
                    Toast.makeText(MusicDiyActivity.this, "名字不能为空！", Toast.LENGTH_LONG).show();
                    return;
                }
                // The cut is PCM audio in a WAV file.
                final String outPath = U.DIY_DATA_DIRECTORY + name + ".wav";
                // An existing file is never overwritten; the user has to choose another name.
                if (new File(outPath).exists()) {
                    Toast.makeText(MusicDiyActivity.this, "该文件已存在哦，请重新命名", Toast.LENGTH_LONG).show();
                    return;
                }
                MusicPlayer.stop();
                final PopupWindow loading = DialogTool.showLoading(MusicDiyActivity.this, "裁剪中...");
                // start and end go in as the bars' whole-second values, together with the source
                // mp3 path and the WAV target.
                new AudioTaskHandler().cutAudio(music.getPath(), outPath, start, end, new AudioTaskHandler.AudioTaskHandlerListener() {
                    @Override
                    public void success() {
                        // Success also requires the output file to exist; a reported success with
                        // no file shows the failure toast.
                        finished(new File(outPath).exists());
                    }

                    @Override
                    public void fail() {
                        finished(false);
                    }

                    private void finished(final boolean ok) {
                        // The handler's callbacks may arrive off the UI thread, so the toasts,
                        // popups and activity start are posted to it.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loading.dismiss();
                                if (ok) {
                                    renameWindow.dismiss();
                                    Toast.makeText(MusicDiyActivity.this, "保存成功！", Toast.LENGTH_LONG).show();
                                    startActivity(new Intent(MusicDiyActivity.this, MyDiyActivity.class));
                                } else {
                                    Toast.makeText(MusicDiyActivity.this, "裁剪失败！", Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                    }
                });
            }
        });
    }
}
