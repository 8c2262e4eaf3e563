/*
 * Drives the newer main screen, activity5.MainActivity, under Robolectric against an HTTP backend
 * whose data fixes the counts checked here: three banner items, twelve rings per list and nine
 * waterfall cards. Each test starts from a visitor login and a fully set-up activity whose hot
 * list and banner have already loaded. tearDown stops the shared MusicPlayer and resets
 * MusicFloatWindow's static flags, which outlive the activity. Interaction uses clicks, synthetic
 * touch events and TestSupport.tap, and the main looper is advanced by hand through idle and
 * settle so that posted layout and scrolling work runs before each assertion. Some tests also
 * change server state directly through post.
 */
package com.velravo.lrls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.google.gson.JsonParser;
import com.velravo.lrls.activity.FeedBackActivity;
import com.velravo.lrls.activity.LoginActivity;
import com.velravo.lrls.activity.MyMessageActivity;
import com.velravo.lrls.activity.VipActivity;
import com.velravo.lrls.activity5.AlbumDetailActivity;
import com.velravo.lrls.activity5.CMQActivity;
import com.velravo.lrls.activity5.MainActivity;
import com.velravo.lrls.activity5.MusicArticleDetaiActivity;
import com.velravo.lrls.activity5.MyLikeActivity;
import com.velravo.lrls.activity5.util.MusicPlayer;
import com.velravo.lrls.activity5.view.MusicFloatWindow;
import com.velravo.lrls.dialog.ListernFailureDialog;
import com.velravo.lrls.dialog.VersionUpdateDialog;
import com.velravo.lrls.model.RingInfo;
import com.velravo.lrls.util.AppManager;
import com.velravo.lrls.util.Constants;
import com.velravo.lrls.util.URLUtils;
import com.velravo.lrls.view.BannerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Scanner;

/** The main screen (banner, ring lists, waterfall, mini player, drawer, badge, update check). */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Kept so tearDown can drive the same activity through pause, stop and destroy.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    /**
     * The visitor login comes first so the screen's first requests run for that user; setup() runs
     * create through resume. The wait needs both the hot list and the banner to hold data, because
     * every test reads from one of them straight away.
     */
    @Before
    public void startAsNewUser() throws Exception {
        TestSupport.visitorLogin();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        TestSupport.until("ring list and banner", () -> hotList().getAdapter().getCount() > 0
                && ((BannerView) main.findViewById(R.id.main_layout_top)).getDataList().size() > 0);
    }

    @After
    public void tearDown() {
        // MusicPlayer and the MusicFloatWindow fields are static, so a ring left playing or a flag
        // left set could carry into the next test's main screen.
        MusicPlayer.stop();
        MusicFloatWindow.current_play_ring = null;
        MusicFloatWindow.isPlay = false;
        MusicFloatWindow.isShow = false;
        // Destroyed only after the static player state is cleared.
        controller.pause().stop().destroy();
    }

    private ListView hotList() {
        return (ListView) main.findViewById(R.id.main_layout_list_hot);
    }

    /**
     * Runs main-looper tasks that fall due within the next 500 ms of virtual time, so posted
     * layout and row binding happen before a test reaches for child views.
     */
    private void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Touches the avatar; the drawer slides in as frames are drawn. */
    private void openDrawer() {
        TestSupport.tap(main, main.findViewById(R.id.main_mine_img));
        // Settles the DrawerLayout, not the avatar, because the drawer's slide advances through
        // the DrawerLayout's own computeScroll.
        settle(main.findViewById(R.id.main_drawerlayout));
    }

    private void settle(View view) {
        // 40 steps of 20 ms give 800 ms of looper time. computeScroll is called after each step,
        // so a view that animates by scrolling moves forward as if frames were being drawn.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            view.computeScroll();
        }
    }

    private Intent nextStarted() {
        // Pops the intent from the queue, so each call returns the next start. A second call for
        // the same click gets a later intent or null.
        return shadowOf(main).getNextStartedActivity();
    }

    /** Banner pictures come from getTopView; the first (type 1) opens its album. */
    @Test
    public void bannerOpensItsAlbum() {
        BannerView banner = (BannerView) main.findViewById(R.id.main_layout_top);
        // The three items come from the server's banner data and are all loaded by the time
        // setUp's wait ends.
        assertEquals(3, banner.getDataList().size());
        // Lets the banner's pager lay out its pages, so getChildAt(0) exists.
        idle();
        banner.vpBanner.getChildAt(0).performClick();
        Intent intent = nextStarted();
        assertEquals(AlbumDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("a1", intent.getStringExtra("albumId"));
    }

    /** Hot list filled with 12 rings, pulling up at the end loads page 2; new list behind the tab. */
    @Test
    public void ringListsPageOnAndSwitch() throws Exception {
        assertEquals(12, hotList().getAdapter().getCount());
        View scroll = main.findViewById(R.id.main_layout_sv);
        idle();
        // Scrolls far past the end so the refresh layout sits at the bottom of the scroll view,
        // where an upward drag can begin a load-more.
        scroll.scrollTo(0, 100000);
        // pull up at the end of the list
        View refresh = main.findViewById(R.id.main_video_recommend_refresh);
        // All four events share the down time t. The finger moves from y 400 to 300 to 200 over 30
        // ms, a 200 px upward drag, and then lifts, which SmartRefreshLayout takes as a pull-up.
        long t = SystemClock.uptimeMillis();
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 300, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 200, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, 200, 0));
        final SmartRefreshLayout layout = (SmartRefreshLayout) refresh;
        // Checked right after ACTION_UP, before the page-2 request has returned.
        assertTrue(layout.isLoading());
        // the stand-in server holds 12 rings: page 2 is empty and the list stays as it was
        TestSupport.until("page 2", () -> !layout.isLoading());
        assertEquals(12, hotList().getAdapter().getCount());
        // The zr tab swaps the lists by visibility alone: the hot list goes GONE and the new list
        // becomes VISIBLE.
        main.findViewById(R.id.main_layout_zr_ll).performClick();
        ListView newList = (ListView) main.findViewById(R.id.main_layout_list_new);
        assertEquals(View.VISIBLE, newList.getVisibility());
        assertEquals(View.GONE, hotList().getVisibility());
        assertEquals(12, newList.getAdapter().getCount());
    }

    /** The grid toggle shows the waterfall; tag pairs are merged, and the music-sign card opens its pages. */
    @Test
    public void waterfallShowsCardsAndOpensThem() throws Exception {
        // The qh toggle swaps the lists for the RecyclerView grid, which loads its own data, hence
        // the wait.
        main.findViewById(R.id.main_layout_qh_rl).performClick();
        final RecyclerView grid = (RecyclerView) main.findViewById(R.id.main_video_recommend_hot);
        assertEquals(View.VISIBLE, grid.getVisibility());
        TestSupport.until("waterfall", () -> grid.getAdapter().getItemCount() > 0);
        // Both the item count and view type 7 at position 5 depend on the server's waterfall data
        // and on the adapter merging tag pairs, so a change to either shifts these numbers.
        assertEquals(9, grid.getAdapter().getItemCount());
        assertEquals(7, grid.getAdapter().getItemViewType(5));
        // Lets the grid lay out its children before child 0 is clicked.
        idle();
        // the leading card is the newest music sign
        grid.getChildAt(0).performClick();
        assertEquals(CMQActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    /** Tapping a row plays its ring in the mini player; play/pause toggles, close hides it. */
    @Test
    public void rowPlaysInMiniPlayer() {
        idle();
        RingInfo ring = (RingInfo) hotList().getAdapter().getItem(0);
        // ShadowMediaPlayer must have media info for a data source before it can be prepared: a
        // 60000 ms duration and a 0 ms preparation delay, so playback starts as soon as the looper
        // runs.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(ring.getRingingListenUrl()), new ShadowMediaPlayer.MediaInfo(60000, 0));
        // The click goes to the row's group view, which starts playback, not to the row itself.
        hotList().getChildAt(0).findViewById(R.id.music_adapter_group).performClick();
        idle();
        View player = main.findViewById(R.id.music_view);
        assertEquals(View.VISIBLE, player.getVisibility());
        assertEquals(ring.getRingName(), ((TextView) main.findViewById(R.id.player_name)).getText().toString());
        assertTrue(MusicPlayer.getMediaPlayer().isPlaying());
        // The row's child panel opens for the ring that is playing.
        assertEquals(View.VISIBLE, hotList().getChildAt(0).findViewById(R.id.music_adapter_child).getVisibility());

        // player_state toggles play and pause on the MediaPlayer that MusicPlayer shares. The
        // second click shows that the toggle resumes.
        main.findViewById(R.id.player_state).performClick();
        assertFalse(MusicPlayer.getMediaPlayer().isPlaying());
        main.findViewById(R.id.player_state).performClick();
        assertTrue(MusicPlayer.getMediaPlayer().isPlaying());
        // Closing both hides the mini player and stops playback.
        main.findViewById(R.id.player_close).performClick();
        assertEquals(View.GONE, player.getVisibility());
        assertFalse(MusicPlayer.getMediaPlayer().isPlaying());
    }

    /** Row buttons act through RingHandler: like toggles on the server and the row shows it. */
    @Test
    public void rowLikeGoesToServer() throws Exception {
        idle();
        final RingInfo ring = (RingInfo) hotList().getAdapter().getItem(0);
        // Playback is started first so the row is in its playing state, with the like button
        // shown.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(ring.getRingingListenUrl()), new ShadowMediaPlayer.MediaInfo(60000, 0));
        hotList().getChildAt(0).findViewById(R.id.music_adapter_group).performClick();
        idle();
        // a visitor without a phone is asked to log in first (LogonHandler.checkLogon)
        AppManager.getAppManager().getUserInfo().setUserPhone("13000000001");
        final int likes = ring.getLikeNum();
        hotList().getChildAt(0).findViewById(R.id.music_like_linear).performClick();
        // The flags change on the same RingInfo object the adapter holds, once the server has
        // answered.
        TestSupport.until("like", () -> ring.getIsLike() == 1);
        assertEquals(likes + 1, ring.getLikeNum());
        // Lets the adapter redraw the row before its like-count text is read.
        idle();
        assertEquals(String.valueOf(likes + 1), ((TextView) hotList().getChildAt(0).findViewById(R.id.music_like_num)).getText().toString());
    }

    /** A ring that cannot be played shows ListernFailureDialog. */
    @Test
    public void failedRingShowsFailureDialog() {
        idle();
        RingInfo ring = (RingInfo) hotList().getAdapter().getItem(1);
        // addException makes preparing this ring's URL fail with the given IOException.
        ShadowMediaPlayer.addException(DataSource.toDataSource(ring.getRingingListenUrl()), new java.io.IOException("unreachable"));
        hotList().getChildAt(1).findViewById(R.id.music_adapter_group).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ListernFailureDialog);
        // The failure leaves the static play flag false, so the mini player does not count as
        // playing.
        assertFalse(MusicFloatWindow.isPlay);
    }

    /** The drawer: the avatar opens it, also while a ring plays, and each entry opens its screen (a visitor's head and button log in). */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void drawerEntriesOpenTheirScreens() {
        // The fixed qualifiers give a 360x640 dp xhdpi screen, which sets the layout that the
        // touch-based taps below land on.
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.main_drawerlayout);
        idle();
        RingInfo ring = (RingInfo) hotList().getAdapter().getItem(0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(ring.getRingingListenUrl()), new ShadowMediaPlayer.MediaInfo(60000, 0));
        // Taps through TestSupport.tap rather than performClick, and starts playback so the drawer
        // is opened while a ring plays.
        TestSupport.tap(main, hotList().getChildAt(0).findViewById(R.id.music_adapter_group));
        assertTrue(main.findViewById(R.id.music_view).isShown());
        assertFalse(main.findViewById(R.id.player_close).isShown());
        openDrawer();
        assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
        int[] ids = {R.id.left_menu_like, R.id.left_menu_msg, R.id.left_menu_vip, R.id.left_menu_feedback};
        Class<?>[] screens = {MyLikeActivity.class, MyMessageActivity.class, VipActivity.class, FeedBackActivity.class};
        // The two arrays are paired by index: ids[i] must start screens[i]. Each click pops
        // exactly one intent.
        for (int i = 0; i < ids.length; i++) {
            main.findViewById(ids[i]).performClick();
            assertEquals(screens[i].getName(), nextStarted().getComponent().getClassName());
        }
        // One of the entry clicks has started the drawer closing. settle runs that animation to
        // its end before isDrawerOpen is checked.
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.LEFT));
        // For a visitor, the exit entry shows the login text instead of a logout one.
        assertEquals("立即登录", ((TextView) main.findViewById(R.id.left_menu_exit)).getText().toString());
        main.findViewById(R.id.left_menu_exit).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Going to the login screen also finishes the main screen.
        assertTrue(main.isFinishing());
    }

    /** Opening the drawer shows the cache size and the current tones; clearing empties the cache. */
    @Test
    public void drawerCacheAndTones() throws Exception {
        // 2048 bytes written into the cache directory make the size shown in the drawer non-zero.
        File cached = new File(main.getCacheDir(), "img.cache");
        try (OutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[2048]);
        }
        openDrawer();
        TextView size = (TextView) main.findViewById(R.id.left_menu_cache_size);
        // The drawer computes the size when it opens, so the text read here no longer starts with
        // 0.
        assertFalse(size.getText().toString().startsWith("0"));
        assertTrue(((TextView) main.findViewById(R.id.left_menu_phone_ring)).getText().toString().startsWith("来电铃声："));
        // Clearing deletes the file, shows the success toast and rewrites the size text, which is
        // checked through the same TextView.
        main.findViewById(R.id.left_menu_cache).performClick();
        assertFalse(cached.exists());
        assertEquals("缓存清除成功。", ShadowToast.getTextOfLatestToast());
        assertTrue(size.getText().toString().startsWith("0"));
    }

    /** A like on the user's comment becomes an unread message; the push tip makes the badge show it. */
    @Test
    public void unreadBadgeFollowsPushTip() throws Exception {
        assertEquals(View.GONE, main.findViewById(R.id.msg_num).getVisibility());
        String me = AppManager.getAppManager().getUserInfo().getId();
        // The visitor comments on ring r1 (composeType 2). The reply's data.id is the comment id
        // used below.
        JsonObject comment = post(URLUtils.getToComment(), "fromUserId=" + me + "&composeId=r1&composeType=2&content=hi");
        String commentId = comment.getAsJsonObject("data").get("id").getAsString();
        // A second login from another device account gives a second user, who can like the
        // visitor's comment.
        String other = post(URLUtils.getLoginUrl(), "loginType=4&account=other-device&channelCode=100003")
                .getAsJsonObject("data").get("id").getAsString();
        // type 3 with typeId set to the comment id likes that comment, which creates an unread
        // message for the visitor.
        post(URLUtils.getLike(), "userId=" + other + "&type=3&typeId=" + commentId);

        // The server change alone does not update the badge. This tip broadcast makes the main
        // screen fetch the unread count again.
        main.sendBroadcast(new Intent("com.sairui.ring.MSG_TIP_ACTION"));
        final TextView badge = (TextView) main.findViewById(R.id.msg_num);
        TestSupport.until("badge", () -> badge.getVisibility() == View.VISIBLE);
        assertEquals("1", badge.getText().toString());
        // The avatar dot shows together with the badge.
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_mine_dot).getVisibility());
    }

    /** When the server offers a newer version the update dialog shows it, the version dot lights, and the APK downloads. */
    @Test
    public void newerVersionShowsUpdateDialog() throws Exception {
        // Raising the server's version code to 99 makes the app's version older. The finally block
        // puts it back to 1 so later tests see no update.
        post(TestSupport.server() + "/debug/setVersion", "code=99");
        try {
            openDrawer();
            main.findViewById(R.id.left_menu_version).performClick();
            TestSupport.until("update dialog", () -> ShadowDialog.getLatestDialog() instanceof VersionUpdateDialog);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            // The dialog text is built from the version name the server returns.
            assertEquals("发现新版本V1.0", ((TextView) dialog.findViewById(R.id.version_num)).getText().toString());
            assertEquals(View.VISIBLE, main.findViewById(R.id.msg_version_img).getVisibility());
            // update: the APK downloads, then installing asks for the unknown-sources permission first
            dialog.findViewById(R.id.sure).performClick();
            // Peeks rather than pops, so nextStarted below still receives this intent.
            TestSupport.until("download", () -> shadowOf(main).peekNextStartedActivity() != null);
            assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, nextStarted().getAction());
            // The APK is saved under ringCachePath, with a name built from version name 1.0.
            assertTrue(new File(Constants.ringCachePath, "ring_1.0.apk").exists());
        } finally {
            post(TestSupport.server() + "/debug/setVersion", "code=1");
        }
    }

    /**
     * POSTs form as a UTF-8 body and parses the reply as a JSON object. The \A delimiter makes the
     * Scanner return the whole stream as one token, and an empty body parses as {}. On a 4xx or
     * 5xx status, getInputStream throws, which fails the calling test.
     */
    private static JsonObject post(String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return new JsonParser().parse(s.hasNext() ? s.next() : "{}").getAsJsonObject();
        }
    }
}
