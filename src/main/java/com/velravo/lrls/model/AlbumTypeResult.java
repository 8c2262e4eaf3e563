/*
 * Response holding a list of album types; unlike most envelopes here, its code is an int, not a
 * string.
 */
package com.velravo.lrls.model;

import java.util.List;

public class AlbumTypeResult {
    private int code;
    private List<AlbumTypeInfo> data;

    public int getCode() {
        return code;
    }

    public List<AlbumTypeInfo> getData() {
        return data;
    }
}
