package com.velravo.lrls.model;

public class BillboardInfo {
    private String albumId;

    public String getAlbumId() {
        return albumId;
    }
}
