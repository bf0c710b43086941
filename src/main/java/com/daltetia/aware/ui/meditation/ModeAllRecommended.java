/*
 * Groups three serializable slots, masters, focus_area and recommended, each pairing an int
 * position with a ModelAllContentItem. The fields are public and also have getters and setters,
 * and both routes read and write the same state.
 */
package com.daltetia.aware.ui.meditation;

import java.io.Serializable;

public class ModeAllRecommended implements Serializable {

    /**
     * Changing this value breaks deserialization of instances that were serialized with the old
     * value.
     */
    private static final long serialVersionUID = 4352814267467241683L;

    public Item getMasters() {
        return masters;
    }

    public void setMasters(Item masters) {
        this.masters = masters;
    }

    public Item getFocus_area() {
        return focus_area;
    }

    public void setFocus_area(Item focus_area) {
        this.focus_area = focus_area;
    }

    public Item getRecommended() {
        return recommended;
    }

    public void setRecommended(Item recommended) {
        this.recommended = recommended;
    }

    public Item masters;
    public Item focus_area;
    public Item recommended;

    public static class Item implements Serializable {
        private static final long serialVersionUID = -1538226283729827845L;

        public int getPosition() {
            return position;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        /**
         * Defaults to 0 when never set, so an unset position reads the same as an explicit 0.
         */
        public int position;

        public ModelAllContentItem getData() {
            return data;
        }

        public void setData(ModelAllContentItem data) {
            this.data = data;
        }

        public ModelAllContentItem data;
    }
}
