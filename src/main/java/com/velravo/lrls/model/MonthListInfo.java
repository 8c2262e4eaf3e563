/*
 * Wraps a list of strings and has no status code field.
 */
package com.velravo.lrls.model;

import java.util.List;

public class MonthListInfo {
    private List<String> data;

    public List<String> getData() {
        return data;
    }
}
