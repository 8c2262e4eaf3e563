/*
 * Response envelope with a string status code and a list of comments.
 */
package com.velravo.lrls.model;

import java.util.List;

public class CommentResultInfo {
    private String code;
    private List<CommentInfo> data;

    public String getCode() {
        return code;
    }

    public List<CommentInfo> getData() {
        return data;
    }
}
