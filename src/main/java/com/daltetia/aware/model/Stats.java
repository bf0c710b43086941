/*
 * Plain holder for one statistic entry: a name, a float value, a description and an int icon
 * field. They are set through the four-argument constructor or one at a time through the setters.
 */
package com.daltetia.aware.model;

/**
 *
 * Stats Model class
 */

public class Stats {

    private String itemName;
    private float itemStat;
    private String itemDesc;
    private int itemIconRes;

    public Stats(String itemName, float itemStat, String itemDesc, int itemIconRes) {
        this.itemName = itemName;
        this.itemStat = itemStat;
        this.itemDesc = itemDesc;
        this.itemIconRes = itemIconRes;
    }

    /**
     * Leaves both strings null and both numbers at 0 until the setters are called.
     */
    public Stats(){

    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public float getItemStat() {
        return itemStat;
    }

    public void setItemStat(float itemStat) {
        this.itemStat = itemStat;
    }

    public String getItemDesc() {
        return itemDesc;
    }

    public void setItemDesc(String itemDesc) {
        this.itemDesc = itemDesc;
    }

    public int getItemIconRes() {
        return itemIconRes;
    }

    public void setItemIconRes(int itemIconRes) {
        this.itemIconRes = itemIconRes;
    }
}
