/*
 * Response envelope with a string status code and a list of ring entries.
 */
package com.velravo.lrls.model;

import java.util.List;

public class GetRingResultInfo {
    private String code;
    private List<RingInfo> data;

    public String getCode() {
        return code;
    }

    public List<RingInfo> getData() {
        return data;
    }
}
