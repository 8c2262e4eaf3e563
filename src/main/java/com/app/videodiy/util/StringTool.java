/*
 * Formats a count of seconds as a minutes:seconds string.
 */
package com.app.videodiy.util;

import java.util.Locale;

public class StringTool {

    /** Seconds as "mm:ss", e.g. 75 gives "01:15". */
    public static String formatTime(long second) {
        // Minutes are not wrapped into hours: 3700 gives "61:40".
        return String.format(Locale.US, "%02d:%02d", second / 60, second % 60);
    }
}
