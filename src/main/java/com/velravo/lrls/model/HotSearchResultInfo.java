/*
 * Response envelope with a string status code and a list of plain strings.
 */
package com.velravo.lrls.model;

import java.util.List;

public class HotSearchResultInfo {
    private String code;
    private List<String> data;

    public String getCode() {
        return code;
    }

    public List<String> getData() {
        return data;
    }
}
