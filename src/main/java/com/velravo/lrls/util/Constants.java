package com.velravo.lrls.util;

import android.os.Environment;

import java.io.File;

/** Folders of the app on external storage. */
public class Constants {
    /** The app's own folder. */
    public static final String appPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "lrls";
    /** Downloaded rings, videos and update APKs. */
    public static final String ringCachePath = appPath + File.separator + "ring";
}
