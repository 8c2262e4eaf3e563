/*
 * Pairs a text code with one MusicArticleDetailInfo payload; the class has no setters or
 * constructor arguments.
 */
package com.velravo.lrls.model;

public class MusicArticleDetailResultInfo {
    private String code;
    private MusicArticleDetailInfo data;

    public String getCode() {
        return code;
    }

    public MusicArticleDetailInfo getData() {
        return data;
    }
}
