/*
 * Response envelope with a string status code and a single album detail object.
 */
package com.velravo.lrls.model;

public class AlbumDetailResultInfo {
    private String code;
    private AlbumDetailInfo data;

    public String getCode() {
        return code;
    }

    public AlbumDetailInfo getData() {
        return data;
    }
}
