/*
 * A text code with a list of TopViewInfo, readable only through getters.
 */
package com.velravo.lrls.model;

import java.util.List;

public class TopViewResultInfo {
    private String code;
    private List<TopViewInfo> data;

    public String getCode() {
        return code;
    }

    public List<TopViewInfo> getData() {
        return data;
    }
}
