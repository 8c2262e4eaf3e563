/*
 * Drives the video features through their screens under Robolectric, against the local server that
 * setUp connects and a fresh visitor login. Every activity goes through start(), which records its
 * controller so tearDown can destroy it, and waits use TestSupport.until, which keeps idling the
 * main looper while polling. Screens hand data on through queued intents: the library's click
 * intent is replayed into the player, whose videoInfo list then supplies the expected values.
 * Call-video choices land in the loginInfo preferences, as video_ring_default_path for all callers
 * or video_ring_path_ plus the caller's digits, and the incoming-call test reads them back through
 * phone-state broadcasts.
 */
package com.velravo.lrls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.service.wallpaper.WallpaperService;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.velravo.lrls.activity.CommentActivity;
import com.velravo.lrls.activity.VideoSetRingPreviewActivity;
import com.velravo.lrls.activity.VideoShortPlayActivity;
import com.velravo.lrls.activity5.MainActivity;
import com.velravo.lrls.activity5.MyWebView;
import com.velravo.lrls.activity5.VideoRingActivity;
import com.velravo.lrls.activity5.VideoRingLibraryActivity;
import com.velravo.lrls.dialog.MobileSetRingChoose;
import com.velravo.lrls.dialog.MobileSetRingTips;
import com.velravo.lrls.dialog.MobileShowCommonDialog;
import com.velravo.lrls.model.ShortVideoInfo;
import com.velravo.lrls.service.VideoWallpaper;
import com.velravo.lrls.util.AppManager;
import com.velravo.lrls.util.Constants;
import com.velravo.lrls.util.UserDir;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowTelecomManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/** The video library, the short-video player, the live wallpaper and the call video. */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {

    /**
     * Each activity started by start(), in start order; tearDown ends them all.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();
    private Application app;
    private String host;

    @Before
    public void setUp() throws Exception {
        // Kept for the debug GETs that signIn makes against the same server.
        host = TestSupport.server();
        app = RuntimeEnvironment.getApplication();
        // the app signs in as a visitor when it starts
        TestSupport.visitorLogin();
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : controllers) {
            try {
                // Catching per controller keeps one failure from leaving the remaining activities
                // running.
                c.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished
            }
        }
    }

    private <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        controllers.add(c);
        return c.get();
    }

    /**
     * Runs main-looper tasks that are already due; delayed work needs idleFor, as in the player
     * and incoming-call tests.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idles straight after the click so handlers posted by it have run before the caller asserts.
     */
    private static void click(View v) {
        v.performClick();
        idle();
    }

    /**
     * RecyclerView binds rows only during layout, so views inside it exist for lookup only after
     * this fixed 720 by 1280 pass.
     */
    private static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 720, 1280);
    }

    private static void clickRow(RecyclerView rv, int position) {
        // scrollToPosition only takes effect at the next layout, hence the second pass; a row
        // never laid out has no view holder and the click would throw a NullPointerException.
        layout(rv);
        rv.scrollToPosition(position);
        layout(rv);
        click(rv.findViewHolderForAdapterPosition(position).itemView);
    }

    private String get(String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(host + path).openConnection();
        // The \A delimiter makes the whole body one token; an empty body gives an empty string,
        // which signIn reads as no code yet.
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return s.hasNext() ? s.next().trim() : "";
        }
    }

    /** Signs in through the app's login dialog, reading the SMS code the way a user would. */
    private void signIn(String phone) throws Exception {
        // The latest dialog must be the login dialog opened by the click made just before signIn.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.bind_phone_num_edit_text)).setText(phone);
        click(dialog.findViewById(R.id.bind_phone_get_code_btn));
        final String[] code = {""};
        // The lambda stores each poll's body in code[0], an array because a lambda cannot assign a
        // local, and keeps polling while it is empty.
        TestSupport.until("sms code", () -> !(code[0] = get("/debug/smsCode?phone=" + phone)).isEmpty());
        // the app's own answer (with the session id) may still be on its way
        final long settled = System.currentTimeMillis() + 500;
        // Waiting inside until keeps the main looper running during the 500 ms, which a plain
        // sleep would not.
        TestSupport.until("sms answer", () -> System.currentTimeMillis() > settled);
        ((EditText) dialog.findViewById(R.id.bind_phone_code_edit_text)).setText(code[0]);
        click(dialog.findViewById(R.id.bind_btn));
        // Done when the user held by AppManager reports this phone number.
        TestSupport.until("login", () -> phone.equals(AppManager.getAppManager().getUserInfo().getUserPhone()));
    }

    private RecyclerView recommendGrid(VideoRingLibraryActivity library) throws Exception {
        final RecyclerView grid = library.findViewById(R.id.rvVideoRecommend);
        // The grid fills asynchronously from the server; openPlayer needs the row it taps to
        // exist.
        TestSupport.until("recommended videos", () -> grid.getAdapter().getItemCount() > 0);
        return grid;
    }

    /** Opens the library, taps the video at position and starts the player it asks for. */
    private VideoShortPlayActivity openPlayer(int position) throws Exception {
        VideoRingLibraryActivity library = start(VideoRingLibraryActivity.class, null);
        clickRow(recommendGrid(library), position);
        // The library's click leaves its intent queued; starting the player with it passes the
        // same extras, including the videoInfo list read by current().
        Intent play = shadowOf(library).getNextStartedActivity();
        return start(VideoShortPlayActivity.class, play);
    }

    private static ShortVideoInfo current(VideoShortPlayActivity player, int position) {
        // Reads the intent's videoInfo list rather than the player's adapter, so expected names
        // come from what the library sent; the cast is unchecked.
        return ((List<ShortVideoInfo>) player.getIntent().getSerializableExtra("videoInfo")).get(position);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void mainScreenOpensVideoLibraryWithTabsAndLists() throws Exception {
        MainActivity main = start(MainActivity.class, null);
        click(main.findViewById(R.id.main_layout_tssp));
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoRingLibraryActivity.class.getName(), open.getComponent().getClassName());

        VideoRingLibraryActivity library = start(VideoRingLibraryActivity.class, open);
        final RecyclerView tabs = library.findViewById(R.id.rvVideoTopTab);
        // The server is expected to offer exactly three tabs.
        TestSupport.until("video tabs", () -> tabs.getAdapter().getItemCount() == 3);
        recommendGrid(library);

        // Tapping tab row 2 moves the pager to page 2; idling lets that page's fragment create its
        // view before its list is looked up.
        clickRow(tabs, 2);
        ViewPager pager = library.findViewById(R.id.video_list_pager);
        assertEquals(2, pager.getCurrentItem());
        idle();
        final RecyclerView list = ((FragmentPagerAdapter) pager.getAdapter()).getItem(2).getView().findViewById(R.id.rvVideoList);
        TestSupport.until("tab videos", () -> list.getAdapter().getItemCount() > 0);
    }

    @Test
    public void playerShowsTappedVideoSwipesOnAndLoadsMore() throws Exception {
        VideoShortPlayActivity player = openPlayer(0);
        assertEquals(current(player, 0).getName(), text(player, R.id.tvShortVideoPlayDesc));

        RecyclerView pages = player.findViewById(R.id.video_recycle);
        final int before = pages.getAdapter().getItemCount();
        // The smooth scroll advances only as the looper clock moves, so the loop steps 100 ms at a
        // time, at most 50 times or 5 s, until item 1's name shows; the assert after it reports a
        // timeout.
        pages.smoothScrollToPosition(1);
        for (int i = 0; i < 50 && !current(player, 1).getName().equals(text(player, R.id.tvShortVideoPlayDesc)); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals(current(player, 1).getName(), text(player, R.id.tvShortVideoPlayDesc));

        // near the end of the list the next page is fetched
        Intent nearEnd = new Intent(player.getIntent()).putExtra("startPosition", before - 1);
        // startPosition is the last loaded item; with 10 items loaded it is 9, and the wait passes
        // once the count goes above 10.
        VideoShortPlayActivity last = start(VideoShortPlayActivity.class, nearEnd);
        final RecyclerView lastPages = last.findViewById(R.id.video_recycle);
        TestSupport.until("more videos", () -> lastPages.getAdapter().getItemCount() > before);
    }

    @Test
    public void likeCommentShareAndDownloadAVideo() throws Exception {
        VideoShortPlayActivity player = openPlayer(0);
        ShortVideoInfo video = current(player, 0);
        // Read before the tap, so with 7 likes the counter must later read "8".
        final int likes = video.getLikeNum();

        // Liking needs a signed-in user: the tap opens the login dialog, and signIn completes it
        // before the count is checked.
        click(player.findViewById(R.id.tvShortVideoPlayLike_ll));
        signIn("13800138000");
        TestSupport.until("like counted", () -> String.valueOf(likes + 1).equals(text(player, R.id.tvShortVideoPlayLike)));

        click(player.findViewById(R.id.tvShortVideoPlayComment_ll));
        Intent comment = shadowOf(player).getNextStartedActivity();
        assertEquals(CommentActivity.class.getName(), comment.getComponent().getClassName());
        // Extra names are matched as the app spells them.
        assertEquals(6, comment.getIntExtra("compseType", 0));
        assertEquals(video.getVideoId(), comment.getStringExtra("composeId"));

        click(player.findViewById(R.id.tvShortVideoPlayShare_ll));
        assertEquals("成功了", ShadowToast.getTextOfLatestToast());

        final File file = new File(Constants.ringCachePath, video.getName() + ".mp4");
        // Deleted first so the first tap really downloads; the second tap then finds the file and
        // shows the already-downloaded toast.
        file.delete();
        click(player.findViewById(R.id.tvShortVideoPlayDownload_ll));
        TestSupport.until("video downloaded", () -> file.length() > 0);
        click(player.findViewById(R.id.tvShortVideoPlayDownload_ll));
        assertEquals("该视频已下载.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void setVideoAsLiveWallpaper() throws Exception {
        VideoShortPlayActivity player = openPlayer(1);
        ShortVideoInfo video = current(player, 1);
        final File file = new File(Constants.ringCachePath, video.getName() + ".mp4");
        // Deleted so the wallpaper button has to download the video itself, which the exists check
        // after the picker confirms.
        file.delete();

        click(player.findViewById(R.id.tvShortVideoPlayWallpaper_ll));
        final Intent[] picker = {null};
        // Each poll stores the dequeued intent in picker[0] so it can be checked after the wait.
        TestSupport.until("wallpaper picker", () -> (picker[0] = shadowOf(player).getNextStartedActivity()) != null);
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, picker[0].getAction());
        assertEquals(new ComponentName(app, VideoWallpaper.class),
                picker[0].getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
        assertTrue(file.exists());

        // the wallpaper loops the chosen video while shown and pauses when hidden
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        final android.media.MediaPlayer[] created = {null};
        // The create listener captures the MediaPlayer the engine builds internally, so the test
        // can query its state.
        ShadowMediaPlayer.setCreateListener((player1, shadow) -> created[0] = player1);
        WallpaperService.Engine engine = Robolectric.setupService(VideoWallpaper.class).onCreateEngine();
        engine.onVisibilityChanged(true);
        android.media.MediaPlayer mp = created[0];
        assertTrue(mp.isPlaying());
        assertTrue(mp.isLooping());
        engine.onVisibilityChanged(false);
        assertFalse(mp.isPlaying());
    }

    private void openPreview(VideoShortPlayActivity player, int choice) {
        // The crbt button shows MobileSetRingChoose; choice is the row id to tap, ly_from_call or
        // ly_to_call in these tests.
        click(player.findViewById(R.id.tvShortVideoPlayCrbt));
        Dialog choose = ShadowDialog.getLatestDialog();
        assertTrue(choose instanceof MobileSetRingChoose);
        click(choose.findViewById(choice));
    }

    private VideoSetRingPreviewActivity preview(VideoShortPlayActivity player) {
        // Consumes the player's next started intent, which must be the preview, and starts it.
        Intent intent = shadowOf(player).getNextStartedActivity();
        assertEquals(VideoSetRingPreviewActivity.class.getName(), intent.getComponent().getClassName());
        return start(VideoSetRingPreviewActivity.class, intent);
    }

    private SharedPreferences prefs() {
        return app.getSharedPreferences("loginInfo", Context.MODE_PRIVATE);
    }

    @Test
    public void setVideoAsCallVideoForAllCallers() throws Exception {
        // Permissions and overlay are granted up front so the preview sets the video without
        // stopping at a prompt.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_CALL_LOG,
                Manifest.permission.ANSWER_PHONE_CALLS);
        ShadowSettings.setCanDrawOverlays(true);
        VideoShortPlayActivity player = openPlayer(0);
        ShortVideoInfo video = current(player, 0);
        new File(Constants.ringCachePath, video.getName() + ".mp4").delete();

        openPreview(player, R.id.ly_from_call);
        VideoSetRingPreviewActivity preview = preview(player);
        // The from-call choice arrives as callType 1.
        assertEquals(1, preview.getIntent().getIntExtra("callType", 0));
        click(preview.findViewById(R.id.video_diy_crop_next_rl));
        assertEquals(View.VISIBLE, preview.findViewById(R.id.ll_contact).getVisibility());
        // btn_all_default picks every caller, rather than one contact as in the next test.
        click(preview.findViewById(R.id.btn_all_default));

        final String saved = UserDir.DIY_DATA_DIRECTORY + video.getName() + ".mp4";
        // The copy is saved as DIY_DATA_DIRECTORY plus the video name and .mp4, and its path lands
        // under video_ring_default_path.
        TestSupport.until("call video saved", () -> saved.equals(prefs().getString("video_ring_default_path", "")));
        assertTrue(new File(saved).exists());
        assertTrue(ShadowDialog.getLatestDialog() instanceof MobileShowCommonDialog);
    }

    /** A stand-in for the contacts provider answering the picked phone row. */
    public static class Contacts extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Ignores every argument and answers one row with one NUMBER column, in hyphenated form.
         */
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER});
            c.addRow(new Object[]{"138-0000-0001"});
            return c;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void callVideoForOnePickedContactAndOverlayOffStopsIt() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_CALL_LOG,
                Manifest.permission.ANSWER_PHONE_CALLS);
        VideoShortPlayActivity player = openPlayer(2);
        ShortVideoInfo video = current(player, 2);
        openPreview(player, R.id.ly_from_call);
        VideoSetRingPreviewActivity preview = preview(player);
        click(preview.findViewById(R.id.video_diy_crop_next_rl));

        // without the overlay permission nothing is set up
        while (shadowOf(preview).getNextStartedActivityForResult() != null) {
            // drop the screens started so far
        }
        // getNextStartedActivityForResult removes as it returns, so the loop above leaves the
        // queue clear for the null check after this click.
        ShadowSettings.setCanDrawOverlays(false);
        click(preview.findViewById(R.id.btn_point_one));
        assertNull(shadowOf(preview).getNextStartedActivityForResult());

        ShadowSettings.setCanDrawOverlays(true);
        click(preview.findViewById(R.id.btn_point_one));
        // The pick result is delivered while Contacts is registered under the com.android.contacts
        // authority, so the app's lookup of the row reaches query above.
        Intent pick = shadowOf(preview).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
        shadowOf(preview).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.android.contacts/data/phones/1")));

        final String saved = UserDir.DIY_DATA_DIRECTORY + video.getName() + ".mp4";
        // The key uses the number with its hyphens dropped: 138-0000-0001 becomes
        // video_ring_path_13800000001.
        TestSupport.until("contact video saved", () -> saved.equals(prefs().getString("video_ring_path_13800000001", "")));
    }

    /** The call-video windows shown over other apps. */
    private static List<View> overlays(Context context) {
        // The shadow lists every view added to the window manager; a view counts when it contains
        // the caller-number field of the call-video layout.
        ShadowWindowManagerImpl wm = Shadow.extract(context.getSystemService(Context.WINDOW_SERVICE));
        List<View> shown = new ArrayList<>();
        for (View v : wm.getViews()) {
            if (v.findViewById(R.id.v5_video_ring_phone) != null) {
                shown.add(v);
            }
        }
        return shown;
    }

    private void phoneState(String state, String number) {
        // Sent the way the system announces call states; the number extra is null for idle, and
        // the idle that follows runs the app's receivers.
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
        idle();
    }

    /** Counts TelecomManager.endCall, which the host's own shadow answers without a trace. */
    @Implements(TelecomManager.class)
    public static class RecordingTelecomManager extends ShadowTelecomManager {
        /**
         * Static and never reset; this is the only test that installs the shadow, so one hang-up
         * must read 1.
         */
        static int ended;

        @Implementation
        @Override
        public boolean endCall() {
            ended++;
            return true;
        }
    }

    @Test
    @Config(shadows = RecordingTelecomManager.class)
    public void ringingCallShowsTheCallersVideoAndAnswerClosesIt() throws Exception {
        // A per-number video for 13800000002, keyed the same way the pick test stores it.
        File video = new File(UserDir.DIY_DATA_DIRECTORY, "ring.mp4");
        prefs().edit().putString("video_ring_path_13800000002", video.getAbsolutePath()).commit();

        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "13800000002");
        List<View> shown = overlays(app);
        assertEquals(1, shown.size());
        View overlay = shown.get(0);
        assertEquals("13800000002", ((TextView) overlay.findViewById(R.id.v5_video_ring_phone)).getText().toString());

        // Answer starts VideoRingActivity with type autoAnswerPhone and removes the overlay; that
        // activity finishes as soon as it is set up.
        click(overlay.findViewById(R.id.v5_video_ring_answer));
        Intent answer = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoRingActivity.class.getName(), answer.getComponent().getClassName());
        assertEquals("autoAnswerPhone", answer.getStringExtra("type"));
        assertTrue(overlays(app).isEmpty());
        assertTrue(start(VideoRingActivity.class, answer).isFinishing());

        // a caller without a video of his own and no default: nothing shows
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "13900000003");
        assertTrue(overlays(app).isEmpty());

        // with a video for all callers it shows, and hanging up closes it
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
        prefs().edit().putString("video_ring_default_path", new File(UserDir.DIY_DATA_DIRECTORY, "all.gif").getAbsolutePath()).commit();
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "13900000003");
        assertEquals(1, overlays(app).size());
        // 挂断 ends the call through TelecomManager
        click(overlays(app).get(0).findViewById(R.id.v5_video_ring_call_off));
        // The hang-up button starts VideoRingActivity with type endPhone, and setting that
        // activity up calls endCall once.
        Intent hangUp = shadowOf(app).getNextStartedActivity();
        assertEquals("endPhone", hangUp.getStringExtra("type"));
        start(VideoRingActivity.class, hangUp);
        assertEquals(1, RecordingTelecomManager.ended);
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
        // Advancing the clock 400 ms lets delayed work from the idle broadcast run before the
        // overlay check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertTrue(overlays(app).isEmpty());
    }

    @Test
    public void operatorVideoRingAsksUnpaidUnicomUserToOrder() throws Exception {
        VideoShortPlayActivity player = openPlayer(0);
        // ly_to_call needs a signed-in user, so the login dialog comes before the preview is
        // started.
        openPreview(player, R.id.ly_to_call);
        signIn("13012345678");
        VideoSetRingPreviewActivity preview = preview(player);
        assertEquals(View.VISIBLE, preview.findViewById(R.id.ll_to_call).getVisibility());

        // Next shows MobileSetRingTips; confirming it leads to MyWebView on the pay page, which
        // can take a server round trip, hence the wait.
        click(preview.findViewById(R.id.video_diy_crop_next_rl));
        Dialog tips = ShadowDialog.getLatestDialog();
        assertTrue(tips instanceof MobileSetRingTips);
        click(tips.findViewById(R.id.sure_btn));
        final Intent[] pay = {null};
        TestSupport.until("order page", () -> (pay[0] = shadowOf(preview).getNextStartedActivity()) != null);
        assertEquals(MyWebView.class.getName(), pay[0].getComponent().getClassName());
        assertTrue(pay[0].getStringExtra("url").contains("/page/pay.html"));
    }
}
