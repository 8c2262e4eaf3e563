/*
 * Response envelope with a string status code and a list of message entries.
 */
package com.velravo.lrls.model;

import java.util.List;

public class GetMessageResultInfo {
    private String code;
    private List<MyMessageInfo> data;

    public String getCode() {
        return code;
    }

    public List<MyMessageInfo> getData() {
        return data;
    }
}
