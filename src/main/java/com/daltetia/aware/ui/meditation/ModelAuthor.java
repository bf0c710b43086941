/*
 * Maps an author document onto plain public fields and getter/setter pairs, with nested Profile,
 * Images and Link objects. IgnoreExtraProperties makes Firestore skip document fields that have no
 * matching property. The whole object graph implements Serializable, so an author can be put into
 * an Intent or Bundle as one value.
 */
package com.daltetia.aware.ui.meditation;

import com.google.firebase.firestore.IgnoreExtraProperties;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * An author (teacher) as stored in listing/v4/authors, queried by _id.
 */
@IgnoreExtraProperties
public class ModelAuthor implements Serializable {

    /**
     * Fixes the serialized form. Changing it makes earlier serialized authors fail to deserialize
     * with InvalidClassException.
     */
    private static final long serialVersionUID = -4693370325468466216L;
    /**
     * The document id. The name keeps its leading underscore, so the stored field must be named
     * _id to map onto it.
     */
    public String _id;
    public String intro_video;
    public Profile profile;
    public Images images;
    /**
     * ArrayList is Serializable, unlike the List interface, so the author stays serializable. Any
     * new field type must also be Serializable, or writing the author throws
     * NotSerializableException. It stays null when the document has no links.
     */
    public ArrayList<Link> links;

    /**
     * Firestore's toObject needs a public no-argument constructor to build the object before
     * filling in its fields.
     */
    public ModelAuthor() {
    }

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getIntro_video() {
        return intro_video;
    }

    public void setIntro_video(String intro_video) {
        this.intro_video = intro_video;
    }

    public Profile getProfile() {
        return profile;
    }

    public void setProfile(Profile profile) {
        this.profile = profile;
    }

    public Images getImages() {
        return images;
    }

    public void setImages(Images images) {
        this.images = images;
    }

    public ArrayList<Link> getLinks() {
        return links;
    }

    public void setLinks(ArrayList<Link> links) {
        this.links = links;
    }

    /**
     * The author's name and text fields plus avatar and website strings. Any field absent from the
     * document stays null.
     */
    @IgnoreExtraProperties
    public static class Profile implements Serializable {
        /**
         * Each nested class carries its own version id, because each is serialized as a separate
         * class.
         */
        private static final long serialVersionUID = 2630968394125440532L;
        public String fname;
        public String lname;
        public String avatar;
        public String bio;
        public String short_bio;
        public String tagline;
        public String website;

        public Profile() {
        }

        public String getFname() {
            return fname;
        }

        public void setFname(String fname) {
            this.fname = fname;
        }

        public String getLname() {
            return lname;
        }

        public void setLname(String lname) {
            this.lname = lname;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public String getBio() {
            return bio;
        }

        public void setBio(String bio) {
            this.bio = bio;
        }

        public String getShort_bio() {
            return short_bio;
        }

        public void setShort_bio(String short_bio) {
            this.short_bio = short_bio;
        }

        public String getTagline() {
            return tagline;
        }

        public void setTagline(String tagline) {
            this.tagline = tagline;
        }

        public String getWebsite() {
            return website;
        }

        public void setWebsite(String website) {
            this.website = website;
        }
    }

    /**
     * Two image strings, keyed by orientation. Either can be null when the document leaves it out.
     */
    @IgnoreExtraProperties
    public static class Images implements Serializable {
        private static final long serialVersionUID = -1538250036946563522L;
        public String portrait;
        public String landscape;

        public Images() {
        }

        public String getPortrait() {
            return portrait;
        }

        public void setPortrait(String portrait) {
            this.portrait = portrait;
        }

        public String getLandscape() {
            return landscape;
        }

        public void setLandscape(String landscape) {
            this.landscape = landscape;
        }
    }

    /**
     * A social or web link: the page url, the medium it is on, and an icon image url.
     */
    @IgnoreExtraProperties
    public static class Link implements Serializable {
        /**
         * Keeps Link's serialized form stable on its own, apart from the outer class.
         */
        private static final long serialVersionUID = 8094441624779017338L;
        public String url;
        public String media;
        public String icon;

        public Link() {
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getMedia() {
            return media;
        }

        public void setMedia(String media) {
            this.media = media;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }
    }
}
