/*
 * Signs backend request parameters with MD5 over sorted key=value pairs plus a secret, and makes
 * dashless random UUIDs.
 */
package com.velravo.lrls.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Md5Util {

    /**
     * Sign of a request: MD5 (lower-case hex) of the parameters as key=value pairs sorted by key,
     * joined with '&', followed by the secret.
     */
    public static String sign(Map<String, String> params, String secret) {
        List<String> keys = new ArrayList<>(params.keySet());
        Collections.sort(keys);
        StringBuilder sb = new StringBuilder();
        for (String key : keys) {
            String value = params.get(key);
            // A null value drops its key entirely, so it adds neither a pair nor an '&'.
            if (value == null) {
                continue;
            }
            // The '&' goes only between pairs, e.g. {b=2, a=1} gives a=1&b=2.
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(key).append('=').append(value);
        }
        // Appended with no separator, directly after the last value.
        sb.append(secret);
        return md5(sb.toString());
    }

    /** A random identifier: a UUID without dashes. */
    public static String randomUUID() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Masking maps each signed byte into 0..255, so -1 gives ff.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
