/*
 * A UserInfo member and an order id string, both read-only.
 */
package com.velravo.lrls.model;

public class NewOrderCodeInfo {
    private UserInfo member;
    private String orderId;

    public UserInfo getMember() {
        return member;
    }

    public String getOrderId() {
        return orderId;
    }
}
