package com.velravo.lrls.diy.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Puts a DIY file into the media store as a ringtone, notification or alarm sound and makes it the
 * system default. The setMy* methods flag the file's media store row; setMyRingtone2 points the
 * default at that row.
 */
public class RingtoneUtils {

    public static void setMyRingtone(String path, Context context) {
        flag(path, context, MediaStore.Audio.Media.IS_RINGTONE);
    }

    public static void setMyNotification(String path, Context context) {
        flag(path, context, MediaStore.Audio.Media.IS_NOTIFICATION);
    }

    public static void setMyAlarm(String path, Context context) {
        flag(path, context, MediaStore.Audio.Media.IS_ALARM);
    }

    /**
     * Makes the file the default sound of type (RingtoneManager.TYPE_*) and shows msg.
     */
    public static void setMyRingtone2(String path, Context context, int type, String msg) {
        String column = type == RingtoneManager.TYPE_NOTIFICATION ? MediaStore.Audio.Media.IS_NOTIFICATION
                : type == RingtoneManager.TYPE_ALARM ? MediaStore.Audio.Media.IS_ALARM
                : MediaStore.Audio.Media.IS_RINGTONE;
        Uri uri = flag(path, context, column);
        if (uri == null) {
            Toast.makeText(context, "文件不存在！", Toast.LENGTH_SHORT).show();
            return;
        }
        RingtoneManager.setActualDefaultRingtoneUri(context, type, uri);
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /** Title of the current default sound of type, "" when there is none. */
    public static String getRingtoneTitleList(int type, Context context) {
        Uri uri = RingtoneManager.getActualDefaultRingtoneUri(context, type);
        if (uri == null) {
            return "";
        }
        Ringtone ringtone = RingtoneManager.getRingtone(context, uri);
        return ringtone != null ? ringtone.getTitle(context) : "";
    }

    /**
     * Sets column true on the media store row of the file, creating the row when there is none,
     * and returns the row's uri; null when the file does not exist or can't be stored. From
     * Android 10 the media store keeps its own copy (under Ringtones/), written here.
     */
    private static Uri flag(String path, Context context, String column) {
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }
        ContentResolver resolver = context.getContentResolver();
        boolean scoped = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
        Uri contentUri = scoped ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
        String where = scoped ? MediaStore.MediaColumns.DISPLAY_NAME + "=? AND " + MediaStore.MediaColumns.RELATIVE_PATH + "=?"
                : MediaStore.MediaColumns.DATA + "=?";
        String[] args = scoped ? new String[]{file.getName(), RINGTONE_DIR} : new String[]{file.getAbsolutePath()};
        ContentValues values = new ContentValues();
        values.put(column, true);
        values.put(MediaStore.Audio.Media.IS_MUSIC, false);
        Uri uri = null;
        Cursor cursor = resolver.query(contentUri, new String[]{MediaStore.MediaColumns._ID}, where, args, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    uri = ContentUris.withAppendedId(contentUri, cursor.getLong(0));
                    resolver.update(uri, values, null, null);
                }
            } finally {
                cursor.close();
            }
        }
        if (uri == null) {
            values.put(MediaStore.MediaColumns.TITLE, StringTool.getFileNameNoEx(file.getName()));
            values.put(MediaStore.MediaColumns.MIME_TYPE, file.getName().toLowerCase().endsWith(".wav") ? "audio/x-wav" : "audio/mpeg");
            if (scoped) {
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, RINGTONE_DIR);
            } else {
                values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
            }
            uri = resolver.insert(contentUri, values);
        }
        if (uri != null && scoped && !copy(file, uri, resolver)) {
            return null;
        }
        return uri;
    }

    private static final String RINGTONE_DIR = Environment.DIRECTORY_RINGTONES + "/";

    /** Writes the file's bytes as the content of uri. */
    private static boolean copy(File file, Uri uri, ContentResolver resolver) {
        try {
            InputStream in = new FileInputStream(file);
            OutputStream out = null;
            try {
                out = resolver.openOutputStream(uri, "wt");
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) > 0) {
                    out.write(buffer, 0, len);
                }
                return true;
            } finally {
                in.close();
                if (out != null) {
                    out.close();
                }
            }
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            return false;
        }
    }
}
