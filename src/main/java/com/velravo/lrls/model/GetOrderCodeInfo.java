/*
 * Response envelope with a string status code and one order code object.
 */
package com.velravo.lrls.model;

public class GetOrderCodeInfo {
    private String code;
    private OrderCodeInfo data;

    public String getCode() {
        return code;
    }

    public OrderCodeInfo getData() {
        return data;
    }
}
