/*
 * A text code with a list of ShortVideoInfo; getData returns the list field itself.
 */
package com.velravo.lrls.model;

import java.util.List;

public class ShortVideoResultInfo {
    private String code;
    private List<ShortVideoInfo> data;

    public String getCode() {
        return code;
    }

    public List<ShortVideoInfo> getData() {
        return data;
    }
}
