/*
 * Plain holder for one timeline day: name, description, audio URL, session length, and flags for
 * being current and having a reminder. The copy constructor takes the text fields from a sample
 * but always starts the copy with both flags false.
 */
package com.daltetia.aware.ui.home.timeline;

public class Day {

    private String name, desc, audioURL;
    private boolean isCurrent = false;

    /**
     * Public, and also written by setReminderSet and read by isReminderSet; both routes touch this
     * one field.
     */
    public boolean isReminderSet;


    private String session_length = "";

    public Day() {
    }

    public Day(Day sample) {
        setName(sample.getName());
        setCurrent(false);
        setSession_length(sample.getSession_length());
        setReminderSet(false);
        setAudioURL(sample.getAudioURL());
        setDesc(sample.getDesc());

    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setAudioURL(String audioURL) {
        this.audioURL = audioURL;
    }

    public void setSession_length(String session_length) {
        this.session_length = session_length;
    }

    public void setReminderSet(boolean reminderSet) {
        isReminderSet = reminderSet;
    }

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }

    public String getAudioURL() {
        return audioURL;
    }

    public boolean isCurrent() {
        return isCurrent;
    }

    public void setCurrent(boolean current) {
        isCurrent = current;
    }

    public boolean isReminderSet() {
        return isReminderSet;
    }

    public String getSession_length() {
        return session_length;
    }
}
