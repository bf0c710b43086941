/*
 * Holds the chat status record: the last message id, the last read message id, and a nested block
 * describing daily message progress. Unknown keys are ignored both at the top level and inside the
 * nested block. The nested class keeps its fields package-private, so Jackson reads and writes
 * them through the public setters and getters.
 */
package com.daltetia.aware.ui.mindy.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * Model class for last read message and daily message status
 */

@JsonIgnoreProperties(ignoreUnknown = true)
public class ModelMindyMessagesStatus implements Serializable {
    private static final long serialVersionUID = 6585953547100550522L;
    /**
     * Both ids are plain ints and stay 0 when their keys are absent from the input.
     */
    public int last_message_id;
    public int last_message_read_id;
    public ModelDailyMessageStatus daily_message_status;

    /**
     * With the annotation on this property as well as on the nested class, extra keys inside
     * daily_message_status are skipped.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public ModelDailyMessageStatus getDaily_message_status() {
        return daily_message_status;
    }

    public void setDaily_message_status(ModelDailyMessageStatus daily_message_status) {
        this.daily_message_status = daily_message_status;
    }

    public int getLast_message_id() {
        return last_message_id;
    }

    public void setLast_message_id(int last_message_id) {
        this.last_message_id = last_message_id;
    }

    public int getLast_message_read_id() {
        return last_message_read_id;
    }

    public void setLast_message_read_id(int last_message_read_id) {
        this.last_message_read_id = last_message_read_id;
    }

    //Status of daily messages
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ModelDailyMessageStatus implements Serializable {

        /**
         * The id of the last read day
         */
        long last_read_day_id;
        /**
         * The id of the current day.
         */
        long current_day_id;

        /**
         * When the last daily message was sent
         */
        long last_daily_message_sent_on;
        /**
         * The index of the current daily message
         */

        String current_day_index;

        public long getLast_read_day_id() {
            return last_read_day_id;
        }

        public void setLast_read_day_id(long last_read_day_id) {
            this.last_read_day_id = last_read_day_id;
        }

        public long getCurrent_day_id() {
            return current_day_id;
        }

        public void setCurrent_day_id(long current_day_id) {
            this.current_day_id = current_day_id;
        }

        public long getLast_daily_message_sent_on() {
            return last_daily_message_sent_on;
        }

        public void setLast_daily_message_sent_on(long last_daily_message_sent_on) {
            this.last_daily_message_sent_on = last_daily_message_sent_on;
        }

        /**
         * Returned as text, in the same way as day_index in ModelContentDetails, rather than as a
         * number.
         */
        public String getCurrent_day_index() {
            return current_day_index;
        }

        public void setCurrent_day_index(String current_day_index) {
            this.current_day_index = current_day_index;
        }
    }
}
