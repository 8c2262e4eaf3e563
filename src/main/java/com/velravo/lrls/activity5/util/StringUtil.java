/*
 * Formats a millisecond time as "yyyy-MM-dd HH:mm" in the device's default time zone.
 */
package com.velravo.lrls.activity5.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class StringUtil {

    /**
     * 毫秒时间戳转日期文字
     */
    public static String getDateToString(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time));
    }
}
