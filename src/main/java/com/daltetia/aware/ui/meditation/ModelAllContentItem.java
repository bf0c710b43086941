/*
 * Pairs one ModelDiscoverCategories with its list of ModelDiscoverCoursesList entries as a
 * serializable unit that ModeAllRecommended.Item carries.
 */
package com.daltetia.aware.ui.meditation;

import java.io.Serializable;
import java.util.List;

public class ModelAllContentItem implements Serializable {

    private static final long serialVersionUID = 8584791663323877426L;

    public List<ModelDiscoverCoursesList> getList() {
        return list;
    }

    public void setList(List<ModelDiscoverCoursesList> list) {
        this.list = list;
    }

    /**
     * Package-private with public accessors, and null until setList runs.
     */
    List<ModelDiscoverCoursesList> list;

    public ModelDiscoverCategories getCategory() {
        return category;
    }

    public void setCategory(ModelDiscoverCategories category) {
        this.category = category;
    }

    ModelDiscoverCategories category;
}
