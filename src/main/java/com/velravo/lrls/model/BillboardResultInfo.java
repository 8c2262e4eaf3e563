/*
 * Response envelope with a string status code and a list of billboard entries.
 */
package com.velravo.lrls.model;

import java.util.List;

public class BillboardResultInfo {
    private String code;
    private List<BillboardInfo> data;

    public String getCode() {
        return code;
    }

    public List<BillboardInfo> getData() {
        return data;
    }
}
