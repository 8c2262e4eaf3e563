/*
 * Drives the app's ring and article screens under Robolectric against a local test server, and
 * checks each user action on both the screen and the server's debug state. setUp logs in once
 * through the server's SMS-code flow and caches the user. It then installs that user into
 * AppManager before each test and registers FakeMedia as the media store. Each test opens a
 * screen, clicks through it, and waits through TestSupport.until for a toast, a list or a server
 * record. The static helpers read the server's /debug/state JSON of likes, counters and comments,
 * which is the shared state every assertion rests on.
 */
package com.velravo.lrls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velravo.lrls.activity.CommentActivity;
import com.velravo.lrls.activity.LikeListActivity;
import com.velravo.lrls.activity5.CommentDetailActivity;
import com.velravo.lrls.activity5.MusicArticleDetaiActivity;
import com.velravo.lrls.dialog.DownloadDialog;
import com.velravo.lrls.dialog.SettingRingDialog;
import com.velravo.lrls.dialog.SettingTipsDialog;
import com.velravo.lrls.model.RingInfo;
import com.velravo.lrls.model.UserInfo;
import com.velravo.lrls.util.AppManager;
import com.velravo.lrls.util.Constants;
import com.velravo.lrls.view.MyMusicView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/** Acting on a ring from its row — like, comment, share, likers, download, set as tone. */
@RunWith(RobolectricTestRunner.class)
public class RingActionsTest {

    /** The device's media store, as the system provider answers: rows of audio files. */
    public static class FakeMedia extends ContentProvider {
        /**
         * Shared by every query and insert, and cleared in setUp so tests do not see each other's
         * audio rows. A row's id is its list index plus one.
         */
        static final List<ContentValues> rows = new ArrayList<>();

        /**
         * The provider keeps no resources, so creation has nothing to fail on.
         */
        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * Answers two kinds of lookup. A URI ending in digits selects the single row with that id;
         * any other URI returns every row, or only rows whose _data equals args[0] when a
         * selection is given. For example, after two inserts a query on .../2 matches i = 1 only.
         * A null projection falls back to _id, _data and title.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            String[] cols = projection != null ? projection : new String[]{"_id", "_data", "title"};
            MatrixCursor c = new MatrixCursor(cols);
            for (int i = 0; i < rows.size(); i++) {
                ContentValues v = rows.get(i);
                // Recomputed per row but depends only on the URI, so every row in one query is
                // matched the same way.
                boolean byId = uri.getLastPathSegment().matches("\\d+");
                if (byId ? Long.parseLong(uri.getLastPathSegment()) != i + 1
                        : selection != null && !v.getAsString("_data").equals(args[0])) {
                    continue;
                }
                Object[] row = new Object[cols.length];
                for (int k = 0; k < cols.length; k++) {
                    // _id is synthesized from the position rather than stored, which keeps it in
                    // step with the id that insert hands back.
                    row[k] = cols[k].equals("_id") ? (Object) (i + 1) : v.get(cols[k]);
                }
                c.addRow(row);
            }
            return c;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Rows are only appended, never removed, so positions and ids stay stable within a
            // test.
            rows.add(values);
            // Returns the id as the new list size; the first insert yields .../1, which the id
            // branch of query maps back to index 0.
            return ContentUris.withAppendedId(uri, rows.size());
        }

        /**
         * Updates are accepted and ignored, and zero rows are reported as changed.
         */
        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }

        /**
         * Deletes likewise leave the rows untouched and report zero.
         */
        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        /**
         * Every URI reports a generic audio MIME type.
         */
        @Override
        public String getType(Uri uri) {
            return "audio/*";
        }
    }

    /**
     * Server base URL, refreshed before every test and used by call.
     */
    private static String host;
    /**
     * Static so that the login in setUp runs only once per test JVM; later tests reuse the same
     * account and id.
     */
    private static UserInfo me;

    @Before
    public void setUp() throws Exception {
        host = TestSupport.server();
        // The login chain must run in order. getSmsCode returns a sid in "data", the debug
        // endpoint returns the code the server expects, and login takes both and returns the user
        // JSON.
        if (me == null) {
            String phone = "13800138008";
            String sid = JsonParser.parseString(call("/user/getSmsCode", "phone=" + phone)).getAsJsonObject().get("data").getAsString();
            String code = call("/debug/smsCode", "phone=" + phone);
            String login = call("/user/login", "loginType=0&account=" + phone + "&sid=" + sid + "&smsCode=" + code);
            me = new Gson().fromJson(JsonParser.parseString(login).getAsJsonObject().get("data"), UserInfo.class);
        }
        // Reapplied on every test because likeWithoutPhoneAsksToLogIn swaps in a visitor, and the
        // next test would otherwise inherit it.
        AppManager.getAppManager().setUserInfo(me);
        AppManager.getAppManager().setLogin(true);
        FakeMedia.rows.clear();
        // Binds FakeMedia to the MediaStore authority, so the app's media inserts and the ringtone
        // lookup below go through the fake rows.
        Robolectric.setupContentProvider(FakeMedia.class, MediaStore.AUTHORITY);
    }

    // ---- like and unlike a ring from its row (login-gated) ----
    @Test
    public void likeAndUnlikeRingFromRow() throws Exception {
        final MyMusicView row = ringRow("n1");
        // Server like keys have the form userId|type|targetId; rings use type 2, articles type 1
        // and comments type 3 in these tests.
        final String key = me.getId() + "|2|r1";
        row.likeLinear.performClick();
        // Passes only when the server record and the row's heart drawable agree, so a UI that
        // toggles without a server call fails.
        TestSupport.until("ring liked", () -> likes().contains(key) && shadowOf(row.likeImg.getDrawable()).getCreatedFromResId() == R.drawable.ic_like);
        // The same control undoes the like; the second wait needs the key gone and the icon back
        // to the unliked resource.
        row.likeLinear.performClick();
        TestSupport.until("ring unliked", () -> !likes().contains(key) && shadowOf(row.likeImg.getDrawable()).getCreatedFromResId() == R.drawable.ic_unlike);
    }

    @Test
    public void likeWithoutPhoneAsksToLogIn() throws Exception {
        MyMusicView row = ringRow("n1");
        // A JSON round trip makes an independent copy, so blanking the phone does not alter the
        // cached me.
        UserInfo visitor = new Gson().fromJson(new Gson().toJson(me), UserInfo.class);
        visitor.setUserPhone("");
        visitor.setUserLoginType("4");
        AppManager.getAppManager().setUserInfo(visitor);
        row.likeLinear.performClick();
        idle();
        // The dialog class is compared by simple name only.
        assertEquals("LoginUserDialog", ShadowDialog.getLatestDialog().getClass().getSimpleName());
        // No like may reach the server while the login dialog is up.
        assertFalse(likes().contains(me.getId() + "|2|r1"));
    }

    // ---- like a comment in the list ----
    @Test
    public void likeCommentInList() throws Exception {
        final CommentActivity comments = openComments();
        post(comments, "点个赞");
        final ListView list = (ListView) comments.findViewById(R.id.song_comment_list);
        // A fresh item view is built from the adapter, because the list is not laid out under
        // Robolectric.
        final View item = list.getAdapter().getView(0, null, list);
        item.findViewById(R.id.user_like).performClick();
        // The comment id is not known here, so the check only looks for a like key of type 3 from
        // this user.
        TestSupport.until("comment liked", () -> likes().size() > 0 && likes().toString().contains(me.getId() + "|3|"));
        // The count is re-read from a newly built row view, so it shows whether the adapter's data
        // was updated after the server replied.
        TestSupport.until("count shown", () -> "1".equals(((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.like_num)).getText().toString()));
    }

    // ---- comment on a ring, then delete it; empty and emoji posts are refused ----
    @Test
    public void commentOnRingAndDeleteIt() throws Exception {
        CommentActivity comments = openComments();
        post(comments, "这首真好听");
        // Checked without waiting because post already waited until the comment appeared in the
        // list.
        assertEquals("评论成功。", ShadowToast.getTextOfLatestToast());
        final ListView list = (ListView) comments.findViewById(R.id.song_comment_list);
        View item = list.getAdapter().getView(0, null, list);
        assertEquals("这首真好听", ((TextView) item.findViewById(R.id.user_comment)).getText().toString());
        TextView delete = (TextView) item.findViewById(R.id.user_delete);
        // The delete control is shown for the user's own comment.
        assertEquals("删除", delete.getText().toString());
        delete.performClick();
        TestSupport.until("deleted", () -> "删除成功。".equals(ShadowToast.getTextOfLatestToast()));
        // Deleting the only comment brings back the empty-list text.
        TestSupport.until("list emptied", () -> comments.findViewById(R.id.no_comment_text).getVisibility() == View.VISIBLE);
    }

    @Test
    public void emptyOrEmojiCommentIsRefused() throws Exception {
        CommentActivity comments = openComments();
        // Server-side count before the attempts; the final assert needs both attempts to add
        // nothing.
        int before = commentsOn("r1");
        ((EditText) comments.findViewById(R.id.comment_edt)).setText("");
        comments.findViewById(R.id.comment_btn).performClick();
        // The empty post is waited for rather than checked at once, since its refusal toast only
        // appears after a round trip.
        TestSupport.until("refused", () -> "服务器开小差了".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) comments.findViewById(R.id.comment_edt)).setText("好听\uD83D\uDE00");
        comments.findViewById(R.id.comment_btn).performClick();
        // Checked right after the click with no wait, so this refusal must happen on the device
        // before any request.
        assertEquals("暂时不能发表情。", ShadowToast.getTextOfLatestToast());
        assertEquals(before, commentsOn("r1"));
    }

    @Test
    public void replyToCommentOnDetailScreen() throws Exception {
        CommentActivity comments = openComments();
        post(comments, "楼主好");
        // Reuses the ring the comment screen was started with. The detail screen reads it under
        // the key "ringInfo", while the comment screen's intent carries "ring_info".
        RingInfo ring = (RingInfo) comments.getIntent().getSerializableExtra("ring_info");
        final CommentDetailActivity detail = Robolectric.buildActivity(CommentDetailActivity.class,
                new Intent().putExtra("ringInfo", ring)).setup().get();
        detail.findViewById(R.id.music_share_linear).performClick();
        idle();
        assertEquals("成功了", ShadowToast.getTextOfLatestToast());
        final ListView list = (ListView) detail.findViewById(R.id.detail_all_comment_list);
        TestSupport.until("comments", () -> list.getAdapter().getCount() > 0);
        // Clicking a comment's text makes it the reply target for the next post.
        list.getAdapter().getView(0, null, list).findViewById(R.id.user_comment).performClick();
        ((EditText) detail.findViewById(R.id.comment_edt)).setText("同意");
        detail.findViewById(R.id.comment_btn).performClick();
        TestSupport.until("replied", () -> "回复成功。".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject reply = null;
        // Scans every server comment and keeps the last whose content matches the reply text.
        for (com.google.gson.JsonElement e : state().getAsJsonArray("comments")) {
            if (e.getAsJsonObject().get("content").getAsString().equals("同意")) reply = e.getAsJsonObject();
        }
        assertNotNull(reply);
        // The reply is stored with composeType "3" and the parent comment's text, which ties it to
        // the comment posted above.
        assertEquals("3", reply.get("composeType").getAsString());
        assertEquals("楼主好", reply.get("parentContent").getAsString());
    }

    // ---- comment on an article; an empty comment is refused there ----
    @Test
    public void commentOnArticleShowsInMine() throws Exception {
        final MusicArticleDetaiActivity article = Robolectric.buildActivity(MusicArticleDetaiActivity.class,
                new Intent().putExtra("newsId", "n4")).setup().get();
        TestSupport.until("article", () -> ringRowOf(article) != null);
        EditText edit = (EditText) article.findViewById(R.id.comment_edt);
        // With the box still empty, the click is refused on the device and the toast is checked
        // without waiting.
        article.findViewById(R.id.comment_btn).performClick();
        assertEquals("评论不能为空", ShadowToast.getTextOfLatestToast());
        edit.setText("写得好");
        article.findViewById(R.id.comment_btn).performClick();
        TestSupport.until("commented", () -> "评论成功。".equals(ShadowToast.getTextOfLatestToast()));
        final ListView mine = (ListView) article.findViewById(R.id.detail_mine_comment_list);
        // The adapter can be null until the user's own comments first load, so that is checked
        // before the count.
        TestSupport.until("mine listed", () -> mine.getAdapter() != null && mine.getAdapter().getCount() > 0
                && "写得好".equals(((TextView) mine.getAdapter().getView(0, null, mine).findViewById(R.id.user_comment)).getText().toString()));
        boolean found = false;
        for (com.google.gson.JsonElement e : state().getAsJsonArray("comments")) {
            JsonObject c = e.getAsJsonObject();
            // Article comments are stored with the article id as composeId and composeType "1".
            found |= c.get("composeId").getAsString().equals("n4") && c.get("composeType").getAsString().equals("1");
        }
        assertTrue(found);

        // a second comment shows on top of "my comments", and deleting that row deletes it
        edit.setText("再说一句");
        article.findViewById(R.id.comment_btn).performClick();
        // The list must hold exactly two rows, with the newer one at position 0, which the delete
        // below relies on.
        TestSupport.until("newest on top", () -> mine.getAdapter().getCount() == 2
                && "再说一句".equals(((TextView) mine.getAdapter().getView(0, null, mine).findViewById(R.id.user_comment)).getText().toString()));
        mine.getAdapter().getView(0, null, mine).findViewById(R.id.user_delete).performClick();
        // Delete asks for confirmation in a pop-up; clicking its confirm button is what sends the
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.diy_music_editor_exit_qd).performClick();
        TestSupport.until("newest deleted", () -> {
            // Collects this user's n4 comments in server order, each followed by '|', so the
            // result equals "写得好|" only when just the older comment is left.
            StringBuilder mineOnServer = new StringBuilder();
            for (com.google.gson.JsonElement e : state().getAsJsonArray("comments")) {
                JsonObject c = e.getAsJsonObject();
                if (c.get("composeId").getAsString().equals("n4") && c.get("fromUserId").getAsString().equals(me.getId())) {
                    mineOnServer.append(c.get("content").getAsString()).append('|');
                }
            }
            return mineOnServer.toString().equals("写得好|");
        });
    }

    // ---- the first comment on an article without comments is listed, and its delete button opens the pop-up ----
    @Test
    public void firstCommentOnArticleIsListedAndDeletable() throws Exception {
        final MusicArticleDetaiActivity article = Robolectric.buildActivity(MusicArticleDetaiActivity.class,
                new Intent().putExtra("newsId", "n5")).setup().get();
        // n5 starts with no comments, so the empty text must show before the first post.
        TestSupport.until("no comments yet", () -> article.findViewById(R.id.no_comment_text).getVisibility() == View.VISIBLE);
        ((EditText) article.findViewById(R.id.comment_edt)).setText("沙发");
        article.findViewById(R.id.comment_btn).performClick();
        final ListView all = (ListView) article.findViewById(R.id.detail_all_comment_list);
        TestSupport.until("comment listed", () -> all.getAdapter() != null && all.getAdapter().getCount() == 1
                && article.findViewById(R.id.no_comment_text).getVisibility() == View.GONE);
        all.getAdapter().getView(0, null, all).findViewById(R.id.user_delete).performClick();
        idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The pop-up is only opened and checked here; its confirm button is not clicked.
        assertTrue(popup.isShowing());
        assertEquals("确定删除", ((TextView) popup.getContentView().findViewById(R.id.diy_music_editor_exit_qd)).getText().toString());
    }

    // ---- share a ring ----
    @Test
    public void shareRingFromRow() throws Exception {
        MyMusicView row = ringRow("n1");
        // Read first because the counter persists on the server across tests; a missing key counts
        // as 0.
        final int before = counter("share|2|r1");
        row.shareLinear.performClick();
        // Exactly one share must be counted per click.
        TestSupport.until("share counted", () -> counter("share|2|r1") == before + 1);
        assertEquals("成功了", ShadowToast.getTextOfLatestToast());
    }

    // ---- see who liked an article ----
    @Test
    public void likersOfArticleAreListed() throws Exception {
        final MusicArticleDetaiActivity article = Robolectric.buildActivity(MusicArticleDetaiActivity.class,
                new Intent().putExtra("newsId", "n3")).setup().get();
        TestSupport.until("article", () -> ringRowOf(article) != null);
        article.findViewById(R.id.article_like_linear_top).performClick();
        // Article likes use type 1 with the article id.
        TestSupport.until("article liked", () -> likes().contains(me.getId() + "|1|n3"));
        LikeListActivity likers = Robolectric.buildActivity(LikeListActivity.class,
                new Intent().putExtra("likeId", "n3")).setup().get();
        final ListView list = (ListView) likers.findViewById(R.id.like_list);
        // Expects exactly one liker, the user who liked n3 above.
        TestSupport.until("likers", () -> list.getAdapter().getCount() == 1);
        assertNotNull(list.getAdapter().getView(0, null, list).findViewById(R.id.like_list_icon));
    }

    // ---- download a ring ----
    @Test
    public void downloadRingFromRow() throws Exception {
        MyMusicView row = ringRow("n1");
        final File file = new File(Constants.ringCachePath, "晴天.mp3");
        // Removing the cached file first means the later length check proves this click fetched it
        // again.
        file.delete();
        final int before = counter("download|r1");
        row.downloadLinear.performClick();
        idle();
        final Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof DownloadDialog);
        // Done means three things at once: the file has bytes, the progress dialog has closed, and
        // the server counted one download.
        TestSupport.until("downloaded", () -> file.length() > 0 && !dialog.isShowing() && counter("download|r1") == before + 1);
    }

    // ---- set a ring as the incoming-call tone ----
    @Test
    public void setRingAsRingtoneFromRow() throws Exception {
        MyMusicView row = ringRow("n1");
        final File file = new File(Constants.ringCachePath, "晴天.mp3");
        file.delete();
        // The counter key is used as the server names it.
        final int before = counter("set|r1|7");
        row.settingLinear.performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof SettingRingDialog);
        // This dialog button starts setting the ring as the incoming-call tone.
        dialog.findViewById(R.id.my_diy_list_sls_wdld_btn).performClick();
        final Context context = RuntimeEnvironment.getApplication();
        // Waits until the system default ringtone holds a URI at all, which happens only after the
        // file is cached and registered.
        TestSupport.until("ringtone set", () -> RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE) != null);
        Uri uri = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE);
        // The ringtone URI ends in a FakeMedia id, so this query takes the id branch and returns
        // that row's path.
        Cursor c = context.getContentResolver().query(uri, new String[]{"_data"}, null, null, null);
        assertTrue(c.moveToFirst());
        // The tone must point at the cached mp3 itself, not at some other media row.
        assertEquals(file.getAbsolutePath(), c.getString(0));
        assertTrue(file.length() > 0);
        TestSupport.until("set counted", () -> counter("set|r1|7") == before + 1);
    }

    // ---- without the write-settings permission the tips dialog asks for it ----
    @Test
    public void withoutWriteSettingsTipsDialogOpensSystemPage() throws Exception {
        MyMusicView row = ringRow("n1");
        Context context = RuntimeEnvironment.getApplication();
        AppOpsManager ops = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        // Makes the write-settings check fail for this app, so the row must show the tips dialog
        // instead of setting the tone.
        shadowOf(ops).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), context.getPackageName(), AppOpsManager.MODE_ERRORED);
        row.settingLinear.performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof SettingTipsDialog);
        dialog.findViewById(R.id.setting_dialog_sure).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, next.getAction());
        // The settings page is opened for this package alone, through a package: URI.
        assertEquals("package:" + context.getPackageName(), next.getData().toString());
        assertFalse(dialog.isShowing());
    }

    // ---- helpers ----

    /** Opens the article screen and returns its first ring row once loaded. */
    private MyMusicView ringRow(String newsId) throws Exception {
        final MusicArticleDetaiActivity article = Robolectric.buildActivity(MusicArticleDetaiActivity.class,
                new Intent().putExtra("newsId", newsId)).setup().get();
        // The row is filled in only after the article loads, so it is looked up again once it
        // exists.
        TestSupport.until("ring row", () -> ringRowOf(article) != null);
        return ringRowOf(article);
    }

    private static MyMusicView ringRowOf(Activity activity) {
        // Only the detail_info_linear subtree is searched.
        return find((ViewGroup) activity.findViewById(R.id.detail_info_linear));
    }

    /**
     * Depth-first over the children in order; returns the first visible MyMusicView, or null when
     * none is found.
     */
    private static MyMusicView find(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View v = group.getChildAt(i);
            if (v instanceof MyMusicView && v.getVisibility() == View.VISIBLE) return (MyMusicView) v;
            if (v instanceof ViewGroup) {
                MyMusicView m = find((ViewGroup) v);
                if (m != null) return m;
            }
        }
        return null;
    }

    /** Taps the comment button of the ring row and returns the comment screen it starts. */
    private CommentActivity openComments() throws Exception {
        // Always starts from the ring row of article n1.
        MyMusicView row = ringRow("n1");
        row.commentLinear.performClick();
        idle();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Confirms the row's comment click started the comment screen before building it.
        assertEquals(CommentActivity.class.getName(), started.getComponent().getClassName());
        // Building with the started intent carries the ring extras over.
        return Robolectric.buildActivity(CommentActivity.class, started).setup().get();
    }

    private void post(final CommentActivity comments, final String text) throws Exception {
        ((EditText) comments.findViewById(R.id.comment_edt)).setText(text);
        comments.findViewById(R.id.comment_btn).performClick();
        final ListView list = (ListView) comments.findViewById(R.id.song_comment_list);
        // Done once the top row shows the posted text, which assumes newest comments are listed
        // first.
        TestSupport.until("comment listed", () -> list.getAdapter().getCount() > 0
                && text.equals(((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.user_comment)).getText().toString()));
    }

    private static void idle() {
        // Runs every task queued on the main looper, so click handlers and dialogs settle before
        // assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static JsonObject state() throws Exception {
        // Posts an empty form and parses the whole body as one JSON object.
        return JsonParser.parseString(call("/debug/state", "")).getAsJsonObject();
    }

    private static List<String> likes() throws Exception {
        List<String> l = new ArrayList<>();
        // Each like is a plain string key, as built in the tests above.
        for (com.google.gson.JsonElement e : state().getAsJsonArray("likes")) l.add(e.getAsString());
        return l;
    }

    private static int counter(String key) throws Exception {
        JsonObject counters = state().getAsJsonObject("counters");
        // A key never incremented reads as 0, so before-and-after checks work on the first event.
        return counters.has(key) ? counters.get(key).getAsInt() : 0;
    }

    private static int commentsOn(String composeId) throws Exception {
        int n = 0;
        for (com.google.gson.JsonElement e : state().getAsJsonArray("comments")) {
            // Counts comments on any target, whatever their composeType.
            if (e.getAsJsonObject().get("composeId").getAsString().equals(composeId)) n++;
        }
        return n;
    }

    /**
     * Sends the form exactly as given, with no encoding step, so callers must pass values that are
     * already form-safe.
     */
    private static String call(String path, String form) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(host + path).openConnection();
        conn.setDoOutput(true);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = conn.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = conn.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
            // The \A delimiter makes the whole response a single token; an empty body returns "".
            return s.useDelimiter("\\A").hasNext() ? s.next() : "";
        }
    }
}
