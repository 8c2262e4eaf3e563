/*
 * Response envelope with a string status code and a message string.
 */
package com.velravo.lrls.model;

public class InfoResult {
    private String code;
    private String msg;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
