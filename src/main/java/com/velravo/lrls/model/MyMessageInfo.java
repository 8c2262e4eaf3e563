/*
 * Holds one message entry: its type and compose ids, the comments involved, the sender, the text,
 * the time, the likes and an attached ring. state is the only field that can be changed after
 * creation; every other field has only a getter.
 */
package com.velravo.lrls.model;

public class MyMessageInfo {
    private String type;
    private String composeType;
    private String composeId;
    private String commentId;
    /**
     * toCommentId sits beside commentId, so one entry can name two comments.
     */
    private String toCommentId;
    private String fromUserId;
    private String fromUserName;
    private String fromUserIcon;
    private String content;
    private String createTime;
    private int likeNum;
    private int isLike;
    /**
     * Held as text, so any check of its value compares strings.
     */
    private String state;
    private RingInfo ring;

    public String getType() {
        return type;
    }

    public String getComposeType() {
        return composeType;
    }

    public String getComposeId() {
        return composeId;
    }

    public String getCommentId() {
        return commentId;
    }

    public String getToCommentId() {
        return toCommentId;
    }

    public String getFromUserId() {
        return fromUserId;
    }

    public String getFromUserName() {
        return fromUserName;
    }

    public String getFromUserIcon() {
        return fromUserIcon;
    }

    public String getContent() {
        return content;
    }

    public String getCreateTime() {
        return createTime;
    }

    public int getLikeNum() {
        return likeNum;
    }

    public int getIsLike() {
        return isLike;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public RingInfo getRing() {
        return ring;
    }
}
