/*
 * A text code with a list of VideoTopTabInfo, readable only through getters.
 */
package com.velravo.lrls.model;

import java.util.List;

public class VideoTopTabResultInfo {
    private String code;
    private List<VideoTopTabInfo> data;

    public String getCode() {
        return code;
    }

    public List<VideoTopTabInfo> getData() {
        return data;
    }
}
