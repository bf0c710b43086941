/*
 * Records when a message was delivered, both as a raw long and as a preformatted string. The two
 * are set separately, and nothing here keeps them in step. Unlike its sibling models, this class
 * has no annotation for ignoring unknown keys.
 */
package com.daltetia.aware.ui.mindy.models;

import java.io.Serializable;

/**
 * Model class for stats delivery
 */

public class ModelStatsDelivery implements Serializable {

    private static final long serialVersionUID = -7360124909969792611L;
    /**
     * Time stamp for this message
     */
    public long delivered_timestamp;

    /**
     * Formatted time stamp
     */
    public String delivered_timestamp_formatted;

    public ModelStatsDelivery() {
    }

    public long getDelivered_timestamp() {
        return delivered_timestamp;
    }

    public void setDelivered_timestamp(long delivered_timestamp) {
        this.delivered_timestamp = delivered_timestamp;
    }

    public String getDelivered_timestamp_formatted() {
        return delivered_timestamp_formatted;
    }

    public void setDelivered_timestamp_formatted(String delivered_timestamp_formatted) {
        this.delivered_timestamp_formatted = delivered_timestamp_formatted;
    }
}
