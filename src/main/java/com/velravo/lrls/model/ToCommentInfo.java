/*
 * An int code with one CommentInfo as data, read-only here.
 */
package com.velravo.lrls.model;

public class ToCommentInfo {
    private int code;
    private CommentInfo data;

    public int getCode() {
        return code;
    }

    public CommentInfo getData() {
        return data;
    }
}
