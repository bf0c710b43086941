package com.daltetia.aware.model;

import com.google.firebase.database.IgnoreExtraProperties;

import java.io.Serializable;

/**
 * An energizer reminder as stored under .../<energizer>/set: name, time (ms), taken and day
 * ("Day N"). count, the number of times taken, is read from the sibling "count" node.
 */
@IgnoreExtraProperties
public class EnergizerReminders implements Serializable {

    private static final long serialVersionUID = 5310532880719664873L;
    public String name;
    public long time;
    public boolean taken;
    public String day;
    public long count;

    public EnergizerReminders() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public boolean isTaken() {
        return taken;
    }

    public void setTaken(boolean taken) {
        this.taken = taken;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public long getCount() {
        return count;
    }

    public void setCount(Long count) {
        this.count = count == null ? 0 : count;
    }
}
