/*
 * Robolectric tests that drive the ring library, album compilation, CRBT list, music-sign and test
 * screens through their real activities and assert what the lists, tabs, pager and players end up
 * showing. Most tests start an activity from the intent a home-screen shortcut produces, wait with
 * TestSupport.until for network-backed adapters to fill, then simulate taps, drags and page
 * changes and check item ids, intents and static player state. The helpers supply what the test
 * runner does not do by itself: layout passes so child views and view holders exist, touch
 * gestures for load-more, and clock advances for delayed callbacks. Player and float-window state
 * is static, so tearDown resets it after every test.
 */
package com.velravo.lrls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.velravo.lrls.activity5.AlbumDetailActivity;
import com.velravo.lrls.activity5.CMQActivity;
import com.velravo.lrls.activity5.CRBTListActivity;
import com.velravo.lrls.activity5.MainActivity;
import com.velravo.lrls.activity5.MusicArticleDetaiActivity;
import com.velravo.lrls.activity5.RingCompilationActivity;
import com.velravo.lrls.activity5.RingLibraryActivity;
import com.velravo.lrls.activity5.TestActivity;
import com.velravo.lrls.activity5.util.MusicPlayer;
import com.velravo.lrls.activity5.util.SimpleMusicPlayer;
import com.velravo.lrls.activity5.view.MusicFloatWindow;
import com.velravo.lrls.model.RingInfo;
import com.velravo.lrls.util.URLUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

/** Ring library, compilations, CRBT list, music-sign pages and the layout test screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class LibraryTest {

    @Before
    public void setUp() throws Exception {
        // a visitor, as the app signs in on first start
        TestSupport.visitorLogin();
        // every ring URL plays for 30 s, prepared at once
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
                return new ShadowMediaPlayer.MediaInfo(30000, 0);
            }
        });
    }

    /**
     * The players and MusicFloatWindow keep their state in static fields that live for the whole
     * JVM, so without this reset a ring started in one test would still be playing, or still count
     * as current, in the next.
     */
    @After
    public void tearDown() {
        SimpleMusicPlayer.stop();
        SimpleMusicPlayer.stopThread();
        MusicPlayer.stop();
        MusicFloatWindow.current_play_ring = null;
        MusicFloatWindow.isShow = false;
        MusicFloatWindow.isPlay = false;
    }

    /** The intent the home screen's shortcut with this id starts. */
    private static Intent fromMain(int id) {
        // setup() runs the activity through create, start and resume, so the shortcut views exist
        // and are wired before the click.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(id).performClick();
        // The click may post its startActivity call, so the main looper is drained before the
        // started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity removes the intent it returns, and it is null when nothing was
        // started, which the assertion below turns into an immediate failure.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Scrolls the list to its end and pulls it further up, as a user asks for the next page. */
    private static void pullUp(SmartRefreshLayout refresh, ListView list) {
        // On an empty adapter this selects position -1. The measure and layout at the list's
        // current size apply the selection to the children, so the list really sits at its end
        // when the gesture starts.
        list.setSelection(list.getAdapter().getCount() - 1);
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        long t = SystemClock.uptimeMillis();
        float x = refresh.getWidth() / 2f;
        // The gesture starts 20 px above the bottom edge and moves up by 100 and then 250 px in 50
        // ms steps; an upward drag while the list is already at its end is what the refresh layout
        // takes as a load-more pull.
        float y = refresh.getHeight() - 20;
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y - 100, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, y - 250, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x, y - 250, 0));
    }

    /** The load-more footer closes 200 ms after the page arrived. */
    private static boolean loaded(SmartRefreshLayout refresh) {
        // Every call moves the main looper clock on by 50 ms, so the 200 ms delay before the
        // footer closes takes at least four polls from TestSupport.until.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return !refresh.isLoading();
    }

    /**
     * A set makes the assertions independent of row order, but it also merges duplicates, which is
     * why the callers check the row count on its own.
     */
    private static Set<String> ids(ListView list) {
        Set<String> ids = new HashSet<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            ids.add(((RingInfo) list.getAdapter().getItem(i)).getId());
        }
        return ids;
    }

    private static View pageView(ViewPager vp, int position) {
        // getItem returns the adapter's fragment for that position; its view stays null until the
        // fragment has been created, so callers test for null inside their wait conditions.
        Fragment f = ((com.velravo.lrls.adapter.MyPageAdapter) vp.getAdapter()).getItem(position);
        return f.getView();
    }

    private static void clickTab(RecyclerView tabs, int position) {
        // findViewHolderForAdapterPosition only finds holders that have been bound and laid out,
        // so the strip is scrolled, drained, measured at 360 by 40 px and laid out before the
        // lookup; without that it returns null and the click throws.
        tabs.scrollToPosition(position);
        idle();
        tabs.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
        tabs.layout(0, 0, 360, 40);
        tabs.findViewHolderForAdapterPosition(position).itemView.performClick();
        // The tab click may post the page change, so the looper is drained before callers read the
        // pager's current item.
        idle();
    }

    @Test
    public void ringLibraryShowsKeywordTabsAndTheirRings() throws Exception {
        Intent intent = fromMain(R.id.main_layout_lyk);
        assertEquals(RingLibraryActivity.class.getName(), intent.getComponent().getClassName());
        RingLibraryActivity activity = Robolectric.buildActivity(RingLibraryActivity.class, intent).setup().get();
        final RecyclerView tabs = activity.findViewById(R.id.ring_library_tab);
        final ViewPager vp = activity.findViewById(R.id.ring_library_vp);
        assertEquals("铃音库", ((TextView) activity.findViewById(R.id.ring_library_name)).getText().toString());
        // Tabs and pages are counted together, because page 0 can only be read once the pager's
        // adapter holds all eight fragments.
        TestSupport.until("keyword tabs", () -> tabs.getAdapter().getItemCount() == 8 && vp.getAdapter().getCount() == 8);
        assertEquals(View.VISIBLE, tabs.getVisibility());

        // page 0: the rings tagged with the first keyword (流行)
        TestSupport.until("first page", () -> pageView(vp, 0) != null
                && ((ListView) pageView(vp, 0).findViewById(R.id.music_list_fragment_list)).getAdapter().getCount() == 3);
        ListView list = pageView(vp, 0).findViewById(R.id.music_list_fragment_list);
        assertEquals(new HashSet<>(java.util.Arrays.asList("r1", "r2", "r7")), ids(list));

        // the next page of that keyword is empty: the list stays as it was
        SmartRefreshLayout refresh = pageView(vp, 0).findViewById(R.id.music_list_fragment_refresh);
        pullUp(refresh, list);
        // Checking isLoading straight after the gesture shows the drag really began a load-more;
        // otherwise the following wait would pass at once without any page being requested.
        assertTrue(refresh.isLoading());
        TestSupport.until("load more ends", () -> loaded(refresh));
        // The second page is empty, so after the footer closes the list must still hold exactly
        // the three rings of the first page.
        assertEquals(3, list.getAdapter().getCount());

        // tab 1 (DJ) shows its page
        clickTab(tabs, 1);
        assertEquals(1, vp.getCurrentItem());
        TestSupport.until("DJ page", () -> pageView(vp, 1) != null
                && ((ListView) pageView(vp, 1).findViewById(R.id.music_list_fragment_list)).getAdapter().getCount() == 2);
        assertEquals(new HashSet<>(java.util.Arrays.asList("r3", "r8")),
                ids((ListView) pageView(vp, 1).findViewById(R.id.music_list_fragment_list)));
    }

    @Test
    public void ringCompilationShowsAlbumCategoriesAndOpensAnAlbum() throws Exception {
        Intent intent = fromMain(R.id.main_layout_jxly);
        RingCompilationActivity activity = Robolectric.buildActivity(RingCompilationActivity.class, intent).setup().get();
        final RecyclerView tabs = activity.findViewById(R.id.ring_compilation_tab);
        final ViewPager vp = activity.findViewById(R.id.ring_compilation_vp);
        // Three album categories must give three tabs and three pager pages before any page is
        // inspected.
        TestSupport.until("album types", () -> tabs.getAdapter().getItemCount() == 3 && vp.getAdapter().getCount() == 3);

        // category t1 holds albums a1 and a4
        TestSupport.until("albums of t1", () -> pageView(vp, 0) != null
                && ((AbsListView) pageView(vp, 0).findViewById(R.id.album_list_fragment_grid)).getAdapter().getCount() == 2);

        // tab 2 (t3) shows album a3; tapping it opens the album
        clickTab(tabs, 2);
        assertEquals(2, vp.getCurrentItem());
        TestSupport.until("albums of t3", () -> pageView(vp, 2) != null
                && ((AbsListView) pageView(vp, 2).findViewById(R.id.album_list_fragment_grid)).getAdapter().getCount() == 1);
        AbsListView grid = pageView(vp, 2).findViewById(R.id.album_list_fragment_grid);
        // The grid is laid out at 360 by 600 px so its first child view exists; performItemClick
        // then reports position 0 with id 0.
        grid.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 360, 600);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        // The item click must start the album screen with the tapped album's id, a3, in the
        // albumId extra.
        Intent album = shadowOf(activity).getNextStartedActivity();
        assertEquals(AlbumDetailActivity.class.getName(), album.getComponent().getClassName());
        assertEquals("a3", album.getStringExtra("albumId"));
    }

    @Test
    public void crbtListShowsRingBackTonesAndPlaysARow() throws Exception {
        Intent intent = fromMain(R.id.main_layout_clk);
        CRBTListActivity activity = Robolectric.buildActivity(CRBTListActivity.class, intent).setup().get();
        final ListView list = activity.findViewById(R.id.v5_crbt_list);
        // the nine rings that have a CRBT id
        TestSupport.until("crbt list", () -> list.getAdapter().getCount() == 9);
        for (int i = 0; i < 9; i++) {
            // Each of the nine rows must carry a non-empty ringing id.
            assertFalse(((RingInfo) list.getAdapter().getItem(i)).getRingingId().isEmpty());
        }
        final SmartRefreshLayout refresh = activity.findViewById(R.id.v5_crbt_list_refresh);
        pullUp(refresh, list);
        assertTrue(refresh.isLoading());
        TestSupport.until("load more ends", () -> loaded(refresh));
        // The load-more brings no further rows, so the count stays at nine after the footer
        // closes.
        assertEquals(9, list.getAdapter().getCount());

        // a row plays its ring in the float window
        list.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 360, 2000);
        list.getChildAt(0).findViewById(R.id.music_adapter_group).performClick();
        idle();
        // Playing a row stores that row's RingInfo in the static current_play_ring field of the
        // float window.
        assertEquals(list.getAdapter().getItem(0), MusicFloatWindow.current_play_ring);
    }

    @Test
    public void musicSignPagesPickMonthPlayShareAndOpenArticle() throws Exception {
        CMQActivity activity = Robolectric.buildActivity(CMQActivity.class).setup().get();
        final ViewPager vp = activity.findViewById(R.id.cmq_activity_vp);
        final RecyclerView months = activity.findViewById(R.id.cmq_activity_calendar_tab);
        final TextView calendar = activity.findViewById(R.id.cmq_activity_calendar_txt);
        // four signs and the closing poster page; the newest sign is shown
        TestSupport.until("sign pages", () -> vp.getAdapter().getCount() == 5 && months.getAdapter().getItemCount() == 3);
        // Page 4 is the poster, so the newest sign sits at index 3 and the month label follows it.
        assertEquals(3, vp.getCurrentItem());
        assertEquals("3月", calendar.getText().toString());
        // The pager's page views are read from the activity's private data_list field through
        // reflection and indexed like the pager, so index 3 is the current page.
        View page = (View) ((java.util.List<?>) field(activity, "data_list")).get(3);
        assertEquals("三月·星空", ((TextView) page.findViewById(R.id.cmq_page_view_title)).getText().toString());

        // play the day's ring
        page.findViewById(R.id.cmq_page_view_ring_ll).performClick();
        idle();
        assertNotNull(SimpleMusicPlayer.mediaPlayer);
        assertTrue(SimpleMusicPlayer.mediaPlayer.isPlaying());
        // The player must be preparing the ring file that the test server serves for the sign's
        // ring.
        assertEquals(DataSource.toDataSource(TestSupport.server() + "/media/ring/r2.wav"), shadowOf(SimpleMusicPlayer.mediaPlayer).getDataSource());

        // share the poster (the page's pictures, the logo and the QR code of the sign's link)
        page.findViewById(R.id.cmq_page_view_share).performClick();
        idle();
        // Sharing renders the poster and reports success with a toast, which is read here after
        // the looper has been drained.
        assertEquals("成功了", ShadowToast.getTextOfLatestToast());

        // open the article: the ring stops
        page.findViewById(R.id.cmq_page_view_img).performClick();
        Intent article = shadowOf(activity).getNextStartedActivity();
        assertEquals(MusicArticleDetaiActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("n2", article.getStringExtra("newsId"));
        // Opening the article must already have released the sign's player, so the static
        // reference is null without any idle call.
        assertNull(SimpleMusicPlayer.mediaPlayer);
        // The captured intent is used to build the article screen, which loads its title for the
        // newsId it was given.
        final TextView title = Robolectric.buildActivity(MusicArticleDetaiActivity.class, article).setup().get()
                .findViewById(R.id.music_article_detail_title);
        TestSupport.until("sign's article", () -> "星河乐队新歌发布".equals(title.getText().toString()));

        // pick January in the month list
        activity.findViewById(R.id.cmq_activity_calendar).performClick();
        // The calendar button shows the month list container; picking a month below must move the
        // pager to that month and hide the container again.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cmq_activity_calendar_tab_rl).getVisibility());
        clickTab(months, 0);
        assertEquals(0, vp.getCurrentItem());
        assertEquals("1月", calendar.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.cmq_activity_calendar_tab_rl).getVisibility());
    }

    // the player follows the page: pause and resume, next ring on completion, stop on swipe
    @Test
    public void musicSignPlayerPausesResumesMovesOnAndStopsOnSwipe() throws Exception {
        CMQActivity activity = Robolectric.buildActivity(CMQActivity.class).setup().get();
        final ViewPager vp = activity.findViewById(R.id.cmq_activity_vp);
        TestSupport.until("sign pages", () -> vp.getAdapter().getCount() == 5);
        // Page 2 is selected, and the looper drained, before its ring row is tapped.
        vp.setCurrentItem(2);
        idle();
        // 三月·晴天 holds r1 (晴天) and r7 (追光者)
        View page = (View) ((java.util.List<?>) field(activity, "data_list")).get(2);
        View ring = page.findViewById(R.id.cmq_page_view_ring_ll);
        ring.performClick();
        idle();
        assertTrue(SimpleMusicPlayer.mediaPlayer.isPlaying());
        // Pause and resume are checked straight after each tap with no idle call in between, so
        // the handler must toggle the player synchronously.
        ring.performClick();
        assertFalse(SimpleMusicPlayer.mediaPlayer.isPlaying());
        ring.performClick();
        assertTrue(SimpleMusicPlayer.mediaPlayer.isPlaying());

        // invokeCompletionListener simulates the end of the first ring; the page then has to load
        // and play its next ring and show that ring's name.
        shadowOf(SimpleMusicPlayer.mediaPlayer).invokeCompletionListener();
        idle();
        assertEquals(DataSource.toDataSource(TestSupport.server() + "/media/ring/r7.wav"), shadowOf(SimpleMusicPlayer.mediaPlayer).getDataSource());
        assertEquals("追光者", ((TextView) page.findViewById(R.id.cmq_page_view_ring_name1)).getText().toString());

        // Swiping away from the playing page must release the player and move the month label to
        // the new page's month.
        vp.setCurrentItem(1);
        idle();
        assertNull(SimpleMusicPlayer.mediaPlayer);
        assertEquals("2月", ((TextView) activity.findViewById(R.id.cmq_activity_calendar_txt)).getText().toString());
    }

    // without the backend: the lists tell the user, the category tabs stay empty
    @Test
    public void listsWithoutBackend() throws Exception {
        // The host is pointed at port 1 on the local machine, so every request the screens make
        // fails.
        URLUtils.setHost("http://127.0.0.1:1");
        try {
            CRBTListActivity crbt = Robolectric.buildActivity(CRBTListActivity.class).setup().get();
            // The CRBT screen reports the failure with a toast and leaves its list empty.
            TestSupport.until("failure toast", () -> "网络开小差了...".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(0, ((ListView) crbt.findViewById(R.id.v5_crbt_list)).getAdapter().getCount());
            RingCompilationActivity compilation = Robolectric.buildActivity(RingCompilationActivity.class).setup().get();
            // The compilation screen shows no toast to wait for, so a fixed half-second wait
            // followed by draining the looper gives its failing request time to finish before the
            // tab count is checked.
            Thread.sleep(500);
            idle();
            assertEquals(0, ((RecyclerView) compilation.findViewById(R.id.ring_compilation_tab)).getAdapter().getItemCount());
        } finally {
            // Kept in finally so it runs even when an assertion above fails.
            TestSupport.server();
        }
    }

    // TestActivity with its two home pages
    @Test
    public void testScreenShowsWaterfallAndListPages() throws Exception {
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        final ViewPager vp = activity.findViewById(R.id.main_vp);
        final ListView homeList = activity.findViewById(R.id.home_list_layout_list);
        final RecyclerView waterfall = activity.findViewById(R.id.home_watefall_list_layout_list);
        // Both home pages load on their own: the list must reach twelve rows and the waterfall
        // must hold at least one item.
        TestSupport.until("home pages", () -> homeList.getAdapter().getCount() == 12 && waterfall.getAdapter().getItemCount() > 0);
        assertEquals(0, vp.getCurrentItem());
        // Each tap on test_qh moves the pager to the other page, from 0 to 1 and back.
        activity.findViewById(R.id.test_qh).performClick();
        assertEquals(1, vp.getCurrentItem());
        activity.findViewById(R.id.test_qh).performClick();
        assertEquals(0, vp.getCurrentItem());
    }

    /**
     * getDeclaredField only searches the object's own runtime class, not its superclasses, so the
     * field must be declared there or NoSuchFieldException is thrown.
     */
    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }
}
