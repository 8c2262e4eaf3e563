/*
 * Response envelope that carries only a string status code.
 */
package com.velravo.lrls.model;

public class GetVipInfo {
    private String code;

    public String getCode() {
        return code;
    }
}
