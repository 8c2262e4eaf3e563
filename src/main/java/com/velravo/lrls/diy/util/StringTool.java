package com.velravo.lrls.diy.util;

import java.util.Locale;

public class StringTool {
    /** Seconds as "mm:ss", e.g. 75 gives "01:15". */
    public static String formatTime(long seconds) {
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /** The file name without its extension, e.g. "a.b.mp3" gives "a.b". */
    public static String getFileNameNoEx(String filename) {
        if (filename == null) {
            return null;
        }
        int dot = filename.lastIndexOf('.');
        return dot > 0 ? filename.substring(0, dot) : filename;
    }
}
