/*
 * A type name and a type id, both read-only strings.
 */
package com.velravo.lrls.model;

public class VideoTopTabInfo {
    private String typeName;
    private String typeId;

    public String getTypeName() {
        return typeName;
    }

    public String getTypeId() {
        return typeId;
    }
}
