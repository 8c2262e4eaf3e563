package com.velravo.lrls.util;

public class ValueUtil {

    /** True for null or a text of blanks only. */
    public static boolean StringEmpty(String value) {
        return value == null || value.trim().length() == 0;
    }
}
