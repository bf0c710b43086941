package com.daltetia.aware.ui.more;

/**
 * One row of a navigation list: its title and icon (a drawable resource id).
 */
public class ModelItemsNavigation {

    private String title;
    private int icon;

    public ModelItemsNavigation() {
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
}
