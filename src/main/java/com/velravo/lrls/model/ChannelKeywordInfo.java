/*
 * Wraps a list of keyword strings and has no status code field.
 */
package com.velravo.lrls.model;

import java.util.List;

public class ChannelKeywordInfo {
    private List<String> data;

    public List<String> getData() {
        return data;
    }
}
