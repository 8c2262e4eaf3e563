/*
 * Response envelope with an integer status code and a list of home page items.
 */
package com.velravo.lrls.model;

import java.util.List;

public class HomePageResultInfo {
    private int code;
    private List<HomePageInfo> data;

    public int getCode() {
        return code;
    }

    public List<HomePageInfo> getData() {
        return data;
    }
}
