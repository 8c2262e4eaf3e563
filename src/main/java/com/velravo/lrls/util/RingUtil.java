/*
 * Sets and reads system default sounds for audio files through MediaStore and RingtoneManager.
 * Each public method first checks the write-settings permission and, without it, shows a
 * SettingTipsDialog shared through AppManager instead of acting. setVoice looks for an existing
 * MediaStore row for the path, updates its flags and points the default at that row. When no row
 * is found it hands over to setRing, which inserts a new row and sets the default to the inserted
 * URI. getRings reads back the title of the current default for a mode.
 */
package com.velravo.lrls.util;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.Toast;

import com.velravo.lrls.R;
import com.velravo.lrls.dialog.SettingTipsDialog;

import java.io.File;

/**
 * Sets and reads the system default ringtone, notification and alarm sounds. Mode values are 0
 * ringtone, 1 notification, 2 alarm and 3 all; the switches below use the constants.
 */
public class RingUtil {
    /**
     * Set by getRings from its argument and used for the RingtoneManager lookups there; setRing
     * and setVoice use their own Context parameter instead.
     */
    private Activity mContext;
    public static final int RINGTONES = 0;
    public static final int ALARMS = 2;
    public static final int NOTIFICATIONS = 1;
    public static final int ALL = 3;
    private String mRingPath;
    /**
     * Holds the dialog last created or reused by any of the three public methods.
     */
    private SettingTipsDialog settingTipsDialog;

    /**
     * Inserts a new MediaStore audio row for the file with flags matching ringMode and makes the
     * returned URI the default for that type. A null path or a missing file only shows a toast. A
     * failed insert (null URI) shows a failure toast and leaves the defaults unchanged.
     */
    public void setRing(Context context, int ringMode, String ringPath) {
        if (!getWriteSetting(context)) {
            // Reuses the stored dialog only when AppManager's Context is the same object as this
            // one, a reference comparison. For any other Context a new dialog is made and stored,
            // replacing the previous pair, so AppManager tracks one dialog at a time.
            if (AppManager.getAppManager().getSettingTipsContext() != null && AppManager.getAppManager().getSettingTipsContext() == context) {
                settingTipsDialog = AppManager.getAppManager().getSettingTipsDialog();
            } else {
                settingTipsDialog = new SettingTipsDialog(context, R.style.MyDiaLog);
                AppManager.getAppManager().setSettingTipsContext(context);
                AppManager.getAppManager().setSettingTipsDialog(settingTipsDialog);
            }
            // Calls show only when the dialog is not already visible, so repeated calls do not
            // show it again.
            if (!settingTipsDialog.isShowing()) {
                settingTipsDialog.show();
            }
        } else {
            if (ringPath == null) {
                Toast.makeText(context, "文件不存在！", Toast.LENGTH_SHORT).show();
                return;
            }
            // DATA receives the absolute path, TITLE the file name including its extension, and
            // MIME_TYPE a wildcard audio type.
            File sdfile = new File(ringPath);
            ContentValues values = new ContentValues();
            if (sdfile.exists()) {
                switch (ringMode) {
                    case RINGTONES:

                        values.put(MediaStore.MediaColumns.DATA, sdfile.getAbsolutePath());
                        values.put(MediaStore.MediaColumns.TITLE, sdfile.getName());
                        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
                        // Here only IS_RINGTONE is true. The other single-type cases move the true
                        // flag to their own type, and every case puts IS_MUSIC false.
                        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
                        values.put(MediaStore.Audio.Media.IS_ALARM, false);
                        values.put(MediaStore.Audio.Media.IS_MUSIC, false);

                        // getContentUriForPath chooses the MediaStore audio table from the path.
                        // insert returns the new row's URI, or null, which is handled next.
                        Uri uri = MediaStore.Audio.Media.getContentUriForPath(sdfile.getAbsolutePath());
                        Uri newUri = context.getContentResolver().insert(uri, values);
                        if (newUri == null) {
                            Toast.makeText(context, "设置失败", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // This call writes a system setting, which is why the write-settings check
                        // at the top must pass first.
                        RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, newUri);
                        Toast.makeText(context, "设置来电铃声成功", Toast.LENGTH_SHORT).show();
                        break;
                    case NOTIFICATIONS:
                        values.put(MediaStore.MediaColumns.DATA, sdfile.getAbsolutePath());
                        values.put(MediaStore.MediaColumns.TITLE, sdfile.getName());
                        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
                        values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
                        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
                        values.put(MediaStore.Audio.Media.IS_ALARM, false);
                        values.put(MediaStore.Audio.Media.IS_MUSIC, false);

                        uri = MediaStore.Audio.Media.getContentUriForPath(sdfile.getAbsolutePath());
                        newUri = context.getContentResolver().insert(uri, values);
                        if (newUri == null) {
                            Toast.makeText(context, "设置失败", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION, newUri);
                        Toast.makeText(context, "设置通知铃声成功", Toast.LENGTH_SHORT).show();
                        break;
                    case ALARMS:
                        values.put(MediaStore.MediaColumns.DATA, sdfile.getAbsolutePath());
                        values.put(MediaStore.MediaColumns.TITLE, sdfile.getName());
                        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
                        values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
                        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
                        values.put(MediaStore.Audio.Media.IS_ALARM, true);
                        values.put(MediaStore.Audio.Media.IS_MUSIC, false);

                        uri = MediaStore.Audio.Media.getContentUriForPath(sdfile.getAbsolutePath());
                        newUri = context.getContentResolver().insert(uri, values);
                        if (newUri == null) {
                            Toast.makeText(context, "设置失败", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM, newUri);
                        Toast.makeText(context, "设置闹钟铃声成功", Toast.LENGTH_SHORT).show();
                        break;
                    // Any mode other than 0, 1 or 2, including ALL (3), flags the row for all
                    // three types and sets all three defaults.
                    default:
                        values.put(MediaStore.MediaColumns.DATA, sdfile.getAbsolutePath());
                        values.put(MediaStore.MediaColumns.TITLE, sdfile.getName());
                        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
                        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
                        values.put(MediaStore.Audio.Media.IS_ALARM, true);
                        values.put(MediaStore.Audio.Media.IS_MUSIC, false);

                        // 插入手机数据库
                        uri = MediaStore.Audio.Media.getContentUriForPath(sdfile.getAbsolutePath());
                        newUri = context.getContentResolver().insert(uri, values);
                        if (newUri == null) {
                            Toast.makeText(context, "设置失败", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // 设置为系统默认铃声

                        RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, newUri);
                        RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION, newUri);
                        RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM, newUri);
                        Toast.makeText(context, "设置所有铃声成功！", Toast.LENGTH_SHORT).show();
                        break;
                }
            } else {
                Toast.makeText(context, "文件不存在！", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Updates an existing MediaStore row for ringPath rather than inserting another one. ringPath
     * goes straight into the query here; the null and file-existence checks happen only if control
     * falls through to setRing.
     */
    public void setVoice(Context context, int ringMode, String ringPath) {
        if (!getWriteSetting(context)) {
            if (AppManager.getAppManager().getSettingTipsContext() != null && AppManager.getAppManager().getSettingTipsContext() == context) {
                settingTipsDialog = AppManager.getAppManager().getSettingTipsDialog();
            } else {
                settingTipsDialog = new SettingTipsDialog(context, R.style.MyDiaLog);
                AppManager.getAppManager().setSettingTipsContext(context);
                AppManager.getAppManager().setSettingTipsDialog(settingTipsDialog);
            }
            if (!settingTipsDialog.isShowing()) {
                settingTipsDialog.show();
            }
        } else {
            ContentValues contentValues = new ContentValues();
            Uri newUri = MediaStore.Audio.Media.getContentUriForPath(ringPath);
            // Selects rows whose DATA column equals ringPath exactly, so the path must match the
            // stored path character for character. A null projection returns all columns.
            Cursor cursor = context.getContentResolver().query(newUri, null,
                    MediaStore.MediaColumns.DATA + "=?",
                    new String[]{ringPath}, null);
            // Column 0 is read as the row id and parsed by Long.valueOf below. The cursor is
            // closed on both branches before any further work.
            if (cursor.moveToFirst() && cursor.getCount() > 0) {
                String _id = cursor.getString(0);
                cursor.close();
                // Modes 0 to 2 put flags and set a default for one type; any other mode does so
                // for all three types.
                switch (ringMode) {
                    case RINGTONES:
                        contentValues.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                        contentValues.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
                        contentValues.put(MediaStore.Audio.Media.IS_ALARM, false);
                        contentValues.put(MediaStore.Audio.Media.IS_MUSIC, false);
                        break;
                    case NOTIFICATIONS:
                        contentValues.put(MediaStore.Audio.Media.IS_RINGTONE, false);
                        contentValues.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
                        contentValues.put(MediaStore.Audio.Media.IS_ALARM, false);
                        contentValues.put(MediaStore.Audio.Media.IS_MUSIC, false);
                        break;
                    case ALARMS:
                        contentValues.put(MediaStore.Audio.Media.IS_RINGTONE, false);
                        contentValues.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
                        contentValues.put(MediaStore.Audio.Media.IS_ALARM, true);
                        contentValues.put(MediaStore.Audio.Media.IS_MUSIC, false);
                        break;
                    default:
                        contentValues.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                        contentValues.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
                        contentValues.put(MediaStore.Audio.Media.IS_ALARM, true);
                        contentValues.put(MediaStore.Audio.Media.IS_MUSIC, false);
                        break;
                }
                // The update uses the same DATA selection as the query, so every row with this
                // path gets the new flags, not only the one whose id was read.
                context.getContentResolver().update(newUri, contentValues, MediaStore.MediaColumns.DATA + "=?", new String[]{ringPath});
                // Appends the id to the table URI; for example, id 42 gives the table URI followed
                // by "/42". The defaults below point at this item URI.
                Uri uri = ContentUris.withAppendedId(newUri, Long.valueOf(_id));
                switch (ringMode) {
                    case RINGTONES:
                        RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, uri);
                        Toast.makeText(context, "设置来电铃声成功", Toast.LENGTH_SHORT).show();
                        break;
                    case NOTIFICATIONS:
                        RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION, uri);
                        Toast.makeText(context, "设置短信铃声成功", Toast.LENGTH_SHORT).show();
                        break;
                    case ALARMS:
                        RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM, uri);
                        Toast.makeText(context, "设置闹钟铃声成功", Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, uri);
                        RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION, uri);
                        RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM, uri);
                        Toast.makeText(context, "设置所有铃声成功！", Toast.LENGTH_SHORT).show();
                        break;
                }
            } else {
                // No matching row, so fall back to inserting one through setRing.
                cursor.close();
                setRing(context, ringMode, ringPath);
            }
        }
    }

    /**
     * Returns the title of the current default sound for ringMode. It returns an empty string when
     * context is null or no Ringtone is obtained. When settings cannot be written it shows the
     * tips dialog and returns a fixed placeholder string.
     */
    public String getRings(Activity context, int ringMode) {
        if (context != null) {
            mContext = context;
            if (!getWriteSetting(context)) {
                if (AppManager.getAppManager().getSettingTipsContext() != null && AppManager.getAppManager().getSettingTipsContext() == context) {
                    settingTipsDialog = AppManager.getAppManager().getSettingTipsDialog();
                } else {
                    settingTipsDialog = new SettingTipsDialog(context, R.style.MyDiaLog);
                    AppManager.getAppManager().setSettingTipsContext(context);
                    AppManager.getAppManager().setSettingTipsDialog(settingTipsDialog);
                }
                if (!settingTipsDialog.isShowing()) {
                    settingTipsDialog.show();
                }
                return "未知";
            }

            // Stays empty if getRingtone returns null, so the caller gets "" rather than null.
            String title = "";
            switch (ringMode) {
                case RINGTONES:
                    Uri uri = RingtoneManager.getActualDefaultRingtoneUri(
                            mContext, RingtoneManager.TYPE_RINGTONE);
                    Ringtone ringtone = RingtoneManager.getRingtone(mContext, uri);
                    if (ringtone != null) {
                        title = ringtone.getTitle(mContext);
                    }
                    break;
                case NOTIFICATIONS:
                    uri = RingtoneManager.getActualDefaultRingtoneUri(
                            mContext, RingtoneManager.TYPE_NOTIFICATION);
                    ringtone = RingtoneManager.getRingtone(mContext, uri);
                    if (ringtone != null) {
                        title = ringtone.getTitle(mContext);
                    }
                    break;
                case ALARMS:
                    uri = RingtoneManager.getActualDefaultRingtoneUri(
                            mContext, RingtoneManager.TYPE_ALARM);
                    ringtone = RingtoneManager.getRingtone(mContext, uri);
                    if (ringtone != null) {
                        title = ringtone.getTitle(mContext);
                    }
                    break;
                // Any other mode, including 3, looks up TYPE_ALL.
                default:
                    uri = RingtoneManager.getActualDefaultRingtoneUri(
                            mContext, RingtoneManager.TYPE_ALL);
                    ringtone = RingtoneManager.getRingtone(mContext, uri);
                    if (ringtone != null) {
                        title = ringtone.getTitle(mContext);
                    }
                    break;
            }
            return title;
        } else {
            return "";
        }
    }

    /**
     * Below API 23 (VERSION_CODES.M) this returns true without asking. From API 23 on it returns
     * Settings.System.canWrite.
     */
    public static boolean getWriteSetting(Context context) {
        boolean canWriteSetting = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            canWriteSetting = Settings.System.canWrite(context);
        }
        return canWriteSetting;
    }
}
