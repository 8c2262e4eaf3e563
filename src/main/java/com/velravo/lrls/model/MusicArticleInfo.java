/*
 * Holds one article entry: its text, preview, counters and an attached RingInfo. Like state, like
 * count and comment count have both getters and setters. readNum, commentOne and commentTwo have
 * setters only, so this class never reads them back. Every other field is read-only.
 */
package com.velravo.lrls.model;

public class MusicArticleInfo {
    private String newsId;
    private String title;
    private String type;
    private String typeId;
    private String preview;
    private String newsDesc;
    private int isLike;
    private int likeNum;
    private int commentNum;
    private int shareNum;
    private int readNum;
    private String commentOne;
    private String commentTwo;
    /**
     * The ring is a separate object with its own counters, so changing likeNum here leaves
     * ring.getLikeNum unchanged.
     */
    private RingInfo ring;

    public String getNewsId() {
        return newsId;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getTypeId() {
        return typeId;
    }

    public String getPreview() {
        return preview;
    }

    public String getNewsDesc() {
        return newsDesc;
    }

    public int getIsLike() {
        return isLike;
    }

    public void setIsLike(int isLike) {
        this.isLike = isLike;
    }

    public int getLikeNum() {
        return likeNum;
    }

    public void setLikeNum(int likeNum) {
        this.likeNum = likeNum;
    }

    public int getCommentNum() {
        return commentNum;
    }

    public void setCommentNum(int commentNum) {
        this.commentNum = commentNum;
    }

    public int getShareNum() {
        return shareNum;
    }

    public void setReadNum(int readNum) {
        this.readNum = readNum;
    }

    public void setCommentOne(String commentOne) {
        this.commentOne = commentOne;
    }

    public void setCommentTwo(String commentTwo) {
        this.commentTwo = commentTwo;
    }

    public RingInfo getRing() {
        return ring;
    }
}
