package com.daltetia.aware.model;

import java.io.Serializable;

/**
 * One plan of app_subscriptions/android/active: the store product id (sku) and its type, a text
 * holding "monthly", "yearly" or "lifetime". price (in micros) and currency are filled in from the
 * store's product details.
 */
public class Subscriptions implements Serializable {

    private static final long serialVersionUID = -3129434683380741893L;
    public String sku;
    public String type;
    public String price;
    public String currency;

    public Subscriptions() {
    }

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }
}
