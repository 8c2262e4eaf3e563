/*
 * Shows a slide-up panel for picking one local MP3 as background music. The panel is made of views
 * already present in the activity's layout. The first show() scans the device's audio library on a
 * worker thread into mMusicList. It then builds the list adapter on the UI thread and routes song
 * taps back to the caller through ClickListener. The search box filters that same list by title or
 * singer. The clear link drops the current pick. Closing the panel, by the backdrop or the close
 * button, always calls confirm() on the listener.
 */
package com.app.videodiy.dialog;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Paint;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velravo.lrls.R;
import com.velravo.lrls.diy.LoaclMusicListAdapter;
import com.velravo.lrls.diy.util.DialogTool;
import com.velravo.lrls.diy.util.Music;
import com.velravo.lrls.diy.util.MusicPlayer;
import com.velravo.lrls.diy.util.SystemTool;

import java.util.ArrayList;
import java.util.List;

public class CameraSelectMusicDialog {

    /**
     * Used both as the host for findViewById and as the Context for the media query and the
     * loading view.
     */
    private Activity context;
    private RelativeLayout video_diy_camera_music_layout;
    private TextView video_diy_camera_select_music_dialog_name;
    private TextView video_diy_camera_select_music_dialog_clear;
    private EditText video_diy_camera_select_music_dialog_et;
    private ImageView video_diy_camera_select_music_dialog_delete;
    private ListView video_diy_camera_select_music_dialog_list;
    private TextView video_diy_camera_select_music_dialog_close;

    /**
     * Holds every qualifying song found by the scan. It is filled once and then only read.
     * Searches build filtered copies and never change it.
     */
    private List<Music> mMusicList = new ArrayList<>();
    private LoaclMusicListAdapter loaclMusicListAdapter;
    /**
     * The current pick, or null when nothing is chosen. Taps compare it by reference against the
     * adapter's Music objects.
     */
    private Music my_music;

    private ClickListener clickListener;
    /**
     * Read only when the adapter is built in addList, so calling setIs_play after the list has
     * loaded does not reach the existing adapter.
     */
    private boolean is_play = true;
    /**
     * Set while a scan is in flight so that repeated show() calls do not start a second worker
     * thread.
     */
    private boolean is_loading = false;

    /**
     * The views are looked up in the activity, so its content view must already contain these ids
     * before construction. Listeners are attached once, here.
     */
    public CameraSelectMusicDialog(final Activity context, RelativeLayout video_diy_camera_music_layout) {
        this.context = context;
        this.video_diy_camera_music_layout = video_diy_camera_music_layout;

        video_diy_camera_select_music_dialog_name = (TextView) context.findViewById(R.id.video_diy_camera_select_music_dialog_name);
        video_diy_camera_select_music_dialog_clear = (TextView) context.findViewById(R.id.video_diy_camera_select_music_dialog_clear);
        // Underlines the clear link; anti-aliasing keeps the underlined text smooth.
        video_diy_camera_select_music_dialog_clear.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        video_diy_camera_select_music_dialog_clear.getPaint().setAntiAlias(true);
        video_diy_camera_select_music_dialog_et = (EditText) context.findViewById(R.id.video_diy_camera_select_music_dialog_et);
        video_diy_camera_select_music_dialog_delete = (ImageView) context.findViewById(R.id.video_diy_camera_select_music_dialog_delete);

        video_diy_camera_select_music_dialog_list = (ListView) context.findViewById(R.id.video_diy_camera_select_music_dialog_list);
        video_diy_camera_select_music_dialog_close = (TextView) context.findViewById(R.id.video_diy_camera_select_music_dialog_close);

        setListener();
    }

    public void setIs_play(boolean is_play) {
        this.is_play = is_play;
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Loads only when the list is empty and no load is running. If a scan finds no songs, the list
     * stays empty and the next show() scans again.
     */
    private void addList() {
        if (mMusicList.size() == 0 && !is_loading) {
            is_loading = true;
            // A loading view is placed over the panel and is removed on the UI thread once the
            // adapter is set.
            final View view = DialogTool.addLoading(context, video_diy_camera_music_layout, "加载中...");

            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Runs the MediaStore query off the UI thread and appends to mMusicList. The
                    // list is handed to the adapter only after runOnUiThread posts back.
                    initData(context);

                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            is_loading = false;
                            // The adapter starts with the full list. Search later swaps in
                            // filtered lists through updateList.
                            loaclMusicListAdapter = new LoaclMusicListAdapter(context, mMusicList);
                            loaclMusicListAdapter.setIs_play(is_play);
                            video_diy_camera_select_music_dialog_list.setAdapter(loaclMusicListAdapter);

                            video_diy_camera_music_layout.removeView(view);

                            loaclMusicListAdapter.setClickListener(new LoaclMusicListAdapter.ClickListener() {
                                @Override
                                public void click(Music music) {
                                    // Tapping the song that is already picked unselects it.
                                    // Tapping any other song replaces the pick and shows the clear
                                    // link.
                                    if (my_music == music) {
                                        my_music = null;
                                        video_diy_camera_select_music_dialog_clear.setVisibility(View.GONE);
                                        video_diy_camera_select_music_dialog_name.setText("当前音乐：暂无");
                                    } else {
                                        my_music = music;
                                        video_diy_camera_select_music_dialog_clear.setVisibility(View.VISIBLE);
                                        video_diy_camera_select_music_dialog_name.setText("当前音乐："+my_music.getName());
                                    }
                                    // The listener receives the new pick, which is null after an
                                    // unselect.
                                    if (clickListener != null){
                                        clickListener.click(my_music);
                                    }
                                }
                            });
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * Slides the panel up from one panel-height below its place to 0 over 200 ms. It becomes
     * visible as the animation starts.
     */
    public void show() {
        ObjectAnimator animator = ObjectAnimator.ofFloat(video_diy_camera_music_layout, "translationY", video_diy_camera_music_layout.getHeight(), 0);
        animator.setDuration(200);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                video_diy_camera_music_layout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();

        // Called on every show, but it only does work on the first successful load.
        addList();
    }

    /**
     * Reverses the show animation. It hides the panel on both end and cancel, so an interrupted
     * close still leaves it invisible.
     */
    private void close() {
        ObjectAnimator animator = ObjectAnimator.ofFloat(video_diy_camera_music_layout, "translationY", 0, video_diy_camera_music_layout.getHeight());
        animator.setDuration(200);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                video_diy_camera_music_layout.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                video_diy_camera_music_layout.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
    }

    private void setListener() {
        // A tap on the panel's root layout confirms and then closes. The close button below does
        // the same two steps in the opposite order.
        video_diy_camera_music_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null){
                    clickListener.confirm();
                }
                close();
            }
        });

        //关闭
        video_diy_camera_select_music_dialog_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
                if (clickListener != null){
                    clickListener.confirm();
                }
            }
        });

        //清除当前已选中的背景音乐
        video_diy_camera_select_music_dialog_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                video_diy_camera_select_music_dialog_name.setText("当前音乐：暂无");
                video_diy_camera_select_music_dialog_clear.setVisibility(View.GONE);
                // Stops playback, unmarks the picked song, and tells the adapter there is no
                // current song so its highlight is redrawn. The listener is then notified with
                // null.
                MusicPlayer.stop();
                my_music.setPlay(false);
                my_music = null;

                loaclMusicListAdapter.setCurrentMusic(my_music);
                loaclMusicListAdapter.notifyDataSetChanged();

                if (clickListener != null){
                    clickListener.click(null);
                }
            }
        });

        //软键盘搜索监听
        video_diy_camera_select_music_dialog_et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The search key is always consumed by returning true, even when the box is empty
                // and no search runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {// 当按了搜索之后关闭软键盘
                    String search = video_diy_camera_select_music_dialog_et.getText()+"";
                    if (!"".equals(search)){
                        search(search);
                        SystemTool.closeKeyboard(context);
                    }
                    return true;
                }
                return false;
            }
        });

        //EditText输入框实时监听事件
        video_diy_camera_select_music_dialog_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit. An empty box restores the full list and hides the
                // clear-search icon. Any other text shows the icon and filters at once.
                String search = video_diy_camera_select_music_dialog_et.getText().toString();
                if ("".equals(search)){
                    if (loaclMusicListAdapter != null) {
                        loaclMusicListAdapter.updateList(mMusicList);
                    }
                    video_diy_camera_select_music_dialog_delete.setVisibility(View.GONE);
                }else{
                    video_diy_camera_select_music_dialog_delete.setVisibility(View.VISIBLE);
                    search(search);
                }
            }
        });

        //清除搜索框
        video_diy_camera_select_music_dialog_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptying the text fires afterTextChanged, which restores the full list.
                video_diy_camera_select_music_dialog_et.setText("");
            }
        });
    }

    /**
     * Filters mMusicList into a new list and gives it to the adapter. It returns with no effect
     * while the adapter has not been built yet.
     */
    private void search(String search) {
        if (loaclMusicListAdapter == null) {
            return;
        }
        List<Music> mMusicList2 = new ArrayList<>();
        for (int i = 0; i<mMusicList.size(); i++){
            Music music = mMusicList.get(i);
            String name = music.getName();
            String singer = music.getSinger();
            // Case-sensitive substring match on title or singer, so "lo" matches "Hello" but not
            // "LOVE".
            if (name.contains(search) || singer.contains(search)){
                mMusicList2.add(music);
            }
        }

        loaclMusicListAdapter.updateList(mMusicList2);
    }

    /**
     * Reads all columns for rows whose IS_MUSIC flag is nonzero. It parses each display name into
     * a singer and title and keeps only short MP3 files.
     */
    @SuppressLint("NewApi")
    private void initData(Context context) {
        Uri contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        ContentResolver resolver = context.getContentResolver();
        String selection = MediaStore.Audio.Media.IS_MUSIC + " != 0";
        //selectionArgs
        String[] selectionArgs = {"audio/mpeg"};
        Cursor cursor = resolver.query(contentUri, null, selection, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {

                //音乐名
                String name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DISPLAY_NAME));
                //歌手
                String singer = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.ARTIST));
                String data = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DATA));
                //音乐时长
                long duration = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DURATION));
                long size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.SIZE));

                // The ARTIST column and the raw display name are only defaults. A dash in the
                // display name overrides both.
                String songer = singer;
                String song_name = name;
                // Example: "Artist - Song.mp3" splits to "Artist " and " Song.mp3". The singer
                // becomes "Artist " and the title " Song". Only the first two dash-separated parts
                // are used.
                if (name.contains("-")){
                    String[] singer_name = name.split("-");
                    songer = singer_name[0];
                    if (singer_name[1].contains(".")){
                        song_name = singer_name[1].substring(0, singer_name[1].indexOf('.'));
                    }else{
                        song_name = singer_name[1];
                    }
                }else{
                    //歌名
                    if (name.contains(".")) {
                        song_name = name.substring(0, name.indexOf('.'));
                    }
                }

                Log.e("name","------------"+songer);
                // MediaStore's "<unknown>" artist placeholder is swapped for a fixed label.
                if ("<unknown>".equals(songer)){
                    songer = "网络歌手";
                }

                // When the title starts with a space, every space in it is removed, not only the
                // leading ones. For example, " Song" becomes "Song" and " My Song" becomes
                // "MySong". After one removal no space remains, so the loop ends.
                boolean flag = true;
                while (flag){
                    if (song_name.startsWith(" ")){
                        song_name = song_name.replace(" ", "");
                    }else{
                        flag = false;
                    }
                }

                // DURATION is in milliseconds. Only files ending in lowercase ".mp3" lasting
                // strictly between 2 and 60 seconds are kept. A 45000 ms clip is kept; one of
                // exactly 60000 ms is dropped.
                if (data.endsWith(".mp3") && (duration > 2000) && duration < 60000) {
                    Music music = new Music(song_name, songer, duration, data);
                    mMusicList.add(music);
                }
            }
            cursor.close();
        }
    }

    /**
     * confirm() fires whenever the panel is closed. click() carries the new pick, or null when the
     * pick is cleared or unselected.
     */
    public interface ClickListener {
        void confirm();

        void click(Music music);
    }
}
