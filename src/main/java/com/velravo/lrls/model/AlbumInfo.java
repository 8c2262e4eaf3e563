/*
 * One album entry in a list: id, name, preview and read count, all filled by JSON parsing, with no
 * setters.
 */
package com.velravo.lrls.model;

public class AlbumInfo {
    private String albumId;
    private String name;
    private String preview;
    private int readNum;

    public String getAlbumId() {
        return albumId;
    }

    public String getName() {
        return name;
    }

    public String getPreview() {
        return preview;
    }

    public int getReadNum() {
        return readNum;
    }
}
