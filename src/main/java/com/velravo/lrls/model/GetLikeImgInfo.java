/*
 * Response envelope with a string status code and a list of entries that each hold an icon URL.
 */
package com.velravo.lrls.model;

import java.util.List;

public class GetLikeImgInfo {
    private String code;
    private List<LikeImgInfo> data;

    public String getCode() {
        return code;
    }

    public List<LikeImgInfo> getData() {
        return data;
    }
}
