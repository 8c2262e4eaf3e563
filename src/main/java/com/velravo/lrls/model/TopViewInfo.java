/*
 * Holds one item with a picture url, a type, a content id, an external link and a name, all
 * read-only strings.
 */
package com.velravo.lrls.model;

public class TopViewInfo {
    private String picture;
    private String type;
    private String contentId;
    private String externalLink;
    private String name;

    public String getPicture() {
        return picture;
    }

    public String getType() {
        return type;
    }

    public String getContentId() {
        return contentId;
    }

    public String getExternalLink() {
        return externalLink;
    }

    public String getName() {
        return name;
    }
}
