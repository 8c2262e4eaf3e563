/*
 * Response envelope with a string status code and a list of album entries.
 */
package com.velravo.lrls.model;

import java.util.List;

public class GetAlbumResultInfo {
    private String code;
    private List<AlbumInfo> data;

    public String getCode() {
        return code;
    }

    public List<AlbumInfo> getData() {
        return data;
    }
}
