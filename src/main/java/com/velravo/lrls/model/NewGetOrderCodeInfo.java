/*
 * An int code with one NewOrderCodeInfo as its data, read-only.
 */
package com.velravo.lrls.model;

public class NewGetOrderCodeInfo {
    private int code;
    private NewOrderCodeInfo data;

    public int getCode() {
        return code;
    }

    public NewOrderCodeInfo getData() {
        return data;
    }
}
