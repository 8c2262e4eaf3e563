/*
 * Response envelope with a string status code and one set of message counts.
 */
package com.velravo.lrls.model;

public class MsgNumResultInfo {
    private String code;
    private MsgNumInfo data;

    public String getCode() {
        return code;
    }

    public MsgNumInfo getData() {
        return data;
    }
}
