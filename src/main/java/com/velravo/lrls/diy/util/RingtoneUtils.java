package com.velravo.lrls.diy.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.File;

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
     * Sets column true on the media store row of path, inserting the row when there is none, and
     * returns the row's uri; null when the file does not exist.
     */
    private static Uri flag(String path, Context context, String column) {
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }
        Uri contentUri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
        ContentValues values = new ContentValues();
        values.put(column, true);
        values.put(MediaStore.Audio.Media.IS_MUSIC, false);
        Cursor cursor = context.getContentResolver().query(contentUri, new String[]{MediaStore.MediaColumns._ID},
                MediaStore.MediaColumns.DATA + "=?", new String[]{file.getAbsolutePath()}, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    long id = cursor.getLong(0);
                    Uri uri = Uri.withAppendedPath(contentUri, String.valueOf(id));
                    context.getContentResolver().update(uri, values, null, null);
                    return uri;
                }
            } finally {
                cursor.close();
            }
        }
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.TITLE, StringTool.getFileNameNoEx(file.getName()));
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
        return context.getContentResolver().insert(contentUri, values);
    }
}
