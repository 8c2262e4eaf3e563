/*
 * Records microphone audio, draws its waveform live, and then lets the user play it back at an
 * adjustable speed and pitch or save a converted MP3 under a name they type. Tapping start runs
 * initAudio, which creates the AudioRecord, and then startAudio, which hands it to WaveCanvas with
 * the base name "test" and U.DATA_DIRECTORY. stopRecord then loads the resulting test.wav on a
 * background thread into WaveformView. Recording and playback share one Handler, one second
 * counter `time` and the flags is_record, is_play and is_update_time, so each action resets them
 * before starting its own timer. onDestroy deletes the temporary WAV and PCM files.
 */
package com.velravo.lrls.diy.record;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.velravo.lrls.R;
import com.velravo.lrls.diy.MyDiyActivity;
import com.velravo.lrls.diy.record.util.U;
import com.velravo.lrls.diy.record.wavelibrary.draw.WaveCanvas;
import com.velravo.lrls.diy.record.wavelibrary.utils.SoundFile;
import com.velravo.lrls.diy.record.wavelibrary.view.WaveSurfaceView;
import com.velravo.lrls.diy.record.wavelibrary.view.WaveformView;
import com.velravo.lrls.diy.soundtouch.handle.AudioPlayer;
import com.velravo.lrls.diy.soundtouch.handle.SoundTouchHandle;
import com.velravo.lrls.diy.util.DialogTool;
import com.velravo.lrls.diy.util.StringTool;
import com.velravo.lrls.diy.view.DiyVoiceChangeView;
import com.velravo.lrls.util.AppManager;
import com.velravo.lrls.util.HttpUtils;
import com.velravo.lrls.util.StatusBarUtil;

import java.io.File;

public class RecordActivity extends Activity {
    /**
     * Created while the activity is being constructed on the main thread, so runnables posted here
     * can update views directly.
     */
    private Handler handler = new Handler();

    /**
     * 录音选择界面
     */
    private LinearLayout diy_recording_play_LL;
    private ImageView diy_recording_play;//开始录音

    private LinearLayout diy_record_LL;
    private ImageView diy_record;//开始录音状态
    private ImageView diy_recording_again;//重新录音
    private ImageView diy_play;//播放

    private ImageView diy_stop_play;
    private LinearLayout diy_stop_play_LL;
    private LinearLayout diy_play_LL;
    private ImageView diy_recording_save;
    private LinearLayout record_time_txt_ll;
    private TextView record_time_txt;
    private TextView record_end_time_txt;

    public static final int AUDIO_SOURCE = MediaRecorder.AudioSource.MIC;
    /**
     * 16 kHz mono; the rate and channel setting are used both to size the buffer and to build the
     * AudioRecord.
     */
    private static final int FREQUENCY = 16000;
    private static final int CHANNELCONGIFIGURATION = AudioFormat.CHANNEL_IN_MONO;
    private static final int AUDIOENCODING = AudioFormat.ENCODING_PCM_16BIT;

    private WaveCanvas waveCanvas;

    /**
     * Elapsed seconds shown in record_time_txt; the recording and playback timers both advance it,
     * and every stop resets it to 0.
     */
    private int time;
    private boolean is_record;
    private boolean is_play;
    /**
     * Each timer runnable checks this flag before it posts itself again, so clearing it ends
     * whichever tick chain is running after at most one more run.
     */
    private boolean is_update_time;
    /**
     * Set once the user has stopped a recording; from then on the close button asks for
     * confirmation before leaving.
     */
    private boolean is_click_record = false;
    private DiyVoiceChangeView record_DiyVoiceChangeView;

    private AudioPlayer audioPlayer;
    /**
     * Last values from the voice change view; both playback and save read them, so a saved file
     * matches what was last heard.
     */
    private float speed = 1f;
    private float pitch = 1f;
    /**
     * Base name passed to WaveCanvas and read back as mFileName + ".wav"; save and onDestroy spell
     * out the same "test" name directly.
     */
    private String mFileName = "test";

    WaveformView waveView;
    WaveSurfaceView waveSfv;
    float mDensity;
    /**
     * Read by the loader thread before it posts the loaded waveform to the UI thread.
     */
    boolean mLoadingKeepGoing;
    private int mPlayEndMsec;
    private int mPlayStartMsec;

    private LinearLayout music_diy_close;

    File mFile;
    SoundFile mSoundFile;
    Thread mLoadSoundFileThread;

    /**
     * Minimum buffer size from AudioRecord.getMinBufferSize; it is also passed to WaveCanvas.
     */
    private int recBufSize;//录音最小buffer大小

    private AudioRecord audioRecord;

    private final int UPDATE_WAV = 100;

    /**
     * 录音
     */
    private Runnable updateRecordTime = new Runnable() {
        // Each run adds one second, shows it and posts itself again after 1000 ms, giving a
        // once-per-second tick for as long as is_update_time stays true.
        @Override
        public void run() {
            if (is_update_time) {
                time++;
                record_time_txt.setText(StringTool.formatTime(time));
                handler.postDelayed(updateRecordTime, 1000);
                // 60 * 5 = 300 one-second ticks, i.e. 05:00. stopRecord clears is_update_time, so
                // the run already posted above does nothing and the chain ends.
                if (time >= 60 * 5) {//超过一定时间直接保存
                    stopRecord();
                }
            }
        }
    };

    /**
     * 播放
     */
    private Runnable updatePayTime = new Runnable() {
        // Same tick as the recording timer but without a limit; playback ends through the player's
        // progress callback instead.
        @Override
        public void run() {
            if (is_update_time) {
                time++;
                record_time_txt.setText(StringTool.formatTime(time));
                handler.postDelayed(updatePayTime, 1000);
            }
        }
    };

    /**
     * Binds every view and resets the state flags; it must run after setContentView, or
     * findViewById returns null.
     */
    private void init() {

        is_record = false;
        is_play = false;

        diy_recording_play_LL = (LinearLayout) findViewById(R.id.diy_recording_play_LL);
        diy_record_LL = (LinearLayout) findViewById(R.id.diy_record_LL);
        diy_play_LL = (LinearLayout) findViewById(R.id.diy_play_LL);
        diy_stop_play_LL = (LinearLayout) findViewById(R.id.diy_stop_play_LL);
        music_diy_close = (LinearLayout) findViewById(R.id.music_diy_close);


        diy_recording_play = (ImageView) findViewById(R.id.diy_recording_play);
        diy_record = (ImageView) findViewById(R.id.diy_record);
        diy_recording_again = (ImageView) findViewById(R.id.diy_recording_again);
        diy_play = (ImageView) findViewById(R.id.diy_play);
        diy_recording_save = (ImageView) findViewById(R.id.diy_recording_save);
        diy_stop_play = (ImageView) findViewById(R.id.diy_stop_play);
        record_time_txt = (TextView) findViewById(R.id.record_time_txt);
        record_end_time_txt = (TextView) findViewById(R.id.record_end_time_txt);

        record_DiyVoiceChangeView = (DiyVoiceChangeView) findViewById(R.id.record_DiyVoiceChangeView);
        record_DiyVoiceChangeView.setVoiceChangeListener(new DiyVoiceChangeView.VoiceChangeListener() {
            @Override
            public void change(float speed, float pitch) {
                // Stored even while not playing, so the next play or save uses the chosen voice.
                RecordActivity.this.speed = speed;
                RecordActivity.this.pitch = pitch;
                if (is_play) {
                    // play releases the current player and opens the file again, so the new speed
                    // and pitch take effect through a fresh player.
                    play(speed, pitch);
                }
            }
        });

        record_time_txt_ll = (LinearLayout) findViewById(R.id.record_time_txt_ll);
        record_time_txt_ll.setGravity(Gravity.CENTER);

        waveView = (WaveformView) findViewById(R.id.waveview);
        waveSfv = (WaveSurfaceView) findViewById(R.id.wavesfv);

        is_update_time = false;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.TRANSPARENT);
        StatusBarUtil.setColor(this, R.color.new_red);
        setContentView(R.layout.diy_record_activity);
        time = 0;
        init();
        if (waveSfv != null) {
            waveSfv.setLine_off(42);
            // Placing the surface above the window and making its holder transparent lets the live
            // waveform draw over the layout with a see-through background.
            waveSfv.setZOrderOnTop(true);
            waveSfv.getHolder().setFormat(PixelFormat.TRANSPARENT);
        }

        waveView.setLine_offset(42);
        initPermission();
        click();

    }

    /**
     * Wires the record, stop, re-record, play, stop-play, save and close buttons; each one
     * switches the visible panel and updates the shared flags.
     */
    void click() {
        diy_recording_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                diy_recording_play_LL.setVisibility(View.GONE);
                diy_record_LL.setVisibility(View.VISIBLE);
                waveSfv.setVisibility(View.VISIBLE);
                waveView.setVisibility(View.INVISIBLE);
                //初始化录音
                initAudio();
                startAudio();
                is_record = true;
                is_update_time = true;
                // Both timers are removed before posting so only one tick chain runs; otherwise
                // `time` would advance twice a second.
                handler.removeCallbacks(updateRecordTime);
                handler.removeCallbacks(updatePayTime);
                handler.postDelayed(updateRecordTime, 1000);


            }
        });

        diy_record.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //结束录音
                stopRecord();
                record_time_txt_ll.setGravity(Gravity.CENTER);
                record_DiyVoiceChangeView.setVisibility(View.GONE);
                is_click_record = true;
            }
        });

        diy_recording_again.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //重新录音
                diy_recording_play_LL.setVisibility(View.VISIBLE);
                diy_play_LL.setVisibility(View.GONE);

                record_time_txt_ll.setGravity(Gravity.CENTER);
                record_DiyVoiceChangeView.setVisibility(View.GONE);
                waveSfv.setVisibility(View.VISIBLE);
                waveView.setVisibility(View.INVISIBLE);

                time = 0;
                // Shows the five-minute limit enforced by updateRecordTime until stopRecord
                // replaces it with the real length.
                record_end_time_txt.setText("05:00");

            }
        });

        diy_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                is_play = true;
                diy_stop_play_LL.setVisibility(View.VISIBLE);
                diy_play_LL.setVisibility(View.GONE);

                // Playback starts before the timer is posted; the progress callback, not the
                // timer, decides when playback ends.
                play(speed, pitch);
                is_update_time = true;
                handler.removeCallbacks(updateRecordTime);
                handler.removeCallbacks(updatePayTime);
                handler.postDelayed(updatePayTime, 1000);
            }
        });

        diy_stop_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pause stops the audio, and stopPay resets the cursor, the counter and the
                // buttons.
                pause();
                stopPay();

            }
        });

        diy_recording_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                save();


            }
        });

        music_diy_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Before any recording has been stopped there is nothing to lose, so the screen
                // closes without asking.
                if (is_click_record) {
                    showExit();
                } else {
                    finish();
                }

            }
        });
    }

    /**
     * Shows a naming popup. Confirming converts the temporary WAV with the current speed and pitch
     * into an MP3 named by the user, then opens MyDiyActivity and closes this screen.
     */
    private void save() {

        View contentView = View.inflate(this, R.layout.diy_rename, null);
        PopupWindow mPopupWindow = DialogTool.showPopupWindow(contentView, Gravity.CENTER);
        ImageView diy_rename_close = (ImageView) contentView.findViewById(R.id.diy_rename_close);
        ImageView diy_rename_delete2 = (ImageView) contentView.findViewById(R.id.diy_rename_delete2);
        EditText diy_rename_et = (EditText) contentView.findViewById(R.id.diy_rename_et);
        Button diy_rename_qd = (Button) contentView.findViewById(R.id.diy_rename_qd);
        diy_rename_qd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Prefixing "" turns the Editable into a String for the check; only a fully empty
                // name is rejected, so a name made only of spaces gets through.
                if ("".equals("" + diy_rename_et.getText())) {
                    Toast.makeText(RecordActivity.this, "名字不能为空！", Toast.LENGTH_LONG).show();
                } else {

                    // The same file as mFileName + ".wav" while mFileName stays "test".
                    String inPath = U.DATA_DIRECTORY + "test.wav";
                    // The typed text goes straight into the file name, so typing "a" gives
                    // U.DIY_DATA_DIRECTORY + "a.mp3".
                    String outPath = U.DIY_DATA_DIRECTORY + diy_rename_et.getText() + ".mp3";
                    File file = new File(outPath);

                    // An existing file is never overwritten; the popup stays open so the user can
                    // pick another name.
                    if (file.exists()) {
                        Toast.makeText(RecordActivity.this, "该文件已存在哦，请重新命名", Toast.LENGTH_LONG).show();
                    } else {
                        SoundTouchHandle.SoundChange(inPath, outPath, speed, pitch, new SoundTouchHandle.SoundChangeListener() {
                            @Override
                            public void succeed() {
                                // The UI work is posted with runOnUiThread, so the toast, dismiss
                                // and navigation run on the main thread whichever thread reports
                                // the result.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        AppManager.behaviorRecord(1107, new HttpUtils(), RecordActivity.this);
                                        Toast.makeText(RecordActivity.this, "保存成功！", Toast.LENGTH_LONG).show();
                                        mPopupWindow.dismiss();

                                        Intent intent = new Intent(RecordActivity.this, MyDiyActivity.class);
                                        startActivity(intent);
                                        // Finishing leads to onDestroy, which deletes the
                                        // temporary test.wav and test.pcm; the saved MP3 is
                                        // outside DATA_DIRECTORY and is not removed.
                                        finish();
                                    }
                                });
                            }

                            @Override
                            public void failed(String msg) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The popup stays open after a failure, so the user can
                                        // try again.
                                        Toast.makeText(RecordActivity.this, "保存失败！", Toast.LENGTH_LONG).show();
                                    }
                                });
                            }
                        });
                    }

                }

            }
        });

        diy_rename_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPopupWindow.dismiss();
            }
        });

        diy_rename_delete2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                diy_rename_et.setText("");
            }
        });

        diy_rename_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The clear button is shown only when there is text to clear.
                if ("".equals(diy_rename_et.getText().toString())) {

                    diy_rename_delete2.setVisibility(View.GONE);
                } else {
                    diy_rename_delete2.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Returns the screen to the ready-to-play state. The cursor is cleared and then redrawn at the
     * position for 0 ms, and the counter goes back to 00:00 so the next play counts from zero.
     */
    private void stopPay() {
        is_play = false;

        diy_stop_play_LL.setVisibility(View.GONE);
        diy_play_LL.setVisibility(View.VISIBLE);

        waveView.setPlayback(-1);
        updateDisplay(0);
        is_update_time = false;
        record_time_txt.setText("00:00");
        time = 0;
    }

    /**
     * Reached from the stop button and from the five-minute limit. WaveCanvas is stopped before
     * the file is loaded, and the end label copies the elapsed text before that text is reset.
     */
    private void stopRecord() {
        is_record = false;
        is_update_time = false;
        diy_record_LL.setVisibility(View.GONE);
        diy_play_LL.setVisibility(View.VISIBLE);
        waveCanvas.Stop();
        waveCanvas = null;
        record_end_time_txt.setText(record_time_txt.getText());
        record_time_txt.setText("00:00");
        time = 0;
        initWaveView();
    }


    private void initWaveView() {

        loadFromFile();
    }

    private void loadFromFile() {

        try {
            // Blocks the calling thread, which is the UI thread for both callers, for 300 ms
            // before the file is read.
            Thread.sleep(300);//休眠
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }

        mFile = new File(U.DATA_DIRECTORY + mFileName + ".wav");
        mLoadingKeepGoing = true;

        // Load the sound file in a background thread
        mLoadSoundFileThread = new Thread() {
            public void run() {
                try {
                    // Decoding runs off the UI thread. A null result or an exception returns
                    // without posting anything, so the live surface view stays visible and the
                    // waveform view stays hidden.
                    mSoundFile = SoundFile.create(mFile.getAbsolutePath(), null);

                    if (mSoundFile == null) {

                        return;
                    }
                } catch (final Exception e) {
                    e.printStackTrace();
                    return;
                }
                if (mLoadingKeepGoing) {
                    Runnable runnable = new Runnable() {
                        public void run() {
                            finishOpeningSoundFile();
                            waveSfv.setVisibility(View.INVISIBLE);
                            waveView.setVisibility(View.VISIBLE);
                            /*
                            ****显示波形界面*****
                             */
                        }
                    };
                    // View changes must run on the UI thread, so the thread posts them there after
                    // mSoundFile is set.
                    runOnUiThread(runnable);
                }
            }
        };
        mLoadSoundFileThread.start();
    }

    private void finishOpeningSoundFile() {
        waveView.setSoundFile(mSoundFile);
        DisplayMetrics metrics = new DisplayMetrics();
        // The display density is passed to the waveform view so it can size its drawing for the
        // screen.
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        mDensity = metrics.density;
        waveView.recomputeHeights(mDensity);
    }

    private void startAudio() {
        waveCanvas = new WaveCanvas();
        // Half the surface height, the vertical centre line for the live waveform.
        waveCanvas.baseLine = waveSfv.getHeight() / 2;
        waveCanvas.Start(audioRecord, recBufSize, waveSfv, mFileName, U.DATA_DIRECTORY, new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                return true;
            }
        });
    }

    /**
     * Creates a new AudioRecord on every tap of the start button. getMinBufferSize returns a
     * negative error value if the device rejects the rate, channel and encoding, and the
     * AudioRecord constructor refuses a negative buffer size.
     */
    public void initAudio() {
        // 获得缓冲区字节大小
        recBufSize = AudioRecord.getMinBufferSize(FREQUENCY,
                CHANNELCONGIFIGURATION, AUDIOENCODING);
        // 创建AudioRecorder对象
        audioRecord = new AudioRecord(AUDIO_SOURCE, FREQUENCY,
                CHANNELCONGIFIGURATION, AudioFormat.ENCODING_DEFAULT, recBufSize);

    }

    /**
     * A prompt that cannot be dismissed by tapping outside it; both buttons only close it and
     * request nothing.
     */
    void showRationaleForRecord() {
        new AlertDialog.Builder(this)
                .setPositiveButton("好的",
                        new Dialog.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                            }
                        })
                .setNegativeButton("取消", new Dialog.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setCancelable(false)
                .setMessage("是否开启录音权限").show();
    }

    void showRecordDenied() {
        Toast.makeText(this, "拒绝录音权限将无法进行挑战", Toast.LENGTH_LONG).show();
    }

    /**
     * Both buttons only cancel the dialog; neither opens any settings screen.
     */
    void onRecordNeverAskAgain() {
        new AlertDialog.Builder(this).setPositiveButton("确定",
                new Dialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }).setNegativeButton("取消", new Dialog.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        }).setCancelable(false).setMessage("您已经禁止了录音权限,是否现在去开启")
                .show();
    }

    /**
     * Turns a playback time in milliseconds into a pixel position on the waveform, moves the
     * cursor there, clears any highlighted play region and redraws.
     */
    private void updateDisplay(long playTime) {

        int now = waveView.millisecsToPixels((int) playTime);

        waveView.setPlayback(now);
        waveView.setPlayFinish(0);//设置不选择播放区域

        waveView.invalidate();

    }

    /**
     * At most one player exists at a time: any earlier one is released before a new one is
     * created. If openAudio returns false, nothing is prepared or played.
     */
    private void play(float speed, float pitch) {


        // 直接传path路径

        if (audioPlayer != null) {
            audioPlayer.releaseResource();
            audioPlayer = null;
        }

        audioPlayer = new AudioPlayer();
        audioPlayer.setAudioPlayerListener(new AudioPlayer.AudioPlayerListener() {
            @Override
            public void playProgress(long playTime) {

                // pixelsToMillisecsTotal is taken as the waveform's full length in milliseconds;
                // reaching it ends playback the same way the stop button does.
                if (playTime >= waveView.pixelsToMillisecsTotal()) {
                    pause();
                    stopPay();
                } else {

                    updateDisplay(playTime);
                }
            }
        });
        if (audioPlayer.openAudio(mFile.getAbsolutePath(), 0, speed, pitch)) {
            audioPlayer.prepare();
            audioPlayer.play();
        }
    }

    /**
     * Safe to call before any playback has started, because of the null check.
     */
    public void pause() {
        if (audioPlayer != null) {
            audioPlayer.pause();
        }
    }

    /**
     * Stops a recording or playback still in progress, releases the player, then deletes the
     * temporary WAV and PCM files, so an unsaved recording is gone once the screen closes.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (is_record) {
            is_record = false;
            is_update_time = false;
            waveCanvas.Stop();
            waveCanvas = null;
        }
        if (is_play) {
            pause();
            stopPay();
        }
        if (audioPlayer != null) {
            audioPlayer.releaseResource();
            audioPlayer = null;
        }
        U.deleteFile(U.DATA_DIRECTORY+"test.wav");
        U.deleteFile(U.DATA_DIRECTORY+"test.pcm");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Umeng analytics pause; it pairs with the onResume call below to mark the time spent on
        // this screen.
        MobclickAgent.onPause(this);//友盟统计
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);//友盟统计
    }

    public void initPermission(){
    }

    /**
     * Confirmation popup shown when leaving after a recording; confirming calls finish, and
     * onDestroy then deletes the unsaved recording.
     */
    private void showExit() {
        View contentView = View.inflate(this, R.layout.diy_music_editor_exit, null);
        TextView diy_music_editor_exit_txt = (TextView) contentView.findViewById(R.id.diy_music_editor_exit_txt);
        diy_music_editor_exit_txt.setText("(退出将不会保存当前录音)");
        ImageView diy_music_editor_exit_close = (ImageView) contentView.findViewById(R.id.diy_music_editor_exit_close);
        Button diy_music_editor_exit_qd = (Button) contentView.findViewById(R.id.diy_music_editor_exit_qd);
        final PopupWindow mPopupWindow = DialogTool.showPopupWindow(contentView, Gravity.CENTER);
        diy_music_editor_exit_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPopupWindow.dismiss();
            }
        });

        diy_music_editor_exit_qd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });
    }

}
