/*
 * Robolectric tests that drive the browsing screens (search, album and article detail, the
 * more-articles list, web pages and my likes) by building each activity, clicking its views and
 * checking what it shows, what it starts and what the server state records. Every screen is built
 * through open, which records its controller in the static opened list so that the @After method
 * can take each one down and then reset the static MusicPlayer and MusicFloatWindow state a test
 * may have left set. Before each test a visitor logs in through TestSupport. Tests wait on
 * TestSupport.until conditions, and idle advances the main looper so posted work runs before child
 * rows are clicked. state and post reach the server over HTTP, so tests can seed likes and
 * comments and read back what the screens sent.
 */
package com.velravo.lrls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velravo.lrls.activity.MoreArticleActivity;
import com.velravo.lrls.activity.VideoShortPlayActivity;
import com.velravo.lrls.activity5.AlbumDetailActivity;
import com.velravo.lrls.activity5.MusicArticleDetaiActivity;
import com.velravo.lrls.activity5.MyLikeActivity;
import com.velravo.lrls.activity5.MyWebView;
import com.velravo.lrls.activity5.SearchActivity;
import com.velravo.lrls.activity5.WebActivity;
import com.velravo.lrls.activity5.util.MusicPlayer;
import com.velravo.lrls.activity5.view.MusicFloatWindow;
import com.velravo.lrls.model.MusicArticleInfo;
import com.velravo.lrls.service.MyMusicService;
import com.velravo.lrls.util.AppManager;
import com.velravo.lrls.util.URLUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/** Search, album and article pages, more articles, web pages, my likes. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {
    /**
     * The Robolectric application, used to build intents and to read app-wide shadows such as the
     * latest popup window and the next started service.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Static so the static open helper can add to it; cleared after every test so controllers
     * never carry over into the next one.
     */
    private static final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void visitorLogin() throws Exception {
        // Runs before every test so the screens find a logged-in user in AppManager;
        // myLikesShowWhatWasLiked reads that user's id.
        TestSupport.visitorLogin();
    }

    @After
    public void stopPlayers() {
        // Takes each recorded activity back through pause, stop and destroy, the order Android
        // uses, so no screen from this test is still resumed when the next starts.
        for (ActivityController<?> controller : opened) {
            controller.pause().stop().destroy();
        }
        opened.clear();
        // The player and floating-window fields are static and outlive the activities, so they are
        // reset here; otherwise a later test could start with a ring marked as playing or the
        // window marked as shown.
        MusicPlayer.stop();
        MusicFloatWindow.current_play_ring = null;
        MusicFloatWindow.isPlay = false;
        MusicFloatWindow.isShow = false;
    }

    private static void idle() {
        // Advances the paused main looper's clock by 600 ms and runs everything due in that span,
        // so posted layout and delayed tasks finish before a test reaches into child views.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    private static <T extends Activity> T open(Class<T> cls, Intent intent) {
        // setup() runs create, start, postCreate, resume and visible; the controller is kept so
        // teardown can finish the lifecycle.
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    private Intent intent(Class<?> cls) {
        return new Intent(app, cls);
    }

    private static int count(View list) {
        // Counts adapter items for either a ListView or a RecyclerView; any other view type fails
        // the cast, and a list with no adapter yet throws, which is why some wait conditions check
        // getAdapter() != null first.
        return list instanceof ListView ? ((ListView) list).getAdapter().getCount() : ((RecyclerView) list).getAdapter().getItemCount();
    }

    private static void search(Activity activity, String text) {
        // Acts like the keyboard's search key: the text is set first, then onEditorAction with
        // IME_ACTION_SEARCH triggers the screen's editor-action handling.
        EditText edt = (EditText) activity.findViewById(R.id.search_edt);
        edt.setText(text);
        edt.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** The hot words come from getRingHot; a word or a typed keyword lists the found rings; an empty keyword sends nothing. */
    @Test
    public void ringSearch() throws Exception {
        SearchActivity activity = open(SearchActivity.class, intent(SearchActivity.class));
        final RecyclerView hot = (RecyclerView) activity.findViewById(R.id.hot_ring_recycle);
        // The hot list fills asynchronously; the wait ends only when exactly six words are shown.
        TestSupport.until("hot words", () -> count(hot) == 6);
        // An empty keyword must leave the hot-word panel visible and the results panel gone.
        search(activity, "");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ring_hot).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.search_content).getVisibility());

        // Lets the RecyclerView lay out its rows; getChildAt(0) returns null until it has.
        idle();
        // Clicking a hot word copies it into the search box and searches for it; that word matches
        // exactly one ring.
        hot.getChildAt(0).performClick();
        final ListView results = (ListView) activity.findViewById(R.id.ring_result_list);
        TestSupport.until("results", () -> results.getVisibility() == View.VISIBLE && count(results) > 0);
        assertEquals("晴天", ((EditText) activity.findViewById(R.id.search_edt)).getText().toString());
        assertEquals(1, count(results));

        // The keyword DJ matches two rings, and the wait also requires search_content to be gone
        // once they show.
        search(activity, "DJ");
        TestSupport.until("keyword results", () -> count(results) == 2 && activity.findViewById(R.id.search_content).getVisibility() == View.GONE);
        // A keyword with no match makes no_linear visible instead of a list.
        search(activity, "没有这首");
        TestSupport.until("no results", () -> activity.findViewById(R.id.no_linear).getVisibility() == View.VISIBLE);
        // Cancelling brings back the hot-word panel.
        activity.findViewById(R.id.search_cancel).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ring_hot).getVisibility());
    }

    /** With "search type" 1 the hot videos and found videos show, and a found video opens the player. */
    @Test
    public void videoSearchOpensPlayer() throws Exception {
        // The extra key contains a space; the value 1 puts the search screen into video mode.
        SearchActivity activity = open(SearchActivity.class, intent(SearchActivity.class).putExtra("search type", 1));
        final RecyclerView hot = (RecyclerView) activity.findViewById(R.id.hot_video_recycle);
        // Three hot videos are expected before searching.
        TestSupport.until("hot videos", () -> count(hot) == 3);
        search(activity, "来电");
        final RecyclerView results = (RecyclerView) activity.findViewById(R.id.video_result_recycle);
        TestSupport.until("video results", () -> count(results) > 0);
        // Lays out the result rows so the first one exists to be clicked.
        idle();
        results.getChildAt(0).performClick();
        // The player must start at position 0 and receive the whole result list, so the list's
        // size equals the RecyclerView's item count.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoShortPlayActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(0, started.getIntExtra("startPosition", -1));
        assertEquals(count(results), ((List<?>) started.getSerializableExtra("videoInfo")).size());
    }

    /** An album shows its rings and description popup; like goes to the server; a comment shows; a guessed album opens. */
    @Test
    public void albumDetail() throws Exception {
        // Album a1 is expected to have five rings and the title asserted below.
        final AlbumDetailActivity activity = open(AlbumDetailActivity.class, intent(AlbumDetailActivity.class).putExtra("albumId", "a1"));
        final ListView rings = (ListView) activity.findViewById(R.id.album_detail_ring_list);
        final TextView likeNum = (TextView) activity.findViewById(R.id.music_album_detail_like_num);
        TestSupport.until("album rings", () -> rings.getAdapter() != null && count(rings) == 5);
        assertEquals("春日流行精选", ((TextView) activity.findViewById(R.id.music_album_detail_title)).getText().toString());

        // The icon opens a description popup; getLatestPopupWindow returns the most recent popup
        // shown anywhere in the app.
        activity.findViewById(R.id.music_detail_album_pre_icon).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());

        // The count is read before the click; the wait ends on any change, and the assert then
        // requires exactly one more, e.g. "12" becoming "13".
        final String before = likeNum.getText().toString();
        activity.findViewById(R.id.article_like_linear_top).performClick();
        TestSupport.until("like", () -> !likeNum.getText().toString().equals(before));
        assertEquals(Integer.parseInt(before) + 1, Integer.parseInt(likeNum.getText().toString()));

        ((EditText) activity.findViewById(R.id.comment_edt)).setText("好听");
        // A sent comment must fill the user's own comment list with one row, show the success
        // toast and make the section visible.
        activity.findViewById(R.id.comment_btn).performClick();
        final ListView mine = (ListView) activity.findViewById(R.id.detail_mine_comment_list);
        TestSupport.until("my comment", () -> mine.getAdapter() != null && count(mine) == 1);
        assertEquals("评论成功。", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.detail_mine_comment).getVisibility());

        // Guessed albums are added as child views of a LinearLayout, not through an adapter, so
        // the child count is what the wait checks.
        final LinearLayout guess = (LinearLayout) activity.findViewById(R.id.guess_album_list);
        TestSupport.until("guessed albums", () -> guess.getChildCount() > 0);
        activity.findViewById(R.id.guess_album_tab).performClick();
        assertEquals(View.VISIBLE, guess.getVisibility());
        guess.getChildAt(0).performClick();
        // A guessed album opens another AlbumDetailActivity, which needs an albumId extra.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(AlbumDetailActivity.class.getName(), started.getComponent().getClassName());
        assertNotNull(started.getStringExtra("albumId"));
    }

    /** The article blocks (text, image, ring) are laid out from getNewsDetail; like counts; the label opens more articles. */
    @Test
    public void articleDetail() throws Exception {
        // Article n1 is expected to lay out four blocks under the title asserted below.
        final MusicArticleDetaiActivity activity = open(MusicArticleDetaiActivity.class,
                intent(MusicArticleDetaiActivity.class).putExtra("newsId", "n1"));
        final ViewGroup blocks = (ViewGroup) activity.findViewById(R.id.detail_info_linear);
        TestSupport.until("article blocks", () -> blocks.getChildCount() == 4);
        assertEquals("春季铃声流行趋势", ((TextView) activity.findViewById(R.id.music_article_detail_title)).getText().toString());
        // Each block holds its own item views and shows the one for its kind: block 0 its text,
        // block 1 its image, block 2 its ring player; the fourth block is not checked.
        assertEquals(View.VISIBLE, blocks.getChildAt(0).findViewById(R.id.detail_info_item_text).getVisibility());
        assertEquals(View.VISIBLE, blocks.getChildAt(1).findViewById(R.id.detail_info_item_img).getVisibility());
        assertEquals(View.VISIBLE, blocks.getChildAt(2).findViewById(R.id.music_view).getVisibility());

        final TextView likeNum = (TextView) activity.findViewById(R.id.music_article_detail_like_num);
        activity.findViewById(R.id.article_like_linear_top).performClick();
        // After one like the count must read "1".
        TestSupport.until("like", () -> likeNum.getText().toString().equals("1"));

        // The category label opens the more-articles screen with the article's category, c1, as
        // typeId.
        activity.findViewById(R.id.article_model).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MoreArticleActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("c1", started.getStringExtra("typeId"));
    }

    /** After a reply on an album, the next comment is posted as a plain comment. */
    @Test
    public void albumCommentAfterAReplyIsPlain() throws Exception {
        // Album a4 is used; the test needs one comment row it can reply to.
        final AlbumDetailActivity activity = open(AlbumDetailActivity.class, intent(AlbumDetailActivity.class).putExtra("albumId", "a4"));
        final EditText edt = (EditText) activity.findViewById(R.id.comment_edt);
        final ListView all = (ListView) activity.findViewById(R.id.detail_all_comment_list);
        edt.setText("first");
        activity.findViewById(R.id.comment_btn).performClick();
        TestSupport.until("comment row", () -> all.getAdapter() != null && all.getAdapter().getCount() > 0);
        // getView builds row 0 outside any layout; clicking its user_comment puts the input into
        // reply mode for that comment.
        all.getAdapter().getView(0, null, all).findViewById(R.id.user_comment).performClick();
        edt.setText("reply");
        activity.findViewById(R.id.comment_btn).performClick();
        // The reply toast confirms the second send went out as a reply.
        TestSupport.until("reply", () -> "回复成功。".equals(ShadowToast.getTextOfLatestToast()));
        edt.setText("plain");
        activity.findViewById(R.id.comment_btn).performClick();
        // The wait ends when the comment box is emptied after the third send.
        TestSupport.until("plain comment sent", () -> edt.length() == 0);
        assertEquals("评论成功。", ShadowToast.getTextOfLatestToast());
        // Looks through the server's recorded comments for the one whose content is "plain"; if
        // several match, the last wins.
        JsonObject plain = null;
        for (JsonElement e : state().getAsJsonArray("comments")) {
            if (e.getAsJsonObject().get("content").getAsString().equals("plain")) plain = e.getAsJsonObject();
        }
        assertNotNull(plain);
        // The plain comment must carry neither toUserId nor parentId, which shows the reply target
        // was cleared once the reply was sent.
        assertFalse(plain.has("toUserId") || plain.has("parentId"));
    }

    /** The article screen starts the music service; more articles lists the category and plays a ring through it. */
    @Test
    public void moreArticlesPlayThroughService() throws Exception {
        MusicArticleDetaiActivity article = open(MusicArticleDetaiActivity.class,
                intent(MusicArticleDetaiActivity.class).putExtra("newsId", "n2"));
        // Robolectric only records started services, so the test takes the recorded intent and
        // builds the service itself: create, then startCommand with flags 0 and startId 1.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(MyMusicService.class.getName(), service.getComponent().getClassName());
        ServiceController<MyMusicService> serviceController = Robolectric.buildService(MyMusicService.class, service).create().startCommand(0, 1);
        // After create, AppManager must hand back the running service; the later playback asserts
        // go through this same instance.
        final MyMusicService music = AppManager.getAppManager().getMusicService();
        assertNotNull(music);
        // The category label gains text once the article has loaded; only then is it clicked to
        // open more articles.
        TestSupport.until("article", () -> ((TextView) article.findViewById(R.id.article_model)).getText().length() > 0);
        article.findViewById(R.id.article_model).performClick();

        // The more-articles screen is built from the intent the article screen recorded, so it
        // gets exactly the extras that screen sent.
        final MoreArticleActivity more = open(MoreArticleActivity.class, shadowOf(article).getNextStartedActivity());
        final ListView list = (ListView) more.findViewById(R.id.more_article_list);
        TestSupport.until("articles", () -> count(list) == 3);
        assertEquals("乐坛资讯", ((TextView) more.findViewById(R.id.title)).getText().toString());
        // ShadowMediaPlayer needs media info registered for a data source before that source can
        // be prepared; this gives the first article's ring a duration of 60000 ms and no
        // preparation delay.
        MusicArticleInfo first = (MusicArticleInfo) list.getAdapter().getItem(0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(first.getRing().getRingingListenUrl()), new ShadowMediaPlayer.MediaInfo(60000, 0));
        idle();
        // Tapping the row plays its ring through the shared service, which must record that ring
        // and the page name "moreArticle".
        list.getChildAt(0).findViewById(R.id.llGroup).performClick();
        TestSupport.until("playing", () -> music.getMediaPlayer().isPlaying());
        assertEquals(first.getRing(), music.getRingInfo());
        assertEquals("moreArticle", music.getCurrentPage());
        // The player bar appears once playback starts; its state button pauses the shared player.
        TestSupport.until("player bar", () -> more.findViewById(R.id.music_view).getVisibility() == View.VISIBLE);
        more.findViewById(R.id.player_state).performClick();
        assertTrue(!music.getMediaPlayer().isPlaying());
        // a like on the row goes to the article, not to its ring
        list.getChildAt(0).findViewById(R.id.music_pub_item_like_img).performClick();
        // Like entries are read as text: one entry with "|1|" followed by the article's news id
        // must appear, and none with the ring's id.
        TestSupport.until("liked", () -> state().getAsJsonArray("likes").toString().contains("|1|" + first.getNewsId() + "\""));
        assertFalse(state().getAsJsonArray("likes").toString().contains("|1|" + first.getRing().getId() + "\""));
        // The service was built by the test rather than through open, so the @After method does
        // not destroy it.
        serviceController.destroy();
    }

    /** The web screens load the page they are given, under its title. */
    @Test
    public void webPagesLoadTheirUrl() {
        // WebActivity takes its address from "web site" and its title from "web name"; both keys
        // contain a space.
        WebActivity web = open(WebActivity.class, intent(WebActivity.class)
                .putExtra("web site", "http://127.0.0.1/survey.html").putExtra("web name", "问卷"));
        assertEquals("问卷", ((TextView) web.findViewById(R.id.v5_web_title)).getText().toString());
        assertEquals("http://127.0.0.1/survey.html", shadowOf((WebView) web.findViewById(R.id.v5_web_view)).getLastLoadedUrl());
        // The back button finishes the screen.
        web.findViewById(R.id.v5_web_back).performClick();
        assertTrue(web.isFinishing());

        // MyWebView reads the keys "url" and "name" instead.
        MyWebView pushPage = open(MyWebView.class, intent(MyWebView.class)
                .putExtra("url", "http://127.0.0.1/push.html").putExtra("name", "活动"));
        assertEquals("活动", ((TextView) pushPage.findViewById(R.id.my_webview_name)).getText().toString());
        assertEquals("http://127.0.0.1/push.html", shadowOf((WebView) pushPage.findViewById(R.id.my_webview_wb)).getLastLoadedUrl());

        // The WebActivity in the activity package takes the same extra keys as the one in
        // activity5; only its loaded address is checked.
        com.velravo.lrls.activity.WebActivity old = open(com.velravo.lrls.activity.WebActivity.class,
                intent(com.velravo.lrls.activity.WebActivity.class).putExtra("web site", "http://127.0.0.1/h5.html").putExtra("web name", "H5"));
        assertEquals("http://127.0.0.1/h5.html", shadowOf((WebView) old.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    /** What the user liked (comment, ring, album, video) shows in its tab; a liked album opens. */
    @Test
    public void myLikesShowWhatWasLiked() throws Exception {
        // The visitor logged in by the @Before method is the user whose likes are seeded.
        String me = AppManager.getAppManager().getUserInfo().getId();
        // Posts a comment on album a2; the returned data.id becomes the target of the comment like
        // on the next line.
        String comment = post(URLUtils.getToComment(), "fromUserId=" + me + "&composeId=a2&composeType=4&content=hi");
        // The four likes follow the order in the javadoc: type 3 the comment, 2 a ring, 4 an
        // album, 6 a video.
        post(URLUtils.getLike(), "userId=" + me + "&type=3&typeId=" + comment);
        post(URLUtils.getLike(), "userId=" + me + "&type=2&typeId=r3");
        post(URLUtils.getLike(), "userId=" + me + "&type=4&typeId=a3");
        post(URLUtils.getLike(), "userId=" + me + "&type=6&typeId=v2");

        final MyLikeActivity activity = open(MyLikeActivity.class, intent(MyLikeActivity.class));
        final int[] lists = {R.id.my_like_comment_list, R.id.my_like_song_list, R.id.my_like_album_list, R.id.my_like_video_list};
        // Each of the four lists must hold exactly one row; a list not inflated yet counts as not
        // ready.
        TestSupport.until("liked items", () -> {
            for (int id : lists) {
                View list = activity.findViewById(id);
                if (list == null || count(list) != 1) {
                    return false;
                }
            }
            return true;
        });
        // Switches to the album tab and lets it lay out, then performItemClick fires the list's
        // item-click listener for row 0.
        activity.findViewById(R.id.my_like_album).performClick();
        idle();
        ListView albums = (ListView) activity.findViewById(R.id.my_like_album_list);
        albums.performItemClick(albums.getChildAt(0), 0, 0);
        // The liked album a3 must open in AlbumDetailActivity.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(AlbumDetailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("a3", started.getStringExtra("albumId"));
    }

    private static JsonObject state() throws Exception {
        // Posts an empty body to /debug/state and parses the reply as a JSON object; the tests
        // read its "comments" and "likes" arrays.
        return new JsonParser().parse(TestSupport.post("/debug/state", "")).getAsJsonObject();
    }

    /** Posts a form to the backend stand-in; returns data.id when there is one. */
    private static String post(String url, String form) throws Exception {
        // Sends the form URL-encoded as UTF-8; getInputStream throws on an HTTP error status,
        // failing the test.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        // The \A delimiter makes Scanner return the whole body as one token; an empty body is
        // parsed as "{}".
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            com.google.gson.JsonObject o = new JsonParser().parse(s.hasNext() ? s.next() : "{}").getAsJsonObject();
            // Returns data.id as a string, or null when data is missing, is not an object or has
            // no id.
            return o.has("data") && o.get("data").isJsonObject() && o.getAsJsonObject("data").has("id")
                    ? o.getAsJsonObject("data").get("id").getAsString() : null;
        }
    }
}
