/*
 * Response envelope with a string status code and a user info object.
 */
package com.velravo.lrls.model;

public class LoginInfo {
    private String code;
    private UserInfo data;

    public String getCode() {
        return code;
    }

    public UserInfo getData() {
        return data;
    }
}
