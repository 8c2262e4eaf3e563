/*
 * Four read-only strings: an order id, aid, a status and a message. status is text, so checks on
 * it compare strings.
 */
package com.velravo.lrls.model;

public class OrderCodeInfo {
    private String orderId;
    private String aid;
    private String status;
    private String message;

    public String getOrderId() {
        return orderId;
    }

    public String getAid() {
        return aid;
    }

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
