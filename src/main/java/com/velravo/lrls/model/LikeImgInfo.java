/*
 * Holds one icon URL, filled only by parsing.
 */
package com.velravo.lrls.model;

public class LikeImgInfo {
    private String iconUrl;

    public String getIconUrl() {
        return iconUrl;
    }
}
