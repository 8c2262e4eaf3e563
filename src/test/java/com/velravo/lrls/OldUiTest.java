/*
 * Drives the older UI against the backend: activity.MainActivity with its search, article, chart
 * and album screens, plus the first-run quiz. setUp logs in, clears the static instance field of
 * three fragment classes so each test gets new fragments, and creates MyMusicService with
 * setupService. It then registers that service's binder for its ComponentName, so bindService
 * calls from the screens reach this instance and tests can read its player and ring. Every
 * activity opened through open is recorded and destroyed in tearDown. The helpers advance the main
 * looper by 600 ms after each click and count rows in list or recycler views, returning -1 while
 * no adapter is set.
 */
package com.velravo.lrls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velravo.lrls.activity.AlbumDetailActivity;
import com.velravo.lrls.activity.BillboradActivity;
import com.velravo.lrls.activity.FirstOpenActivity;
import com.velravo.lrls.activity.LoginActivity;
import com.velravo.lrls.activity.MainActivity;
import com.velravo.lrls.activity.MusicArticleDetaiActivity;
import com.velravo.lrls.activity.MusicPubActivity;
import com.velravo.lrls.activity.SearchActivity;
import com.velravo.lrls.dialog.ListernFailureDialog;
import com.velravo.lrls.fragment.MusicFragment;
import com.velravo.lrls.fragment.MyMusicFragment;
import com.velravo.lrls.fragment.VideoShortFragment;
import com.velravo.lrls.model.LabelAnswer;
import com.velravo.lrls.model.MusicArticleInfo;
import com.velravo.lrls.model.RingInfo;
import com.velravo.lrls.service.MyMusicService;
import com.velravo.lrls.util.AppManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The old UI cluster (activity.MainActivity and its screens) and the first-run quiz. */
@RunWith(RobolectricTestRunner.class)
public class OldUiTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The service instance the screens bind to. Tests read its MediaPlayer and current RingInfo.
     */
    private MyMusicService music;

    @Before
    public void setUp() throws Exception {
        TestSupport.visitorLogin();
        // the old fragments are app-wide singletons; a new test gets new ones
        for (Class<?> c : new Class<?>[]{MyMusicFragment.class, MusicFragment.class, VideoShortFragment.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            // A null target sets the static field.
            f.set(null, null);
        }
        // Clears the shared player-bar flag on AppManager so an earlier test's playback does not
        // leave the bar shown.
        AppManager.getAppManager().setPlayerShow(false);
        // bindService from the old screens reaches this service instance
        music = Robolectric.setupService(MyMusicService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MyMusicService.class), music.onBind(null));
    }

    /**
     * 600 ms of virtual time for posted UI work after a click or a screen opens.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /**
     * Controllers in the order they were opened, for tearDown.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    private <T extends Activity> T open(Class<T> cls, Intent intent) {
        // setup runs create, start and resume, and the controller is recorded so tearDown can
        // destroy the screen.
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    /** Destroys the screens, which stops their polling threads. */
    @After
    public void tearDown() {
        for (ActivityController<?> controller : opened) {
            controller.pause().stop().destroy();
        }
    }

    private <T extends Activity> T open(Class<T> cls) {
        return open(cls, new Intent(app, cls));
    }

    /**
     * Handles ListView-style and RecyclerView lists. -1 means no adapter has been set yet, which
     * no wait condition here accepts.
     */
    private static int count(View list) {
        if (list instanceof AbsListView) {
            return ((AbsListView) list).getAdapter() == null ? -1 : ((AbsListView) list).getAdapter().getCount();
        }
        return ((RecyclerView) list).getAdapter() == null ? -1 : ((RecyclerView) list).getAdapter().getItemCount();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private MainActivity openMain() throws Exception {
        final MainActivity main = open(MainActivity.class);
        // Waits for five hot-song items and five laid-out children, so callers can click rows by
        // child index.
        TestSupport.until("hot songs", () -> {
            ListView hot = (ListView) main.findViewById(R.id.my_music_hot_song);
            return count(hot) == 5 && hot.getChildCount() == 5;
        });
        return main;
    }

    /** Sex, two questions, then the labels of the answer pair from getKeyWord; confirm goes on to login. */
    @Test
    public void firstRunQuiz() throws Exception {
        final FirstOpenActivity quiz = open(FirstOpenActivity.class);
        idle();
        // Opening the quiz already stores isFirst as false. The default of true is returned only
        // if nothing was written.
        assertFalse(app.getSharedPreferences("isFirstOpen", Context.MODE_PRIVATE).getBoolean("isFirst", true));
        click(quiz, R.id.boy_img);
        click(quiz, R.id.question_a);
        click(quiz, R.id.question_b);
        // The label view is null-checked because it appears only once the answer step is shown.
        TestSupport.until("labels", () -> quiz.findViewById(R.id.answer_label_text_one) != null
                && "安静".equals(((TextView) quiz.findViewById(R.id.answer_label_text_one)).getText().toString()));
        assertEquals(LabelAnswer.ChooseABTitle, ((TextView) quiz.findViewById(R.id.answer_title)).getText().toString());
        // Only the labels of the chosen answer pair show, so the fifth stays hidden, and confirm
        // replaces skip.
        assertEquals(View.GONE, quiz.findViewById(R.id.answer_label_five).getVisibility());
        assertEquals(View.VISIBLE, quiz.findViewById(R.id.first_sure).getVisibility());
        assertEquals(View.GONE, quiz.findViewById(R.id.first_skip).getVisibility());
        // a label is picked by touch
        TestSupport.tap(quiz, quiz.findViewById(R.id.answer_label_one));
        // Picking a label shows its check image.
        assertEquals(View.VISIBLE, quiz.findViewById(R.id.answer_label_img_one).getVisibility());
        click(quiz, R.id.first_sure);
        assertEquals(LoginActivity.class.getName(), shadowOf(quiz).getNextStartedActivity().getComponent().getClassName());
        assertTrue(quiz.isFinishing());
    }

    /** Hot words, a keyword lists the rings found and goes into the history; a result plays. */
    @Test
    public void oldSearch() throws Exception {
        final SearchActivity search = open(SearchActivity.class);
        // Fragment 0 holds the hot words and the history list.
        final View info = ((AppCompatActivity) search).getSupportFragmentManager().getFragments().get(0).getView();
        TestSupport.until("hot words", () -> count(info.findViewById(R.id.hot_search_list)) == 9);
        ((EditText) search.findViewById(R.id.old_search_edit)).setText("DJ");
        click(search, R.id.old_search_btn);
        // After a search, fragment 1 holds the results.
        final Fragment result = search.getSupportFragmentManager().getFragments().get(1);
        final ListView songs = (ListView) result.getView().findViewById(R.id.search_result_song_list);
        TestSupport.until("results", () -> count(songs) == 2 && songs.getChildCount() == 2);
        assertEquals(View.VISIBLE, result.getView().findViewById(R.id.search_result_song).getVisibility());
        // The history is stored as a JSON array under the searchHistory preferences.
        assertEquals("[\"DJ\"]", app.getSharedPreferences("searchHistory", Context.MODE_PRIVATE).getString("history", null));

        songs.getChildAt(1).findViewById(R.id.btnStart).performClick();
        // btnStart hands the ring to MyMusicService. Equality confirms the adapter's item 1
        // reached it.
        assertEquals(songs.getAdapter().getItem(1), music.getRingInfo());
        search.onBackPressed();
        idle();
        assertTrue(info.isShown());
        // Back returns to the info fragment, whose history list now holds the one keyword.
        assertEquals(1, count(info.findViewById(R.id.search_info_list)));
    }

    /** The old home lists the guess/hot songs, albums and charts the server holds; a chart opens its list. */
    @Test
    public void oldHome() throws Exception {
        final MainActivity main = openMain();
        final ListView charts = (ListView) main.findViewById(R.id.my_music_billboard);
        // Five guess songs, three charts and four hot albums, all from the server's data.
        TestSupport.until("home lists", () -> count(main.findViewById(R.id.my_music_guess_song)) == 5 && count(charts) == 3
                && count(main.findViewById(R.id.music_hot_album_recycler)) == 4);
        idle();
        // Position 1 with id 1 is the second chart, which opens BillboradActivity for album a2.
        charts.performItemClick(charts.getChildAt(1), 1, 1);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(BillboradActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("a2", started.getStringExtra("albumId"));
        click(main, R.id.more_article);
        assertEquals(MusicPubActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** The article feed under the recommended article; an article opens, and the counts it returns land in its row. */
    @Test
    public void musicArticleFeed() throws Exception {
        final MusicPubActivity pub = open(MusicPubActivity.class);
        final ListView list = (ListView) pub.findViewById(R.id.music_article_list);
        final TextView recommended = (TextView) pub.findViewById(R.id.music_pub_article_title);
        // childCount above 1 means getChildAt(1) exists. The recommended title is filled from the
        // same load.
        TestSupport.until("articles", () -> count(list) == 6 && list.getChildCount() > 1 && recommended.getText().length() > 0);
        assertEquals("春季铃声流行趋势", recommended.getText().toString());
        list.getChildAt(1).findViewById(R.id.music_pub_item_gif).performClick();
        Intent started = shadowOf(pub).getNextStartedActivity();
        assertEquals(MusicArticleDetaiActivity.class.getName(), started.getComponent().getClassName());
        MusicArticleInfo first = (MusicArticleInfo) list.getAdapter().getItem(1);
        assertEquals(first.getNewsId(), started.getStringExtra("newsId"));
        // Request code 88 returns like count 7 and isLike 1. The feed writes them into the same
        // MusicArticleInfo object that was opened.
        shadowOf(pub).receiveResult(started, 88, new Intent().putExtra("articleLikeNum", 7).putExtra("articleIsLike", 1)
                .putExtra("commentOne", "empty").putExtra("commentTwo", "empty"));
        assertEquals(7, first.getLikeNum());
        assertEquals(1, first.getIsLike());
    }

    /** The second tab of the old home is the short-video tab with the server's video tabs. */
    @Test
    public void oldShortVideoTab() throws Exception {
        final MainActivity main = openMain();
        click(main, R.id.musicTownBtn);
        // The tab's views are null-checked because they exist only after the switch inflates the
        // short-video tab.
        TestSupport.until("video tabs", () -> main.findViewById(R.id.rvVideoTopTab) != null && count(main.findViewById(R.id.rvVideoTopTab)) == 3);
    }

    /** A ring tapped on the old home plays in MyMusicService, shows in the bottom bar and pauses from the notification. */
    @Test
    public void backgroundPlayback() throws Exception {
        final MainActivity main = openMain();
        ListView hot = (ListView) main.findViewById(R.id.my_music_hot_song);
        final RingInfo ring = (RingInfo) hot.getAdapter().getItem(0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(ring.getRingingListenUrl()), new ShadowMediaPlayer.MediaInfo(60000, 0));
        // llGroup is the row area that starts playback through the bound service.
        hot.getChildAt(0).findViewById(R.id.llGroup).performClick();
        TestSupport.until("playing", () -> music.getMediaPlayer().isPlaying());
        assertEquals(ring, music.getRingInfo());
        TestSupport.until("player bar", () -> main.findViewById(R.id.music_view).getVisibility() == View.VISIBLE
                && ring.getRingName().equals(((TextView) main.findViewById(R.id.player_name)).getText().toString()));

        // The first notification is the player's. Sending its first action's PendingIntent pauses
        // playback.
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        notification.actions[0].actionIntent.send();
        idle();
        assertFalse(music.getMediaPlayer().isPlaying());

        // The listen-failure action is broadcast directly, without a failing ring, to show the
        // dialog.
        app.sendBroadcast(new Intent("com.sairui.ring.LISTERN_FAILURE"));
        idle();
        ListernFailureDialog failure = (ListernFailureDialog) ShadowDialog.getLatestDialog();
        assertTrue(failure.isShowing());
        // 1500 ms later the dialog has closed itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertFalse(failure.isShowing());
        // closed once: it schedules nothing more
        Field handler = ListernFailureDialog.class.getDeclaredField("handler");
        Field runnable = ListernFailureDialog.class.getDeclaredField("runnable");
        handler.setAccessible(true);
        runnable.setAccessible(true);
        assertFalse(((android.os.Handler) handler.get(failure)).hasCallbacks((Runnable) runnable.get(failure)));
    }

    /** The old album detail lists the album's rings and plays one through MyMusicService. */
    @Test
    public void oldAlbumDetail() throws Exception {
        // Album a2 holds three rings.
        final AlbumDetailActivity album = open(AlbumDetailActivity.class, new Intent(app, AlbumDetailActivity.class).putExtra("albumId", "a2"));
        final ListView rings = (ListView) album.findViewById(R.id.album_detail_ring_list);
        TestSupport.until("album rings", () -> count(rings) == 3 && rings.getChildCount() == 3);
        // Item 2, the last ring, is clicked through child 2, which exists because all three rows
        // are laid out.
        RingInfo ring = (RingInfo) rings.getAdapter().getItem(2);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(ring.getRingingListenUrl()), new ShadowMediaPlayer.MediaInfo(60000, 0));
        rings.getChildAt(2).findViewById(R.id.llGroup).performClick();
        TestSupport.until("playing", () -> music.getMediaPlayer().isPlaying());
        assertEquals(ring, music.getRingInfo());
    }
}
