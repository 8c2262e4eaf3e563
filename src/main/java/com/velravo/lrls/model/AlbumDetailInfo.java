/*
 * Holds an album's detail as parsed from a server response: descriptive text, counters and its
 * ring list. Only the like flag and like count have setters, so they are the fields code can
 * change in place; all other fields keep their parsed values.
 */
package com.velravo.lrls.model;

import java.util.List;

public class AlbumDetailInfo {
    private String albumId;
    private String name;
    private String author;
    private String authorIcon;
    private String desc;
    private String preview;
    private int isLike;
    private int likeNum;
    private int commentsNum;
    private int readNum;
    private int shareNum;
    /**
     * Null when the response has no ring field, since parsing leaves missing fields unset.
     */
    private List<RingInfo> ring;

    public String getAlbumId() {
        return albumId;
    }

    public String getName() {
        return name;
    }

    public String getAuthor() {
        return author;
    }

    public String getAuthorIcon() {
        return authorIcon;
    }

    public String getDesc() {
        return desc;
    }

    public String getPreview() {
        return preview;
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

    public int getCommentsNum() {
        return commentsNum;
    }

    public int getReadNum() {
        return readNum;
    }

    public int getShareNum() {
        return shareNum;
    }

    public List<RingInfo> getRing() {
        return ring;
    }
}
