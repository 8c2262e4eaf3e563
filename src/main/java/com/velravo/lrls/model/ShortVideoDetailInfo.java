/*
 * A text code with one ShortVideoInfo as data, read-only.
 */
package com.velravo.lrls.model;

public class ShortVideoDetailInfo {
    private String code;
    private ShortVideoInfo data;

    public String getCode() {
        return code;
    }

    public ShortVideoInfo getData() {
        return data;
    }
}
