/*
 * An article's detail as parsed from a response: title, top picture, author, creation time, type,
 * counters and a list of extra entries. Only the like flag and like count have setters, so they
 * are the fields code can update in place; everything else keeps its parsed value.
 */
package com.velravo.lrls.model;

import java.util.List;

public class MusicArticleDetailInfo {
    private String newsId;
    private String title;
    private String topPic;
    private String author;
    private String authorIcon;
    /**
     * createTime is a String here, so it is shown or parsed as text rather than used directly as a
     * number.
     */
    private String createTime;
    private String type;
    private String typeId;
    private int isLike;
    private int likeNum;
    private int commentNum;
    private int shareNum;
    private int readNum;
    /**
     * Null when the response has no extras field.
     */
    private List<DetailExtraInfo> extras;

    public String getNewsId() {
        return newsId;
    }

    public String getTitle() {
        return title;
    }

    public String getTopPic() {
        return topPic;
    }

    public String getAuthor() {
        return author;
    }

    public String getAuthorIcon() {
        return authorIcon;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getType() {
        return type;
    }

    public String getTypeId() {
        return typeId;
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

    public int getShareNum() {
        return shareNum;
    }

    public int getReadNum() {
        return readNum;
    }

    public List<DetailExtraInfo> getExtras() {
        return extras;
    }
}
