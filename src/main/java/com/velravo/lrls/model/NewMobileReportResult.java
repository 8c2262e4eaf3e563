/*
 * An int code paired with one UserInfo as data, read-only here.
 */
package com.velravo.lrls.model;

public class NewMobileReportResult {
    private int code;
    private UserInfo data;

    public int getCode() {
        return code;
    }

    public UserInfo getData() {
        return data;
    }
}
