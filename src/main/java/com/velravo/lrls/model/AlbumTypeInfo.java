/*
 * An album type as an id and value pair, read-only once parsed.
 */
package com.velravo.lrls.model;

public class AlbumTypeInfo {
    private String id;
    private String value;

    public String getId() {
        return id;
    }

    public String getValue() {
        return value;
    }
}
