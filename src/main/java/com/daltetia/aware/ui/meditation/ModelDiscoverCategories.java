package com.daltetia.aware.ui.meditation;

import java.io.Serializable;

/**
 * The heading of one Discover section. type is a numeric text: "1" course cards, "2" focus cards,
 * "3" author cards. cat_type 0 marks a section whose items are searchable.
 */
public class ModelDiscoverCategories implements Serializable {

    private static final long serialVersionUID = -5121478025937617650L;
    public ModelDiscoverCoursesList.Info info;
    public String type;
    public int cat_type;

    public ModelDiscoverCategories() {
    }

    public ModelDiscoverCoursesList.Info getInfo() {
        return info;
    }

    public void setInfo(ModelDiscoverCoursesList.Info info) {
        this.info = info;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getCat_type() {
        return cat_type;
    }

    public void setCat_type(int cat_type) {
        this.cat_type = cat_type;
    }
}
