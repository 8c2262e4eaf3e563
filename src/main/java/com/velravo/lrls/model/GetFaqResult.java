/*
 * Response envelope with a string status code and a list of question and answer pairs.
 */
package com.velravo.lrls.model;

import java.util.List;

public class GetFaqResult {
    private String code;
    private List<FaqInfo> data;

    public String getCode() {
        return code;
    }

    public List<FaqInfo> getData() {
        return data;
    }
}
