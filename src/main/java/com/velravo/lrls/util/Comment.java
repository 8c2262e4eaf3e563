package com.velravo.lrls.util;

/**
 * Key and secret of the app at its backend: appkey goes with every request, secret keys the
 * request sign (Md5Util.sign).
 */
public class Comment {
    public static String appkey = "YOUR_APP_KEY";
    public static String secret = "YOUR_APP_SECRET";
}
