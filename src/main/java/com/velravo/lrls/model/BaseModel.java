/*
 * Minimal response shape carrying only an integer status code.
 */
package com.velravo.lrls.model;

public class BaseModel {
    private int code;

    public int getCode() {
        return code;
    }
}
