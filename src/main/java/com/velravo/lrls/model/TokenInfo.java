/*
 * Two read-only strings: a code and its data value.
 */
package com.velravo.lrls.model;

public class TokenInfo {
    private String code;
    private String data;

    public String getCode() {
        return code;
    }

    public String getData() {
        return data;
    }
}
