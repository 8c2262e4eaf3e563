/*
 * Drives the app's DIY video flow under Robolectric: choosing a device video or photos, recording
 * with the camera, trimming, adding music and a filter, saving a slideshow, and setting the result
 * as a call video. A FakeProvider is registered for both the media store and contacts authorities
 * and answers queries from static row lists that each test fills before it builds an activity.
 * Media files are real files written under DCIM in the shadowed external storage, and
 * ShadowMediaPlayer and ShadowMediaExtractor are given durations and tracks for those same paths.
 * Each test follows the started intents from screen to screen, building the next activity from the
 * intent the previous one launched.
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
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.aliyun.svideo.base.widget.VideoSliceSeekBar;
import com.app.videodiy.activity.ShowVideoInPhoneActivity;
import com.app.videodiy.activity.VideoDiyActivity;
import com.app.videodiy.activity.VideoDiyCropActivity;
import com.app.videodiy.activity.VideoEditActivity;
import com.app.videodiy.util.U;
import com.marvhong.videoeffect.helper.MagicFilterType;
import com.marvhong.videoeffect.utils.ConfigUtils;
import com.velravo.lrls.activity5.handle.Constant;
import com.velravo.lrls.diy.MusicDiyActivity;
import com.velravo.lrls.diy.MyDiyActivity;
import com.velravo.lrls.util.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** DIY video — pick a source, trim, music and filter, slideshow set as the call video. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class DiyVideoTest {

    /** The device's media and contacts, as the system providers would answer. */
    public static class FakeProvider extends ContentProvider {
        /**
         * Video rows in the column order _id, _data, duration. The lists are static so a test can
         * fill them without holding the provider instance, and setUp empties them before each
         * test.
         */
        static final List<Object[]> videos = new ArrayList<>();
        static final List<Object[]> images = new ArrayList<>();
        /**
         * Audio rows in the column order _display_name, artist, _data, duration, _size, matching
         * the cursor built for audio queries.
         */
        static final List<Object[]> audios = new ArrayList<>();
        /**
         * The number returned for any phones query; setUp does not reset it, and the contact test
         * sets it just before delivering the pick result.
         */
        static String phone;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            String path = uri.getPath();
            MatrixCursor cursor;
            // Starts as a fresh empty list so the phones branch can add its single row without
            // touching the shared static lists; the media branches replace it with their own list.
            List<Object[]> rows = new ArrayList<>();
            if (path.contains("video/media")) {
                cursor = new MatrixCursor(new String[]{"_id", "_data", "duration"});
                rows = videos;
            } else if (path.contains("images/media")) {
                cursor = new MatrixCursor(new String[]{"_data"});
                rows = images;
            } else if (path.contains("audio/media")) {
                cursor = new MatrixCursor(new String[]{"_display_name", "artist", "_data", "duration", "_size"});
                rows = audios;
            } else if (path.contains("phones")) {
                cursor = new MatrixCursor(new String[]{"data1"});
                rows.add(new Object[]{phone});
            } else {
                // Any other path gets an empty cursor with a _data column, so callers see zero
                // rows rather than a null cursor.
                cursor = new MatrixCursor(new String[]{"_data"});
            }
            for (Object[] row : rows) {
                cursor.addRow(row);
            }
            return cursor;
        }

        /**
         * The remaining provider operations do nothing: no MIME type, no inserted URI and zero
         * rows changed, because these tests only read.
         */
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

    /**
     * The DCIM folder inside the shadowed external storage, where file() and photo() write every
     * source clip and picture.
     */
    private File dir;

    @Before
    public void setUp() throws Exception {
        FakeProvider.videos.clear();
        FakeProvider.images.clear();
        FakeProvider.audios.clear();
        // The same provider class serves both authorities, so media store and contacts lookups
        // both land in FakeProvider.query.
        Robolectric.setupContentProvider(FakeProvider.class, MediaStore.AUTHORITY);
        Robolectric.setupContentProvider(FakeProvider.class, "com.android.contacts");
        // The app's folders are fixed when first read; keep storage where they point
        ShadowEnvironment.setExternalStorageDirectory(new File(Constants.appPath).getParentFile().toPath());
        // mkdirs is needed because the shadowed storage root starts empty and FileOutputStream
        // will not create the parent folder.
        dir = new File(Environment.getExternalStorageDirectory(), "DCIM");
        dir.mkdirs();
    }

    @Test
    public void pickLocalVideoOrPhotosFromTheDiyScreen() throws Exception {
        File video = file("clip.mp4", new byte[]{1, 2, 3});
        // The 12000 ms duration comes from this provider row, not from the three-byte file, and it
        // is what the crop intent must carry.
        FakeProvider.videos.add(new Object[]{1, video.getPath(), 12000});
        FakeProvider.images.add(new Object[]{photo("red.png", Color.RED).getPath()});
        FakeProvider.images.add(new Object[]{photo("blue.png", Color.BLUE).getPath()});

        MusicDiyActivity diy = Robolectric.buildActivity(MusicDiyActivity.class).setup().get();
        diy.findViewById(R.id.music_diy_video).performClick();
        Intent open = shadowOf(diy).getNextStartedActivity();
        assertEquals(VideoDiyActivity.class.getName(), open.getComponent().getClassName());
        final VideoDiyActivity activity = Robolectric.buildActivity(VideoDiyActivity.class, open).setup().get();

        // Video page: the camera tile, then the device's video
        final AbsListView videoGrid = activity.findViewById(R.id.video_diy_local_video_view_gv);
        // Two entries for one video, because position 0 is the camera tile and the device video
        // sits at position 1.
        TestSupport.until("videos listed", () -> videoGrid.getAdapter().getCount() == 2);
        child(videoGrid, 1).findViewById(R.id.video_diy_local_video_rl).performClick();
        Intent crop = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoDiyCropActivity.class.getName(), crop.getComponent().getClassName());
        assertEquals(video.getPath(), crop.getStringExtra("video_path"));
        assertEquals(12000, crop.getIntExtra("duration", 0));

        // Photo page: pick two photos, then make the slideshow
        activity.findViewById(R.id.video_diy_activity_photo).performClick();
        // Tapping the photo tab must move the pager to page index 1.
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.video_diy_activity_vp)).getCurrentItem());
        final AbsListView imageGrid = activity.findViewById(R.id.video_diy_local_image_gv);
        // Three entries for two photos, so the photos sit at positions 1 and 2, the rows clicked
        // below.
        TestSupport.until("photos listed", () -> imageGrid.getAdapter().getCount() == 3);
        View make = activity.findViewById(R.id.video_diy_local_image_qdsy);
        // The make-slideshow button stays hidden until at least one photo is selected, and it
        // shows after the picks.
        assertEquals(View.GONE, make.getVisibility());
        child(imageGrid, 1).findViewById(R.id.video_diy_local_image_picture_rl).performClick();
        child(imageGrid, 2).findViewById(R.id.video_diy_local_image_picture_rl).performClick();
        assertEquals(View.VISIBLE, make.getVisibility());
        make.performClick();
        Intent show = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShowVideoInPhoneActivity.class.getName(), show.getComponent().getClassName());
        assertEquals(2, show.getStringArrayListExtra("img_list").size());
    }

    @Test
    public void recordWithTheCameraThenTrim() throws Exception {
        VideoDiyActivity activity = Robolectric.buildActivity(VideoDiyActivity.class).setup().get();
        AbsListView videoGrid = activity.findViewById(R.id.video_diy_local_video_view_gv);
        child(videoGrid, 0).findViewById(R.id.video_diy_local_video_shoot_ll).performClick();
        // Tapping the shoot tile first asks for the camera permission instead of opening the
        // camera.
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        // Delivering the grant with request code 1002 lets the activity go on to launch video
        // capture, which the next lines check.
        activity.onRequestPermissionsResult(1002, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.getAction());
        assertNotNull(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT));

        // The camera app wrote the clip
        String recorded = U.RECORD_DATA_DIRECTORY + "cache.mp4";
        new File(recorded).getParentFile().mkdirs();
        new FileOutputStream(recorded).close();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(recorded), new ShadowMediaPlayer.MediaInfo(8000, 0));
        // The result carries no data, so the expected video_path is the recorded path itself
        // rather than anything read from the result.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        Intent crop = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoDiyCropActivity.class.getName(), crop.getComponent().getClassName());
        assertEquals(recorded, crop.getStringExtra("video_path"));
        assertEquals(8000, crop.getIntExtra("duration", 0));
    }

    @Test
    public void trimAClip() throws Exception {
        // One 4000-byte track; the assertion below expects the cropped file to hold exactly these
        // bytes.
        byte[] samples = new byte[4000];
        File video = file("long.mp4", samples);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(video.getPath()),
                MediaFormat.createVideoFormat("video/avc", 320, 240), samples);
        Intent intent = new Intent().putExtra("video_path", video.getPath()).putExtra("duration", 10000);
        ActivityController<VideoDiyCropActivity> controller = Robolectric.buildActivity(VideoDiyCropActivity.class, intent).setup();
        VideoDiyCropActivity activity = controller.get();

        // Drag the left thumb to about a third
        VideoSliceSeekBar seekBar = activity.findViewById(R.id.video_diy_crop_seek_bar);
        // The thumb width is taken as 12 dp; under the mdpi qualifier the density is 1.0, so this
        // is 12 px.
        float thumb = 12 * activity.getResources().getDisplayMetrics().density;
        // Pressing at thumb/2, 6 px from the left edge, lands on the left thumb so the move drags
        // it.
        touch(seekBar, MotionEvent.ACTION_DOWN, thumb / 2);
        // The target is a third of the track between the thumbs: for a 360 px bar, 12 + (360 - 24)
        // / 3 = 124 px.
        touch(seekBar, MotionEvent.ACTION_MOVE, thumb + (seekBar.getWidth() - 2 * thumb) / 3);
        touch(seekBar, MotionEvent.ACTION_UP, thumb + (seekBar.getWidth() - 2 * thumb) / 3);

        activity.findViewById(R.id.video_diy_crop_next_rl).performClick();
        // nextStarted waits for the edit screen instead of reading the started intent only once.
        Intent edit = nextStarted(activity);
        assertEquals(VideoEditActivity.class.getName(), edit.getComponent().getClassName());
        String out = U.MY_DIY_VIDEO_VIDEO + "crop_cache.mp4";
        assertEquals(out, edit.getStringExtra("video_path"));
        assertEquals(samples.length, new File(out).length());
        // Destroying the controller lets the activity release what it opened for the preview and
        // trim.
        controller.destroy();
    }

    @Test
    public void addMusicAndAFilterThenExport() throws Exception {
        byte[] frames = new byte[3000];
        File video = file("cut.mp4", frames);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(video.getPath()),
                MediaFormat.createVideoFormat("video/avc", 320, 240), frames);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getPath()), new ShadowMediaPlayer.MediaInfo(10000, 0));
        // 44100 * 4 * 8 gives 1,411,200 bytes of audio data, also reported as the _size of the
        // audio row below.
        byte[] pcm = new byte[44100 * 4 * 8];
        File music = file("Singer-Song.mp3", pcm);
        MediaFormat mp3 = MediaFormat.createAudioFormat("audio/mpeg", 44100, 2);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(music.getPath()), mp3, pcm);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(music.getPath()), new ShadowMediaPlayer.MediaInfo(30000, 0));
        // The encoded AAC that the mixer reads back
        String aac = music.getPath().replace(".mp3", "_out_cache.acc");
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(aac),
                MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 2), new byte[2000]);
        FakeProvider.audios.add(new Object[]{"Singer-Song.mp3", "Singer", music.getPath(), 30000L, (long) pcm.length});

        ActivityController<VideoEditActivity> controller = Robolectric.buildActivity(VideoEditActivity.class,
                new Intent().putExtra("video_path", video.getPath())).setup();
        VideoEditActivity activity = controller.get();
        // The preview surface comes up and the player starts
        TextureView preview = activity.findViewById(R.id.video_edit_glsurfaceview);
        // The test calls the texture listener itself, handing it a new SurfaceTexture sized
        // 320x240, so that the preview and the player start.
        preview.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 240);

        activity.findViewById(R.id.video_edit_yy_ll).performClick();
        final AbsListView musicList = activity.findViewById(R.id.video_diy_camera_select_music_dialog_list);
        // The adapter can still be null until the music dialog has loaded, so the wait checks for
        // it before counting the single audio row.
        TestSupport.until("music listed", () -> musicList.getAdapter() != null && musicList.getAdapter().getCount() == 1);
        child(musicList, 0).performClick();

        activity.findViewById(R.id.video_edit_lj_ll).performClick();
        PopupWindow filters = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ViewGroup container = filters.getContentView().findViewById(R.id.video_effect_container);
        // The third filter in the popup is expected to set SEPIA on the shared ConfigUtils
        // instance.
        container.getChildAt(2).performClick();
        assertEquals(MagicFilterType.SEPIA, ConfigUtils.getInstance().getMagicFilterType());

        activity.findViewById(R.id.video_edit_next_rl).performClick();
        Intent show = nextStarted(activity);
        assertEquals(ShowVideoInPhoneActivity.class.getName(), show.getComponent().getClassName());
        String out = U.MY_DIY_VIDEO_VIDEO + "filter_cache.mp4";
        assertEquals(out, show.getStringExtra("video_path"));
        // The exported file holds the encoded music
        assertTrue(new File(out).length() >= 2000);
        controller.destroy();
    }

    @Test
    public void slideshowIsSavedAndSetAsTheCallVideo() throws Exception {
        ArrayList<String> photos = new ArrayList<>();
        // Each photo is a solid 40x30 PNG, so a pixel read from a frame tells which photo it came
        // from.
        photos.add(photo("red.png", Color.RED).getPath());
        photos.add(photo("blue.png", Color.BLUE).getPath());
        ActivityController<ShowVideoInPhoneActivity> controller = Robolectric.buildActivity(ShowVideoInPhoneActivity.class,
                new Intent().putStringArrayListExtra("img_list", photos)).setup();
        ShowVideoInPhoneActivity activity = controller.get();
        ((EditText) activity.findViewById(R.id.show_video_in_phone_save_name)).setText("slide");
        activity.findViewById(R.id.show_video_in_phone_save).performClick();

        Intent list = nextStarted(activity);
        assertEquals(MyDiyActivity.class.getName(), list.getComponent().getClassName());
        // The toast confirms that the save succeeded.
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        String gif = U.DIY_DATA_DIRECTORY + "slide.gif";
        Bitmap first = BitmapFactory.decodeFile(gif);
        // The saved GIF frame is 360x640, the screen size set by the test's w360dp-h640dp mdpi
        // qualifier, and its center pixel at (180, 320) is red because the red photo comes first.
        assertEquals(360, first.getWidth());
        assertEquals(640, first.getHeight());
        assertEquals(Color.RED, first.getPixel(180, 320));
        // Running pending main-looper work before destroy lets anything the save posted complete.
        shadowOf(Looper.getMainLooper()).idle();
        controller.destroy();

        // From the saved list, set it for everyone's calls
        MyDiyActivity mine = Robolectric.buildActivity(MyDiyActivity.class, list).setup().get();
        RecyclerView works = mine.findViewById(R.id.my_diy_video_list);
        // The RecyclerView is measured and laid out by hand so that its first item view exists to
        // be clicked.
        works.measure(0, 0);
        works.layout(0, 0, 360, 640);
        works.getChildAt(0).findViewById(R.id.diy_video_item_img).performClick();
        Intent saved = shadowOf(mine).getNextStartedActivity();
        assertEquals(gif, saved.getStringExtra("video_path"));
        ShowVideoInPhoneActivity show = Robolectric.buildActivity(ShowVideoInPhoneActivity.class, saved).setup().get();
        // Granting the overlay permission lets the set button go on to show the choice popup.
        ShadowSettings.setCanDrawOverlays(true);
        show.findViewById(R.id.show_video_in_phone_set).performClick();
        PopupWindow choose = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // This option sets the video for all calls; the assertions then expect a success toast and
        // the GIF path stored under video_ring_default_path.
        choose.getContentView().findViewById(R.id.set_video_ring_dialog_swmr).performClick();
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        assertEquals(gif, Constant.sp.getString("video_ring_default_path", null));
    }

    @Test
    public void setForOneContactAndNameRules() throws Exception {
        File clip = file("mine.mp4", new byte[]{5, 6, 7});
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip.getPath()), new ShadowMediaPlayer.MediaInfo(5000, 0));
        ShowVideoInPhoneActivity activity = Robolectric.buildActivity(ShowVideoInPhoneActivity.class,
                new Intent().putExtra("video_path", clip.getPath())).setup().get();
        EditText name = activity.findViewById(R.id.show_video_in_phone_save_name);

        // An empty name is refused
        name.setText("");
        activity.findViewById(R.id.show_video_in_phone_save).performClick();
        assertEquals("请输入名字", ShadowToast.getTextOfLatestToast());

        // A name already saved is refused, and the saved item keeps its content
        File taken = new File(U.DIY_DATA_DIRECTORY + "taken.mp4");
        taken.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(taken)) {
            out.write(new byte[]{9});
        }
        name.setText("taken");
        activity.findViewById(R.id.show_video_in_phone_save).performClick();
        assertEquals("该文件已存在哦，请重新命名", ShadowToast.getTextOfLatestToast());
        assertEquals(1, taken.length());
        assertFalse(activity.isFinishing());

        // Set for one contact: pick the contact, then the copy is stored under the number
        name.setText("forTa");
        ShadowSettings.setCanDrawOverlays(true);
        activity.findViewById(R.id.show_video_in_phone_set).performClick();
        PopupWindow choose = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        choose.getContentView().findViewById(R.id.set_video_ring_dialog_swta).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The number must be set before the result arrives, because the activity looks it up
        // through the phones query answered by FakeProvider.
        FakeProvider.phone = "555-0100";
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.android.contacts/data/phones/1")));
        String out = U.DIY_DATA_DIRECTORY + "forTa.mp4";
        // The preference key carries the number without its dash, so "555-0100" becomes
        // video_ring_path_5550100; the stored copy is 3 bytes, the same length as mine.mp4.
        assertEquals(out, Constant.sp.getString("video_ring_path_5550100", null));
        assertEquals(3, new File(out).length());
    }

    private File file(String name, byte[] content) throws Exception {
        // Writes into the shared DCIM folder and overwrites any earlier file of the same name.
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content);
        }
        return file;
    }

    private File photo(String name, int color) throws Exception {
        // A 40x30 ARGB_8888 bitmap filled with one color and saved as PNG at quality 100, which
        // PNG treats as lossless.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The grid/list row at position, once laid out. */
    private static View child(AbsListView list, int position) {
        // Idling the main looper for 500 ms lets loading work posted to it run first. The list is
        // then measured and laid out at 360x640 so its rows exist, and getChildAt is offset by the
        // first visible position, so a position that is not on screen yields null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        list.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 360, 640);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static void touch(View view, int action, float x) {
        // The touch is placed at the view's vertical center with zero down and event times and no
        // meta state.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, view.getHeight() / 2f, 0);
        view.dispatchTouchEvent(event);
        // Each obtained event is recycled once dispatched.
        event.recycle();
    }

    private static Intent nextStarted(Activity activity) throws Exception {
        // The one-element array lets the lambda store the intent it found; TestSupport.until keeps
        // polling until an activity has been started and then returns that intent.
        final Intent[] started = new Intent[1];
        TestSupport.until("next screen", () -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }
}
