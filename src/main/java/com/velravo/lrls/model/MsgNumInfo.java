/*
 * Three counts (comments, likes and comment likes) kept as strings, so callers must parse them
 * before doing arithmetic.
 */
package com.velravo.lrls.model;

public class MsgNumInfo {
    private String commentCount;
    private String likeCount;
    private String commentLike;

    public String getCommentCount() {
        return commentCount;
    }

    public String getLikeCount() {
        return likeCount;
    }

    public String getCommentLike() {
        return commentLike;
    }
}
