/*
 * One billboard entry naming an album by id, with its name and preview, set only through parsing.
 */
package com.velravo.lrls.model;

public class BillboardInfo {
    private String albumId;
    private String name;
    private String preview;

    public String getAlbumId() {
        return albumId;
    }

    public String getName() {
        return name;
    }

    public String getPreview() {
        return preview;
    }
}
