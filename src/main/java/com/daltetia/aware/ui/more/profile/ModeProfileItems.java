package com.daltetia.aware.ui.more.profile;

/**
 * One statistic row of the profile: title, icon (a drawable resource id) and the value shown as
 * the stat.
 */
public class ModeProfileItems {

    private String title;
    private int icon;
    private String value;

    public ModeProfileItems() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public String getStat() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
