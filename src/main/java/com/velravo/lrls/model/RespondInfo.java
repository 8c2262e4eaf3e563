/*
 * Holds one list entry with an id, a type, a title, content, picture and link urls, and a read
 * marker. isRead is the only field with a setter. It is a String, so its values compare as text,
 * not as a boolean.
 */
package com.velravo.lrls.model;

public class RespondInfo {
    private String id;
    private String type;
    private String title;
    private String content;
    private String picUrl;
    private String linkUrl;
    private String isRead;

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public String getIsRead() {
        return isRead;
    }

    public void setIsRead(String isRead) {
        this.isRead = isRead;
    }
}
