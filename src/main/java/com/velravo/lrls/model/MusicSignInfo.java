/*
 * Holds one entry with a time, a content id, a name, two picture urls and its own list of
 * RingInfo. All fields are read-only, but getRingList returns the list field itself, so changes
 * made to that list show in this object.
 */
package com.velravo.lrls.model;

import java.util.List;

public class MusicSignInfo {
    private String pTime;
    private String contentId;
    private String name;
    private String picture;
    private String outerPicture;
    private List<RingInfo> ringList;

    public String getpTime() {
        return pTime;
    }

    public String getContentId() {
        return contentId;
    }

    public String getName() {
        return name;
    }

    public String getPicture() {
        return picture;
    }

    public String getOuterPicture() {
        return outerPicture;
    }

    public List<RingInfo> getRingList() {
        return ringList;
    }
}
