/*
 * An int code, unlike the String code of most sibling wrappers, with a list of MusicSignInfo.
 */
package com.velravo.lrls.model;

import java.util.List;

public class MusicSignResult {
    private int code;
    private List<MusicSignInfo> data;

    public int getCode() {
        return code;
    }

    public List<MusicSignInfo> getData() {
        return data;
    }
}
