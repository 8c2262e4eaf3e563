package com.app.videodiy.util;

import com.velravo.lrls.util.Constants;
import com.velravo.lrls.util.UserDir;

import java.io.File;

/**
 * Folders of the video DIY screens. Each ends with a separator, so a file name can be appended.
 */
public class U {
    /** Saved DIY works, the folder the DIY list shows. */
    public static final String DIY_DATA_DIRECTORY = UserDir.DIY_DATA_DIRECTORY;
    /** Clips recorded with the camera app. */
    public static final String RECORD_DATA_DIRECTORY = Constants.appPath + File.separator + "videodiy" + File.separator + "record" + File.separator;
    /** Intermediate files of trimming, music and filters. */
    public static final String MY_DIY_VIDEO_VIDEO = Constants.appPath + File.separator + "videodiy" + File.separator + "video" + File.separator;

    /** Creates the folders that are missing. */
    public static void createDirectory() {
        new File(DIY_DATA_DIRECTORY).mkdirs();
        new File(RECORD_DATA_DIRECTORY).mkdirs();
        new File(MY_DIY_VIDEO_VIDEO).mkdirs();
    }
}
