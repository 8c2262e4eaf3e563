/*
 * Response envelope with an integer status code and a message string.
 */
package com.velravo.lrls.model;

public class MobileRingModel {
    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
