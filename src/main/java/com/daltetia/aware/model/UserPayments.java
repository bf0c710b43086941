/*
 * Plain serializable bean for one purchase, with every value held as a string, purchase time and
 * timestamp included. Bean-style names such as getOrder_id yield property names equal to the
 * stored keys, e.g. order_id.
 */
package com.daltetia.aware.model;

import java.io.Serializable;

/**
 * A completed purchase as stored with the user's order (keys order_id, token, purchaseTime,
 * timestamp).
 */
public class UserPayments implements Serializable {

    /**
     * Fixed so serialized instances stay readable while the fields are unchanged.
     */
    private static final long serialVersionUID = 2486164338713092155L;
    private String order_id;
    private String token;
    private String purchaseTime;
    private String timestamp;

    public UserPayments() {
    }

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getPurchaseTime() {
        return purchaseTime;
    }

    public void setPurchaseTime(String purchaseTime) {
        this.purchaseTime = purchaseTime;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}
