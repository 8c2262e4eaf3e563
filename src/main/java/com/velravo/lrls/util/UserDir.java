package com.velravo.lrls.util;

import java.io.File;

/** Folders for the user's own works, under the app folder. */
public class UserDir {
    /** Saved DIY videos; ends with a separator, so a file name can be appended directly. */
    public static final String DIY_DATA_DIRECTORY = Constants.appPath + File.separator + "diy" + File.separator;
    /** Cached videos: the folder DownloadDialog saves downloaded videos to. */
    public static final String videoCachePath = Constants.ringCachePath;

    /** Creates the app folders that are missing. */
    public static void createBaseDir() {
        FileUtil.createFile(Constants.appPath);
        FileUtil.createFile(DIY_DATA_DIRECTORY);
        FileUtil.createFile(videoCachePath);
    }
}
