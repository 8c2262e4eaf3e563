/*
 * Robolectric tests of the DIY audio features: recording through a voice changer, cutting a local
 * song, taking a cached video's soundtrack, and setting the results as ringtones from My DIY.
 * Microphone input, audio output, media extraction and the device's media store all come from
 * Robolectric shadows or MediaStoreStandIn. Screens are chained by taking the intent each one
 * records as started and building the next activity from it with next and start. setUp puts in a
 * fixed DIY user and grants WRITE_SETTINGS so ringtone settings can be written, and tearDown
 * restores the previous user and clears the microphone source. Server-side effects are read back
 * through get on the debug state URL.
 */
package com.velravo.lrls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.velravo.lrls.activity5.MainActivity;
import com.velravo.lrls.activity5.handle.RingHandler;
import com.velravo.lrls.diy.MusicDiyActivity;
import com.velravo.lrls.diy.MyDiyActivity;
import com.velravo.lrls.diy.record.RecordActivity;
import com.velravo.lrls.diy.record.util.U;
import com.velravo.lrls.diy.record.wavelibrary.utils.SoundFile;
import com.velravo.lrls.diy.view.DiyVoiceChangeView;
import com.velravo.lrls.model.ShortVideoInfo;
import com.velravo.lrls.model.UserInfo;
import com.velravo.lrls.util.AppManager;
import com.velravo.lrls.util.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.concurrent.atomic.AtomicLong;

/** DIY audio. */
@RunWith(RobolectricTestRunner.class)
public class DiyAudioTest {
    /**
     * The server's base URL from TestSupport; get uses it to read the debug state.
     */
    private String host;
    /**
     * Saved so tearDown can restore the user other tests expect.
     */
    private UserInfo previousUser;

    @Before
    public void setUp() throws Exception {
        host = TestSupport.server();
        previousUser = AppManager.getAppManager().getUserInfo();
        UserInfo user = new UserInfo();
        user.setId("diy-user");
        user.setUserPhone("13000000000");
        user.setUserLoginType("0");
        AppManager.getAppManager().setUserInfo(user);
        // Setting a ringtone writes Settings.System values, which requires WRITE_SETTINGS on the
        // application.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_SETTINGS);
    }

    @After
    public void tearDown() {
        // The AudioRecord source is static, so it is cleared to keep later tests from reading this
        // tone.
        ShadowAudioRecord.clearSource();
        AppManager.getAppManager().setUserInfo(previousUser);
    }

    /** From the main screen's DIY button, record, hear, change the voice, save, set as ringtone. */
    @Test
    public void recordWithVoiceChangeSaveAndSetAsRingtone() throws Exception {
        // A 440 Hz tone as the microphone, delivered in real time.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            // n keeps counting across reads, so the sine continues without a phase jump between
            // buffers.
            long n = 0;

            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                for (int i = 0; i < size; i++, n++) {
                    // Sample n is 8000·sin(2π·440·n/16000), a 440 Hz tone at a 16000 Hz rate with
                    // peak 8000; for example n=0 gives 0.
                    data[offset + i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * n / 16000.0));
                }
                // size/16 ms is how long size samples last at 16 kHz: 1600 samples take 100 ms, so
                // input arrives at real-time pace.
                sleep(size / 16);
                return size;
            }
        });

        // The main screen's DIY button starts MusicDiyActivity, and that screen's record button
        // starts RecordActivity; next collects each recorded intent.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_jj_img).performClick();
        RecordActivity record = Robolectric.buildActivity(RecordActivity.class,
                next(start(MusicDiyActivity.class, next(main)), R.id.music_diy_record)).setup().get();

        // 萝莉: the same speed, 7 semitones up.
        ((DiyVoiceChangeView) record.findViewById(R.id.record_DiyVoiceChangeView)).getChildAt(1).performClick();
        // The test clicks diy_recording_play, lets about one second of tone arrive, then clicks
        // diy_record; the waveform becoming visible marks the recording as ready.
        record.findViewById(R.id.diy_recording_play).performClick();
        sleep(1000);
        record.findViewById(R.id.diy_record).performClick();
        final View waveView = record.findViewById(R.id.waveview);
        TestSupport.until("the recording's waveform", () -> waveView.getVisibility() == View.VISIBLE);

        final AtomicLong heard = new AtomicLong();
        // Adds up the bytes of every AudioTrack write while the recording plays back.
        ShadowAudioTrack.OnAudioDataWrittenListener speaker = (track, data, format) -> heard.addAndGet(data.length);
        ShadowAudioTrack.addAudioDataListener(speaker);
        record.findViewById(R.id.diy_play).performClick();
        final View playButtons = record.findViewById(R.id.diy_play_LL);
        // The play buttons show again when playback ends; more than 16000 bytes must have been
        // written, half a second of 16-bit mono audio at 16 kHz.
        TestSupport.until("the end of playback", () -> playButtons.getVisibility() == View.VISIBLE);
        ShadowAudioTrack.removeAudioDataListener(speaker);
        assertTrue("played bytes: " + heard.get(), heard.get() > 16000);

        // Confirming the rename popup with an empty name must only raise the empty-name toast.
        record.findViewById(R.id.diy_recording_save).performClick();
        View rename = latestPopup().getContentView();
        rename.findViewById(R.id.diy_rename_qd).performClick();
        assertEquals("名字不能为空！", ShadowToast.getTextOfLatestToast());
        ((EditText) rename.findViewById(R.id.diy_rename_et)).setText("myvoice");
        rename.findViewById(R.id.diy_rename_qd).performClick();
        // A one-element array so the lambda can store the intent it finds.
        final Intent[] opened = new Intent[1];
        TestSupport.until("My DIY", () -> (opened[0] = shadowOf(record).getNextStartedActivity()) != null);
        assertEquals(MyDiyActivity.class.getName(), opened[0].getComponent().getClassName());

        // The saved voice is pitched up by 2^(7/12): 440 Hz becomes about 659 Hz, at the same length.
        SoundFile saved = SoundFile.create(U.DIY_DATA_DIRECTORY + "myvoice.mp3", null);
        // 440·2^(7/12) is about 659 Hz, so 620–700 Hz allows for estimation error; more than 700
        // ms shows the pitch shift kept about the second that was recorded.
        double hz = frequency(saved.getSamples(), saved.getSampleRate());
        assertTrue("frequency " + hz, hz > 620 && hz < 700);
        assertTrue("length " + saved.getDurationMs(), saved.getDurationMs() > 700);

        // My DIY is built from the intent the save recorded and must list the saved voice as its
        // first row.
        MyDiyActivity my = start(MyDiyActivity.class, opened[0]);
        View row = firstRow((ListView) my.findViewById(R.id.my_diy_audio_list));
        assertEquals("myvoice", ((TextView) row.findViewById(R.id.my_diy_list_item_name)).getText().toString());
        row.findViewById(R.id.my_diy_list_item_sls).performClick();
        View sls = latestPopup().getContentView();
        // The wdld button of the set-as popup sets the incoming-call ringtone, so
        // Settings.System.RINGTONE must then hold a value.
        sls.findViewById(R.id.my_diy_list_sls_wdld_btn).performClick();
        assertEquals("设置来电铃声成功！", ShadowToast.getTextOfLatestToast());
        assertEquals("myvoice", ((TextView) sls.findViewById(R.id.my_diy_list_sls_wdld_name)).getText().toString());
        assertNotNull(Settings.System.getString(my.getContentResolver(), Settings.System.RINGTONE));
    }

    /** Pick a local mp3 on the DIY screen, set start and end, name it; the cut lands in My DIY. */
    @Test
    public void cutLocalMp3IntoRing() throws Exception {
        MusicDiyActivity diy = diyScreenWithSong();
        ((SeekBar) diy.findViewById(R.id.music_diy_cut_start)).setProgress(2);
        ((SeekBar) diy.findViewById(R.id.music_diy_cut_end)).setProgress(5);
        // Each seekbar step is one second, shown as mm:ss.
        assertEquals("00:02 - 00:05", ((TextView) diy.findViewById(R.id.music_diy_cut_time)).getText().toString());
        diy.findViewById(R.id.music_diy_cut_save).performClick();
        View rename = latestPopup().getContentView();
        ((EditText) rename.findViewById(R.id.diy_rename_et)).setText("cut");
        rename.findViewById(R.id.diy_rename_qd).performClick();
        final Intent[] opened = new Intent[1];
        TestSupport.until("My DIY", () -> (opened[0] = shadowOf(diy).getNextStartedActivity()) != null);
        assertEquals(MyDiyActivity.class.getName(), opened[0].getComponent().getClassName());
        // 8000 Hz mono 16-bit: the 3 s cut (5 − 2) is 3 × 8000 × 2 = 48000 bytes, plus a 44-byte
        // WAV header, 48044 in all.
        assertEquals(44 + 3 * 8000 * 2, new File(U.DIY_DATA_DIRECTORY + "cut.wav").length());
    }

    /** The rules: a cut must end after it starts; a video without sound gives no ring. */
    @Test
    public void refusesEmptyCutAndSoundlessVideo() throws Exception {
        MusicDiyActivity diy = diyScreenWithSong();
        ((SeekBar) diy.findViewById(R.id.music_diy_cut_start)).setProgress(5);
        ((SeekBar) diy.findViewById(R.id.music_diy_cut_end)).setProgress(5);
        // Equal start and end are refused with a toast.
        diy.findViewById(R.id.music_diy_cut_save).performClick();
        assertEquals("结束时间要大于开始时间", ShadowToast.getTextOfLatestToast());

        // ringName "mute" names the output file checked below.
        ShortVideoInfo info = new Gson().fromJson("{\"videoId\":\"v2\",\"name\":\"mute\",\"ringName\":\"mute\"}",
                ShortVideoInfo.class);
        // The cached mute.mp4 gets only a video track, so there is no audio to extract.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(emptyFile(Constants.ringCachePath, "mute.mp4")),
                MediaFormat.createVideoFormat("video/avc", 320, 240), new byte[5000]);
        // getBackgroundMusic must report failure with a toast and write no mute.mp3.
        new RingHandler(diy).getBackgroundMusic(info);
        TestSupport.until("the failure toast", () -> "获取失败！".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(new File(U.DIY_DATA_DIRECTORY + "mute.mp3").exists());
    }

    /** A cached short video's soundtrack becomes a ring and is set as the SMS tone, reported to the server. */
    @Test
    public void videoSoundtrackSavedAndSetAsSmsTone() throws Exception {
        // The output file is named after ringName, not after the video's name.
        ShortVideoInfo info = new Gson().fromJson("{\"videoId\":\"v1\",\"name\":\"clip\",\"ringName\":\"soundtrack\"}",
                ShortVideoInfo.class);
        // clip.mp4 in the ring cache gets a video track and an audio track of 3000 bytes.
        DataSource source = DataSource.toDataSource(emptyFile(Constants.ringCachePath, "clip.mp4"));
        ShadowMediaExtractor.addTrack(source, MediaFormat.createVideoFormat("video/avc", 320, 240), new byte[5000]);
        ShadowMediaExtractor.addTrack(source, MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 2), new byte[3000]);

        // A plain Activity is enough to host RingHandler and its popup.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new RingHandler(activity).getBackgroundMusic(info);
        final File ring = new File(U.DIY_DATA_DIRECTORY + "soundtrack.mp3");
        TestSupport.until("the set-as popup", () -> latestPopup() != null
                && latestPopup().getContentView().findViewById(R.id.my_diy_list_sls_title) != null);
        // The ring holds exactly the audio track's 3000 bytes; the video track's 5000 are not
        // copied.
        assertEquals(3000, ring.length());
        View sls = latestPopup().getContentView();
        assertEquals("设置“soundtrack”为：", ((TextView) sls.findViewById(R.id.my_diy_list_sls_title)).getText().toString());
        // The wddx button sets the SMS tone, so Settings.System.NOTIFICATION_SOUND must then hold
        // a value.
        sls.findViewById(R.id.my_diy_list_sls_wddx_btn).performClick();
        assertEquals("设置短信铃声成功！", ShadowToast.getTextOfLatestToast());
        assertNotNull(Settings.System.getString(activity.getContentResolver(), Settings.System.NOTIFICATION_SOUND));
        // The server state must record the report for video v1 as "vset|v1|8".
        TestSupport.until("the server's count", () -> get(host + "/debug/state").contains("vset|v1|8"));
    }

    /** My DIY opened on its video tab lists the saved videos; a tap opens the call preview. */
    @Test
    public void myDiyVideoTabOpensCallPreview() throws Exception {
        // An empty gif in the DIY folder is the one saved video the tab should list.
        String gif = emptyFile(U.DIY_DATA_DIRECTORY, "slides.gif");
        // show_type "video" opens My DIY on its video tab, hiding the audio list.
        MyDiyActivity my = start(MyDiyActivity.class, new Intent().putExtra("show_type", "video"));
        RecyclerView videos = (RecyclerView) my.findViewById(R.id.my_diy_video_list);
        assertEquals(View.VISIBLE, videos.getVisibility());
        assertEquals(View.GONE, my.findViewById(R.id.my_diy_audio_list).getVisibility());
        // A RecyclerView creates no rows until it is measured and laid out; measure(0, 0) passes
        // UNSPECIFIED specs, then the view is laid out at 1000×1000.
        videos.measure(0, 0);
        videos.layout(0, 0, 1000, 1000);
        videos.getChildAt(0).findViewById(R.id.diy_video_item_img).performClick();
        // The preview screen is named by its full class name and receives the gif's path as
        // video_path.
        Intent preview = shadowOf(my).getNextStartedActivity();
        assertEquals("com.app.videodiy.activity.ShowVideoInPhoneActivity", preview.getComponent().getClassName());
        assertEquals(gif, preview.getStringExtra("video_path"));
    }

    /** The media store of the device, answering with the test's cursor. */
    public static class MediaStoreStandIn extends ContentProvider {
        /**
         * Static because Robolectric creates the provider instance; diyScreenWithSong sets it
         * before building the provider.
         */
        static Cursor cursor;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Only the external audio URI gets the cursor; any other URI gets null.
            return uri.equals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI) ? cursor : null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The DIY screen listing one local song (10 s; Robolectric's codec passes its samples through), chosen for cutting. */
    private static MusicDiyActivity diyScreenWithSong() throws Exception {
        // 10 s of 8000 Hz mono 16-bit audio is 10 × 8000 × 2 = 160000 bytes, filling the 10000 ms
        // duration in the cursor.
        String song = emptyFile(Constants.appPath + "/music", "song.mp3");
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(song),
                MediaFormat.createAudioFormat("audio/mpeg", 8000, 1), new byte[10 * 8000 * 2]);
        // One media row pointing at the song file; registering the provider under the "media"
        // authority lets the app's MediaStore queries reach it.
        MatrixCursor media = new MatrixCursor(new String[]{MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.DATA});
        media.addRow(new Object[]{"song", "singer", 10000L, song});
        MediaStoreStandIn.cursor = media;
        Robolectric.buildContentProvider(MediaStoreStandIn.class).create("media");

        MusicDiyActivity diy = start(MusicDiyActivity.class, new Intent());
        final ListView list = (ListView) diy.findViewById(R.id.music_diy_list);
        // The local list must show the one song; tapping it must open the cut panel.
        TestSupport.until("the local music", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        firstRow(list).performClick();
        assertEquals(View.VISIBLE, diy.findViewById(R.id.music_diy_cut_ll).getVisibility());
        return diy;
    }

    private static String emptyFile(String dir, String name) throws Exception {
        // Creates missing parent folders and a zero-length file, truncating one that exists, and
        // returns its absolute path for DataSource and extras.
        File file = new File(dir, name);
        file.getParentFile().mkdirs();
        new FileOutputStream(file).close();
        return file.getAbsolutePath();
    }

    private static <T extends Activity> T start(Class<T> cls, Intent intent) {
        // Unlike BrowseTest's open, controllers are not kept, so these activities are never
        // destroyed.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static Intent next(Activity activity) {
        // Runs pending main-looper work first so a click's posted startActivity has happened;
        // returns null if nothing was started.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    private static Intent next(Activity activity, int button) {
        activity.findViewById(button).performClick();
        return next(activity);
    }

    private static PopupWindow latestPopup() {
        // The most recent popup shown anywhere in the app, or null if none.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static View firstRow(ListView list) {
        // populateItems creates the ListView's row views so getChildAt(0) is not null.
        shadowOf(list).populateItems();
        return list.getChildAt(0);
    }

    /** Frequency from the count of upward zero crossings. */
    private static double frequency(short[] samples, int rate) {
        // A sine has one upward zero crossing per cycle, so crossings divided by the length in
        // seconds (samples.length / rate) gives hertz: 659 crossings in 16000 samples at 16000 Hz
        // give 659 Hz; an empty array gives NaN.
        int crossings = 0;
        for (int i = 1; i < samples.length; i++) {
            if (samples[i - 1] < 0 && samples[i] >= 0) {
                crossings++;
            }
        }
        return crossings * (double) rate / samples.length;
    }

    private static String get(String url) throws Exception {
        // Lines are joined without newlines, which is enough for the contains checks.
        try (BufferedReader in = new BufferedReader(new InputStreamReader(new URL(url).openStream(), "UTF-8"))) {
            StringBuilder out = new StringBuilder();
            for (String line; (line = in.readLine()) != null; ) {
                out.append(line);
            }
            return out.toString();
        }
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Restores the interrupt flag instead of dropping it.
            Thread.currentThread().interrupt();
        }
    }
}
