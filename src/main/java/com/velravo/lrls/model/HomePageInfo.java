package com.velravo.lrls.model;

import java.util.List;

public class HomePageInfo {
    private int contentType;
    private String content;
    private List<String> tags;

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
}
