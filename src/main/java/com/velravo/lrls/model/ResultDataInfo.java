/*
 * Three read-only strings: a code, a message and data, where data is plain text rather than an
 * object.
 */
package com.velravo.lrls.model;

public class ResultDataInfo {
    private String code;
    private String msg;
    private String data;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getData() {
        return data;
    }
}
