/*
 * Response envelope with an integer status code and a list of ring entries.
 */
package com.velravo.lrls.model;

import java.util.List;

public class CRBTListResultInfo {
    private int code;
    private List<RingInfo> data;

    public int getCode() {
        return code;
    }

    public List<RingInfo> getData() {
        return data;
    }
}
