/*
 * Lets the user preview a recorded video, pick background music and a colour filter, then export
 * the result and hand its path to ShowVideoInPhoneActivity. The GL view creates a SurfaceTexture,
 * and the player is built on it only then, so playback starts after the view is ready. On "next",
 * the export chooses a path from two fields: my_music runs the audio mix, and my_magicFilterType
 * runs the filter re-encode, chained as mix, then filter, then next(). Both steps run in the
 * background and come back to the UI thread before they touch views or start the next screen. The
 * loading popup opened at the start is dismissed on every success or failure path.
 */
package com.app.videodiy.activity;

import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Surface;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.app.videodiy.dialog.CameraSelectMusicDialog;
import com.app.videodiy.dialog.VideoEffectDialog;
import com.app.videodiy.helper.VideoDiyHelper;
import com.app.videodiy.util.U;
import com.app.videodiy.util.VideoUtil;
import com.marvhong.videoeffect.FillMode;
import com.marvhong.videoeffect.GlVideoView;
import com.marvhong.videoeffect.IVideoSurface;
import com.marvhong.videoeffect.composer.Mp4Composer;
import com.marvhong.videoeffect.helper.MagicFilterFactory;
import com.marvhong.videoeffect.helper.MagicFilterType;
import com.marvhong.videoeffect.utils.ConfigUtils;
import com.teltator.videoedit.util.VideoComplexAudioUtil;
import com.velravo.lrls.R;
import com.velravo.lrls.activity5.BasicsActivity;
import com.velravo.lrls.diy.util.DialogTool;
import com.velravo.lrls.diy.util.Music;
import com.velravo.lrls.diy.util.MusicPlayer;

public class VideoEditActivity extends BasicsActivity {

    private ImageView video_edit_play;
    private CameraSelectMusicDialog cameraSelectMusicDialog;
    private RelativeLayout video_edit_back_rl, video_edit_next_rl, video_diy_music_layout;
    private LinearLayout video_edit_yy_ll, video_edit_lj_ll, video_edit_mh_ll, video_edit_glsurfaceview_rl;
    private VideoEffectDialog videoEffectDialog;
    private SurfaceTexture mSurfaceTexture;
    private GlVideoView video_edit_glsurfaceview;
    private String video_path;
    private MediaPlayer mMediaPlayer;
    private Surface mSurface;
    private PopupWindow popupWindow;
    private Mp4Composer mMp4Composer;
    /**
     * Null means keep the video's own sound and skip the audio mix; set only by the music dialog
     * callback.
     */
    private Music my_music;
    /**
     * Null until a filter is chosen; both null and NONE skip the re-encode.
     */
    private MagicFilterType my_magicFilterType;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_edit_activity);

        initView();
        setListener();
        // Registered here and removed in onDestroy, so each helper entry lasts as long as this
        // screen.
        VideoDiyHelper.addActivity(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (mMediaPlayer != null) {
            mMediaPlayer.pause();
        }

        MusicPlayer.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (mMediaPlayer != null) {
            mMediaPlayer.start();
        }

        // Background music pauses and resumes together with the video, so the two stay in step
        // across the screen's lifecycle.
        MusicPlayer.reStart();
        // Playback restarts on resume, so the paused-state play icon is hidden to match.
        video_edit_play.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mMediaPlayer != null) {
            // stop() throws IllegalStateException when the player was never prepared, for example
            // after a failed setDataSource; catching it lets release() still run.
            try {
                mMediaPlayer.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            mMediaPlayer.release();
            mMediaPlayer = null;
        }

        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }

        if (mMp4Composer != null) {
            // Stops a filter encode still running when the screen closes; its empty onCanceled
            // means no UI is touched afterwards.
            mMp4Composer.cancel();
        }

        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }

        MusicPlayer.stop();
        VideoDiyHelper.removeActivity(this);
        // Filter choice lives in a shared ConfigUtils instance, so it is reset here to keep it
        // from carrying over to later screens.
        ConfigUtils.getInstance().setMagicFilterType(MagicFilterType.NONE);
    }


    /**
     * 实例化控件
     */
    private void initView() {
        video_edit_play = findViewById(R.id.video_edit_play);
        video_diy_music_layout = findViewById(R.id.video_diy_music_layout);
        videoEffectDialog = new VideoEffectDialog(this);
        cameraSelectMusicDialog = new CameraSelectMusicDialog(this, video_diy_music_layout);
        cameraSelectMusicDialog.setClickListener(new CameraSelectMusicDialog.ClickListener() {
            @Override
            public void click(Music music) {
                // A null pick means music was cleared, so the video's own sound is restored; any
                // real track mutes the video while it is selected.
                if (music == null) {
                    OpenVolume();
                } else {
                    CloseVolume();
                }

                my_music = music;
            }

            @Override
            public void confirm() {

            }
        });
        video_edit_back_rl = findViewById(R.id.video_edit_back_rl);
        video_edit_next_rl = findViewById(R.id.video_edit_next_rl);
        video_edit_yy_ll = findViewById(R.id.video_edit_yy_ll);
        video_edit_lj_ll = findViewById(R.id.video_edit_lj_ll);
        video_edit_mh_ll = findViewById(R.id.video_edit_mh_ll);
        video_edit_glsurfaceview = findViewById(R.id.video_edit_glsurfaceview);
        video_edit_glsurfaceview_rl = findViewById(R.id.video_edit_glsurfaceview_rl);
        video_path = getIntent().getStringExtra("video_path");

        // The player cannot exist before this callback, because it needs the texture the GL view
        // renders from; until then mMediaPlayer stays null.
        video_edit_glsurfaceview.init(new IVideoSurface() {

            @Override
            public void onCreated(SurfaceTexture surfaceTexture) {
                mSurfaceTexture = surfaceTexture;
                initMediaPlayer(surfaceTexture);
            }
        });
    }

    /**
     * 编辑播放器监听
     */
    private void initMediaPlayer(SurfaceTexture surfaceTexture) {
        mMediaPlayer = new MediaPlayer();

        try {
            mMediaPlayer.setDataSource(video_path);
            mSurface = new Surface(surfaceTexture);
            mMediaPlayer.setSurface(mSurface);
            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Size is fitted to the video only once it is prepared, since the video
                    // dimensions are read from the player.
                    VideoUtil.adaptiveSize(VideoEditActivity.this, mMediaPlayer, video_edit_glsurfaceview);
                    mMediaPlayer.start();
                }
            });
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Restarting on completion makes the preview loop without end.
                    mMediaPlayer.start();
                }
            });
            // Synchronous prepare, so onPrepared fires and playback begins before this returns;
            // any failure is only logged and leaves the player unprepared.
            mMediaPlayer.prepare();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置监听
     */
    private void setListener() {
        video_edit_glsurfaceview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the preview toggles both the video and background music, and shows the
                // play icon only while paused.
                if (mMediaPlayer != null) {
                    if (mMediaPlayer.isPlaying()) {
                        video_edit_play.setVisibility(View.VISIBLE);
                        mMediaPlayer.pause();
                        MusicPlayer.pause();
                    } else {
                        video_edit_play.setVisibility(View.GONE);
                        mMediaPlayer.start();
                        MusicPlayer.reStart();
                    }
                }
            }
        });

        videoEffectDialog.setClickListener(new VideoEffectDialog.ClickListener() {
            @Override
            public void onclick(MagicFilterType type) {
                // The chosen type is written to the shared ConfigUtils instance first; getFilter()
                // takes no argument, so that stored setting is the only place the choice is
                // passed.
                ConfigUtils.getInstance().setMagicFilterType(type);
                video_edit_glsurfaceview.setFilter(MagicFilterFactory.getFilter());
                my_magicFilterType = type;
            }
        });

        video_edit_back_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        video_edit_next_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Kept in a field so each async export result can dismiss it.
                popupWindow = DialogTool.showLoading(VideoEditActivity.this, "制作中...");

                // Example: music and a non-NONE filter go mix, then re-encode, then next; a filter
                // alone re-encodes the original; neither passes the original path on unchanged.
                if (my_music != null) {
                    complex();
                } else {
                    if (my_magicFilterType != null && my_magicFilterType != MagicFilterType.NONE) {
                        startMediaCodec(video_path);
                    } else {
                        next(video_path);
                    }
                }
            }
        });

        video_edit_yy_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cameraSelectMusicDialog.show();
            }
        });

        video_edit_lj_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoEffectDialog.show();
            }
        });

        video_edit_mh_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(VideoEditActivity.this, "此功能暂未开放", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * 下一步
     */
    private void next(String path) {
        // Reached from posted async callbacks, so the screen may already be gone; the check avoids
        // starting an activity from a destroyed one.
        if (isDestroyed()) return;
        if (popupWindow != null) {
            popupWindow.dismiss();
        }

        Intent intent = new Intent(VideoEditActivity.this, ShowVideoInPhoneActivity.class);
        intent.putExtra("video_path", path);
        startActivity(intent);
    }

    /**
     * 关闭视频声音
     */
    public void CloseVolume() {
        // Zero volume on both channels mutes only this player; the background music player is left
        // untouched.
        mMediaPlayer.setVolume(0, 0);
    }

    /**
     * 开放视频声音
     */
    public void OpenVolume() {
        mMediaPlayer.setVolume(1f, 1f);
        // start() is called as well, so choosing "no music" also resumes a paused preview.
        mMediaPlayer.start();
    }

    /**
     * 添加背景音乐
     */
    private void complex() {
        // A fixed cache name, so each export overwrites the previous mixed file.
        final String out = U.MY_DIY_VIDEO_VIDEO + "complex_cache.mp4";

        // Both lengths are passed in milliseconds; the music duration is cast to int, and the
        // video length comes from the prepared preview player.
        VideoComplexAudioUtil.videoComplexAudio(video_path, my_music.getPath(),
                out, mMediaPlayer.getDuration(), (int) my_music.getDuration(), new VideoComplexAudioUtil.VideoComplexAudioListener() {
                    @Override
                    public void succeed() {
                        VideoEditActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A filter chosen alongside music is applied to the mixed file,
                                // not the original, so the new audio is kept.
                                if (isDestroyed()) return;
                                if (my_magicFilterType != null && my_magicFilterType != MagicFilterType.NONE) {
                                    startMediaCodec(out);
                                } else {
                                    Toast.makeText(VideoEditActivity.this, "改变成功", Toast.LENGTH_LONG).show();
                                    next(out);
                                }
                            }
                        });
                    }

                    @Override
                    public void failed() {
                        VideoEditActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(VideoEditActivity.this, "改变失败", Toast.LENGTH_LONG).show();
                                popupWindow.dismiss();
                            }
                        });
                    }
                });
    }

    /**
     * 用当前滤镜重新编码视频
     */
    private void startMediaCodec(String path) {
        // A fixed cache name, so each filter export overwrites the last one.
        final  String outputPath = U.MY_DIY_VIDEO_VIDEO + "filter_cache.mp4";

        mMp4Composer = new Mp4Composer(path, outputPath)
                .fillMode(FillMode.PRESERVE_ASPECT_FIT)
                .filter(MagicFilterFactory.getFilter())
                .mute(false)
                .flipHorizontal(false)
                .flipVertical(false)
                .listener(new Mp4Composer.Listener() {
                    @Override
                    public void onProgress(double progress) {
                        // Progress arrives as a fraction; 0.374 becomes 37 because the cast
                        // truncates toward zero.
                        final int progressInt  = (int) (progress * 100);
                        Log.d("MediaCodec","filterVideo---onProgress: " + progressInt);
                    }

                    @Override
                    public void onCompleted() {
                        Log.d("MediaCodec","filterVideo---onCompleted");
                        // Completion may arrive off the UI thread, so the toast and navigation are
                        // posted to it.
                        VideoEditActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(VideoEditActivity.this, "视频处理成功", Toast.LENGTH_SHORT).show();
                                next(outputPath);
                            }
                        });
                    }

                    // Triggered by the cancel() in onDestroy, when there is no screen left to
                    // update.
                    @Override
                    public void onCanceled() {

                    }

                    @Override
                    public void onFailed(final Exception e) {
                        Log.e("MediaCodec","filterVideo---onFailed()");
                        VideoEditActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(VideoEditActivity.this, "视频处理失败", Toast.LENGTH_SHORT).show();
                                popupWindow.dismiss();
                            }
                        });
                    }
                });
        mMp4Composer.start();
    }
}
