/*
 * Holds one short video: its name, video and icon urls, the author, a linked ring name, a
 * description and counters. It is Serializable, so it can be passed in an Intent or Bundle as a
 * copy, and changes to that copy do not reach the original. downloadUrl, isLike, likeNum and
 * commentNum are the only fields with setters.
 */
package com.velravo.lrls.model;

import java.io.Serializable;

public class ShortVideoInfo implements Serializable {
    private String videoId;
    private String name;
    private String videoUrl;
    private String showIcon;
    private String author;
    private String authorIcon;
    private String ringName;
    private String videoDesc;
    private String vrbtId;
    private String downloadUrl;
    /**
     * playTime is text, while the counters below are ints.
     */
    private String playTime;
    private int videoType;
    private int operateType;
    private int isLike;
    private int likeNum;
    private int commentNum;
    private int shareNum;
    private int downloadNum;

    public String getVideoId() {
        return videoId;
    }

    public String getName() {
        return name;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getShowIcon() {
        return showIcon;
    }

    public String getAuthor() {
        return author;
    }

    public String getAuthorIcon() {
        return authorIcon;
    }

    public String getRingName() {
        return ringName;
    }

    public String getVideoDesc() {
        return videoDesc;
    }

    public String getVrbtId() {
        return vrbtId;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    /**
     * downloadUrl is the one string field that can be replaced after creation.
     */
    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getPlayTime() {
        return playTime;
    }

    public int getVideoType() {
        return videoType;
    }

    public int getOperateType() {
        return operateType;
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

    public int getDownloadNum() {
        return downloadNum;
    }
}
