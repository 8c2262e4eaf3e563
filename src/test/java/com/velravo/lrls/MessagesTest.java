/*
 * Tests push delivery, the message centre and the feedback screen against the HTTP backend reached
 * through TestSupport, and reads the server-side results back from its /debug/state endpoint. The
 * push test calls PushAgent's deliver and click entry points directly, then inspects Robolectric's
 * notification and broadcast records. Started screens are found by scanning the application's
 * started-activity queue for a target class. The nested Gallery provider serves one PNG, so the
 * feedback screen's image picker can be answered without any picker app.
 */
package com.velravo.lrls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.view.View;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;
import com.velravo.lrls.activity.FeedBackActivity;
import com.velravo.lrls.activity.MyMessageActivity;
import com.velravo.lrls.activity5.AlbumDetailActivity;
import com.velravo.lrls.activity5.MusicArticleDetaiActivity;
import com.velravo.lrls.activity5.MyWebView;
import com.velravo.lrls.activity5.view.DynamicMsgFragment;
import com.velravo.lrls.model.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

/** Push, the message centre and feedback, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    /**
     * Fetches and parses the server state on every call, so waits that poll it see each change.
     */
    private static JsonObject state() throws Exception {
        return JsonParser.parseString(TestSupport.post("/debug/state", "")).getAsJsonObject();
    }

    private static Intent nextStarted(Activity from, Class<?> cls) {
        // Drains the application's started-activity queue until an intent for cls appears. Intents
        // for other classes are consumed and lost, and null is returned once the queue runs dry.
        for (Intent i; (i = shadowOf(from.getApplication()).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
                return i;
            }
        }
        return null;
    }

    @Test
    public void pushedMessageShowsAsNotificationAndOpensItsAlbum() {
        Application app = RuntimeEnvironment.getApplication();
        UMessage msg = new UMessage();
        msg.title = "新专辑上线";
        msg.text = "快来听听";
        // The custom payload, taskType 1 with contentId a1 and id p1, becomes the albumId and
        // push_id extras when the message is clicked.
        msg.custom = "{\"taskType\":\"1\",\"contentId\":\"a1\",\"id\":\"p1\"}";
        // deliver runs the app's message handling as though the push had just arrived.
        PushAgent.getInstance(app).deliver(app, msg);
        // Idling lets posted work build the notification and send the message-tip broadcast.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf((NotificationManager) app.getSystemService(NotificationManager.class)).size());
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> "com.sairui.ring.MSG_TIP_ACTION".equals(i.getAction())));

        PushAgent.getInstance(app).click(app, msg);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent album = null;
        // Keeps the last AlbumDetailActivity intent in the queue and skips other starts. The loop
        // ends when the queue is empty.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (i.getComponent().getClassName().equals(AlbumDetailActivity.class.getName())) {
                album = i;
            }
        }
        assertEquals("a1", album.getStringExtra("albumId"));
        assertEquals("p1", album.getStringExtra("push_id"));

        // below Android 8 a message is shown once too
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        int shown = shadowOf(notifications).size();
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is forced to 25, below the notification-channel level 26, for one delivery. It
        // is restored in finally so later code and tests read the real value.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 25);
        try {
            PushAgent.getInstance(app).deliver(app, msg);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        // That delivery adds exactly one notification to those already shown.
        assertEquals(shown + 1, shadowOf(notifications).size());
    }

    @Test
    public void messageCentreListsOpensMarksReadAndDeletes() throws Exception {
        UserInfo me = TestSupport.visitorLogin();
        // another user replies to my comment on an article: a dynamic message for me
        String comment = JsonParser.parseString(TestSupport.post("/comment/toComment",
                "fromUserId=" + me.getId() + "&composeId=n1&composeType=1&content=hello"))
                .getAsJsonObject().getAsJsonObject("data").get("id").getAsString();
        // A login under a second account supplies the replying user.
        String other = JsonParser.parseString(TestSupport.post("/user/login", "loginType=4&account=other-device"))
                .getAsJsonObject().getAsJsonObject("data").get("id").getAsString();
        // Passing the first comment's id as id makes this post a reply to the visitor's comment on
        // article n1, which becomes a dynamic message.
        TestSupport.post("/comment/toComment", "fromUserId=" + other + "&composeId=n1&composeType=1&content=hi&id=" + comment);

        MyMessageActivity centre = Robolectric.buildActivity(MyMessageActivity.class).setup().get();
        ListView notices = (ListView) centre.findViewById(R.id.fresh_layout).findViewById(R.id.list);
        TestSupport.until("system messages", () -> notices.getAdapter().getCount() > 0);
        // The adapter is kept so the same instance can be checked after the delete.
        ListAdapter systemAdapter = notices.getAdapter();
        int count = systemAdapter.getCount();
        // getView with a null convertView builds a fresh row bound to item 0, without waiting for
        // the list to lay out.
        View row = systemAdapter.getView(0, null, notices);
        row.findViewById(R.id.notification_msg_rl).performClick();
        // Opening a system notice starts MyWebView with the notice's push_id, which is the id the
        // delete below is checked against.
        Intent web = nextStarted(centre, MyWebView.class);
        assertTrue(web.hasExtra("push_id"));

        String id = web.getStringExtra("push_id");
        // A fresh row is used again. kf_dl removes item 0 from the adapter at once, and the server
        // records the delete later as userId|noticeId.
        systemAdapter.getView(0, null, notices).findViewById(R.id.notification_kf_dl).performClick();
        assertEquals(count - 1, systemAdapter.getCount());
        TestSupport.until("delete reaches the server",
                () -> state().getAsJsonArray("noticesDeleted").toString().contains(me.getId() + "|" + id));

        centre.findViewById(R.id.my_message_dynamic).performClick();
        // Lets the dynamic tab's fragment attach and begin loading.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View dot = centre.findViewById(R.id.my_message_dynamic_dot);
        TestSupport.until("dynamic messages", () -> dot.getVisibility() == View.VISIBLE);
        // Reads the list from the fragment returned by DynamicMsgFragment.getFragment(). Item 0 is
        // the reply posted above.
        ListView dynamic = (ListView) DynamicMsgFragment.getFragment().getView().findViewById(R.id.list);
        dynamic.getAdapter().getView(0, null, dynamic).findViewById(R.id.ll_article).performClick();
        assertEquals("n1", nextStarted(centre, MusicArticleDetaiActivity.class).getStringExtra("newsId"));
        // Read-all hides the dot at once. On the server, noticesRead grows to at least count - 1,
        // the system notices left after the delete.
        centre.findViewById(R.id.my_message_read_all).performClick();
        assertEquals(View.GONE, dot.getVisibility());
        TestSupport.until("read-all reaches the server",
                () -> state().getAsJsonArray("noticesRead").size() >= count - 1);
    }

    @Test
    public void feedbackWithAnImageReachesTheServerAndEmptyFeedbackIsNotSent() throws Exception {
        TestSupport.visitorLogin();
        // An 8x8 PNG in the cache directory is the picture both provider authorities serve.
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The field is static, so every Gallery instance created below serves this file.
        Gallery.file = png;
        // Registers Gallery under test.gallery, where a query returns the file's path in the DATA
        // column.
        Robolectric.buildContentProvider(Gallery.class).create("test.gallery");

        FeedBackActivity feedBack = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        ListView faq = (ListView) feedBack.findViewById(R.id.mylist);
        TestSupport.until("FAQ list", () -> faq.getAdapter().getCount() > 0);
        // The feedback count before sending, so the new entry can be found at this index.
        int before = state().getAsJsonArray("feedback").size();

        // With no text entered, sending must add nothing on the server.
        feedBack.findViewById(R.id.feed_back_sure).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(before, state().getAsJsonArray("feedback").size());

        // add_linear starts a picker. receiveResult answers that intent as though the picker had
        // returned this content URI.
        feedBack.findViewById(R.id.add_linear).performClick();
        shadowOf(feedBack).receiveResult(shadowOf(feedBack).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://test.gallery/1")));
        assertEquals(View.VISIBLE, feedBack.findViewById(R.id.frame_one).getVisibility());
        // a file browser gives no file path: its picture is sent too
        Robolectric.buildContentProvider(Gallery.class).create("test.files");
        feedBack.findViewById(R.id.add_linear).performClick();
        shadowOf(feedBack).receiveResult(shadowOf(feedBack).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://test.files/2")));
        assertEquals(View.VISIBLE, feedBack.findViewById(R.id.frame_two).getVisibility());
        ((EditText) feedBack.findViewById(R.id.feed_back_edit)).setText("铃声很好听");
        feedBack.findViewById(R.id.feed_back_sure).performClick();
        TestSupport.until("customer-service page", () -> nextStarted(feedBack, MyWebView.class) != null);
        // The entry at index before is the one this send added. It carries both pictures and the
        // text.
        JsonObject sent = state().getAsJsonArray("feedback").get(before).getAsJsonObject();
        assertEquals(2, sent.getAsJsonArray("images").size());
        assertFalse(sent.get("content").getAsString().isEmpty());
    }

    /** A picker's content provider: one picture, with its file path in the DATA column (none from "test.files"). */
    public static class Gallery extends ContentProvider {
        /**
         * Set by the test before the provider is created, and read by both query and openFile.
         */
        static File file;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            if ("test.files".equals(uri.getAuthority())) {
                return new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME});
            }
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{file.getAbsolutePath()});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        /**
         * The provider only serves reads: insert, delete and update change nothing.
         */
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
}
