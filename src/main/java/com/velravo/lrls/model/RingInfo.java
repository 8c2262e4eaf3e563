/*
 * Describes one ring: its names, an icon, listen and download urls, and like, download and comment
 * counters. It is Serializable, so it can travel in an Intent or Bundle, and the receiver then
 * gets a copy. MyMusicService compares rings by reference, so such a copy counts as a new ring and
 * is loaded again. isLike and likeNum are the only fields with setters.
 */
package com.velravo.lrls.model;

import java.io.Serializable;

public class RingInfo implements Serializable {
    private String id;
    private String ringName;
    private String singerName;
    private String mvIconUrl;
    private String ringingId;
    private String ringingListenUrl;
    private String ringingDownloadUrl;
    /**
     * The play amount is kept as text, not as a number.
     */
    private String ringingPlayAmount;
    /**
     * operateType is a String here, while ShortVideoInfo keeps its operateType as an int.
     */
    private String operateType;
    private int isLike;
    private int likeNum;
    private int canDownload;
    private int commentsNum;

    public String getId() {
        return id;
    }

    public String getRingName() {
        return ringName;
    }

    public String getSingerName() {
        return singerName;
    }

    public String getMvIconUrl() {
        return mvIconUrl;
    }

    public String getRingingId() {
        return ringingId;
    }

    public String getRingingListenUrl() {
        return ringingListenUrl;
    }

    public String getRingingDownloadUrl() {
        return ringingDownloadUrl;
    }

    public String getRingingPlayAmount() {
        return ringingPlayAmount;
    }

    public String getOperateType() {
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

    public int getCanDownload() {
        return canDownload;
    }

    public int getCommentsNum() {
        return commentsNum;
    }
}
