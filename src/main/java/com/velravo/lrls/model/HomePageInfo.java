/*
 * One home page item: a content type number, text, tags, id, title, picture, like count and an
 * optional ring. The content type and tags have setters, so code can change them after parsing.
 */
package com.velravo.lrls.model;

import java.util.List;

public class HomePageInfo {
    private int contentType;
    private String content;
    private List<String> tags;
    private String contentId;
    private String title;
    private String picture;
    private int likeNum;
    /**
     * Null when the item's JSON has no ring field.
     */
    private RingInfo ring;

    public int getContentType() {
        return contentType;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public String getContent() {
        return content;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public List<String> getTags() {
        return tags;
    }

    public String getContentId() {
        return contentId;
    }

    public String getTitle() {
        return title;
    }

    public String getPicture() {
        return picture;
    }

    public int getLikeNum() {
        return likeNum;
    }

    public RingInfo getRing() {
        return ring;
    }
}
