/*
 * Response envelope with a string status code and a single integer value.
 */
package com.velravo.lrls.model;

public class MessageNumInfo {
    private String code;
    private int data;

    public String getCode() {
        return code;
    }

    public int getData() {
        return data;
    }
}
