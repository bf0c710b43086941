/*
 * Holds the content of a Mindy message in two bean parts, texts and entities, that Jackson fills
 * from JSON through the public fields or setters. At both levels, unknown JSON keys are skipped
 * rather than failing the read. Both classes are Serializable, so the whole content can be passed
 * or stored as one object graph.
 */
package com.daltetia.aware.ui.mindy.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * What a Mindy message shows: its texts (each a map with "text"), and its entities: images (maps
 * with "path" and "title") and links.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ModelContent implements Serializable {

    private static final long serialVersionUID = -1796545718460851032L;
    public List<Map<String, String>> texts;
    public Entities entities;

    public ModelContent() {
    }

    public List<Map<String, String>> getTexts() {
        return texts;
    }

    public void setTexts(List<Map<String, String>> texts) {
        this.texts = texts;
    }

    public Entities getEntities() {
        return entities;
    }

    public void setEntities(Entities entities) {
        this.entities = entities;
    }

    /**
     * Nested and static so Jackson can build it through its no-argument constructor without a
     * ModelContent instance.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Entities implements Serializable {
        private static final long serialVersionUID = 2924416453591402658L;
        public List<Map<String, String>> images;
        public List<ModelLinkDetails> urls;

        public Entities() {
        }

        public List<Map<String, String>> getImages() {
            return images;
        }

        public void setImages(List<Map<String, String>> images) {
            this.images = images;
        }

        public List<ModelLinkDetails> getUrls() {
            return urls;
        }

        public void setUrls(List<ModelLinkDetails> urls) {
            this.urls = urls;
        }
    }
}
