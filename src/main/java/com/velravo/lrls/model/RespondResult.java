/*
 * A text code with a list of RespondInfo, readable only through getters.
 */
package com.velravo.lrls.model;

import java.util.List;

public class RespondResult {
    private String code;
    private List<RespondInfo> data;

    public String getCode() {
        return code;
    }

    public List<RespondInfo> getData() {
        return data;
    }
}
