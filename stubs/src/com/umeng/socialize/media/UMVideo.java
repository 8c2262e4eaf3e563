// Stand-in for the Umeng share SDK's video media: a video link with title, thumbnail and description.
package com.umeng.socialize.media;

public class UMVideo {
    private final String url;
    private String title;
    private UMImage thumb;
    private String description;

    public UMVideo(String url) {
        this.url = url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setThumb(UMImage thumb) {
        this.thumb = thumb;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
