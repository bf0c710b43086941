/*
 * Groups one message's statistics into four parts: read state, delivery, shares and likes. Each
 * part is a separate object, and any of them is null when its key is missing from the input. The
 * read, share and like classes are nested here, and the delivery class is separate. Only
 * ModelStats itself is annotated to ignore unknown keys. The nested classes carry no such
 * annotation, so how they treat extra keys follows the mapper's settings.
 */
package com.daltetia.aware.ui.mindy.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * Model class for stats
 */

@JsonIgnoreProperties(ignoreUnknown = true)
public class ModelStats implements Serializable {


    private static final long serialVersionUID = -7843756835919502332L;
    /**
     * These four references stay null when absent, so callers must check each one before reaching
     * into it.
     */
    public ModelStatsRead read;
    public ModelStatsDelivery delivery;
    public ModelShares shares;
    public ModelLikes likes;

    public ModelStats() {
    }

    public ModelStatsRead getRead() {
        return read;
    }

    public void setRead(ModelStatsRead read) {
        this.read = read;
    }

    public ModelStatsDelivery getDelivery() {
        return delivery;
    }

    public void setDelivery(ModelStatsDelivery delivery) {
        this.delivery = delivery;
    }

    public ModelShares getShares() {
        return shares;
    }

    public void setShares(ModelShares shares) {
        this.shares = shares;
    }

    public ModelLikes getLikes() {
        return likes;
    }

    public void setLikes(ModelLikes likes) {
        this.likes = likes;
    }

    /**
     * Pairs a read flag with the moment of reading; both default to false and 0 when not supplied.
     */
    public static class ModelStatsRead implements Serializable {
        private static final long serialVersionUID = -1074651594023287414L;
        /**
         * Read status of a message
         */
        public boolean read_status;

        /**
         * Read timestamp for this message
         */
        public long read_timestamp;

        public ModelStatsRead() {
        }

        /**
         * Uses a get prefix rather than is for this boolean, so the property name a mapper sees
         * follows this getter.
         */
        public boolean getRead_status() {
            return read_status;
        }

        public void setRead_status(boolean read_status) {
            this.read_status = read_status;
        }

        public long getRead_timestamp() {
            return read_timestamp;
        }

        public void setRead_timestamp(long read_timestamp) {
            this.read_timestamp = read_timestamp;
        }
    }

    public static class ModelShares implements Serializable {


        private static final long serialVersionUID = -3180146797585842161L;
        /**
         * An int count that stays 0 when the key is missing.
         */
        public int share_count;

        public ModelShares() {
        }

        public int getShare_count() {
            return share_count;
        }

        public void setShare_count(int share_count) {
            this.share_count = share_count;
        }
    }

    public static class ModelLikes implements Serializable {
        private static final long serialVersionUID = 6747486190688739897L;
        public int like_status;

        public ModelLikes() {
        }

        public int getLike_status() {
            return like_status;
        }

        /**
         * The parameter is named likes, but it sets like_status.
         */
        public void setLike_status(int likes) {
            this.like_status = likes;
        }
    }
}
