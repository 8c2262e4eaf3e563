/*
 * A text code with a list of MusicArticleInfo; getData returns the list field itself, not a copy.
 */
package com.velravo.lrls.model;

import java.util.List;

public class MusicPubResultInfo {
    private String code;
    private List<MusicArticleInfo> data;

    public String getCode() {
        return code;
    }

    public List<MusicArticleInfo> getData() {
        return data;
    }
}
