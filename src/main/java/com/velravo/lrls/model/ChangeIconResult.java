/*
 * Response envelope with an integer status code and a user info object.
 */
package com.velravo.lrls.model;

public class ChangeIconResult {
    private int code;
    private UserInfo data;

    public int getCode() {
        return code;
    }

    public UserInfo getData() {
        return data;
    }
}
