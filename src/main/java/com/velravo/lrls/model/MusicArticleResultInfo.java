/*
 * A text code with one MusicArticleInfo as data, both readable only through getters.
 */
package com.velravo.lrls.model;

public class MusicArticleResultInfo {
    private String code;
    private MusicArticleInfo data;

    public String getCode() {
        return code;
    }

    public MusicArticleInfo getData() {
        return data;
    }
}
