/*
 * Response envelope with a string status code and one comment.
 */
package com.velravo.lrls.model;

public class CurrentCommentInfo {
    private String code;
    private CommentInfo data;

    public String getCode() {
        return code;
    }

    public CommentInfo getData() {
        return data;
    }
}
