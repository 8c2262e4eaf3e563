package com.app.videodiy.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;

public class IntentUtil {
    /** Authority of the app's FileProvider. */
    private static final String FILE_PROVIDER = "com.sairui.ring.fileprovider";

    /**
     * Opens the camera app to record a clip into U.RECORD_DATA_DIRECTORY + "cache.mp4"; the
     * result comes back to the activity with request code 1.
     */
    public static void gotoVideo(Activity activity) {
        File file = new File(U.RECORD_DATA_DIRECTORY + "cache.mp4");
        file.getParentFile().mkdirs();
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(activity, FILE_PROVIDER, file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        activity.startActivityForResult(intent, 1);
    }
}
