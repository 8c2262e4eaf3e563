/*
 * One comment as parsed from a response: author, text, creation time, the user and text it replies
 * to, and like and top flags. Setters exist only for the icon URL, reply target name, parent text,
 * like flag and like count, so only those can change in place.
 */
package com.velravo.lrls.model;

public class CommentInfo {
    private String id;
    private String fromUserId;
    private String userName;
    private String iconUrl;
    private String content;
    /**
     * createTime is a long here but a String in MusicArticleDetailInfo, so the two cannot be
     * handled the same way.
     */
    private long createTime;
    private String toUserId;
    private String toUserName;
    private String parentContent;
    private int isLike;
    private int likeCount;
    private int isTop;

    public String getId() {
        return id;
    }

    public String getFromUserId() {
        return fromUserId;
    }

    public String getUserName() {
        return userName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getContent() {
        return content;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getToUserId() {
        return toUserId;
    }

    public String getToUserName() {
        return toUserName;
    }

    public void setToUserName(String toUserName) {
        this.toUserName = toUserName;
    }

    public String getParentContent() {
        return parentContent;
    }

    public void setParentContent(String parentContent) {
        this.parentContent = parentContent;
    }

    public int getIsLike() {
        return isLike;
    }

    public void setIsLike(int isLike) {
        this.isLike = isLike;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public int getIsTop() {
        return isTop;
    }
}
