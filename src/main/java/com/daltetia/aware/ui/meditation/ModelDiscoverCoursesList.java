/*
 * Models one course or content entry mapped to and from Firestore documents. Fields marked
 * @Exclude hold local per-user state that the mapping skips. The nested Info carries display
 * strings such as title, image and duration. Fields are public and also reachable through
 * accessors that share the same storage, and the class is also Java Serializable.
 */
package com.daltetia.aware.ui.meditation;

import com.google.firebase.firestore.Exclude;
import com.google.firebase.firestore.IgnoreExtraProperties;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Makes Firestore ignore document fields that have no matching field or setter here.
 */
@IgnoreExtraProperties
public class ModelDiscoverCoursesList implements Serializable {

    /**
     * Null when the document has no info map, so callers must check it before reading display
     * strings.
     */
    public Info info;
    public boolean isAwareOriginals;
    public boolean isCourse;
    public boolean isFree;
    public int courseType;
    /**
     * keywords and contentsMap are plain string lists, left null rather than empty when the
     * document lacks them.
     */
    public ArrayList<String> keywords;
    public int id;
    public int baseCourseId;
    public int order_position;
    public ArrayList<String> contentsMap;
    public boolean isNew;
    public String authorId;
    public ModelAuthor author;
    public String _node_key;
    public String key;
    public boolean hasResources;
    public boolean isReleased;

    public String dailyGuideKey;

    /**
     * Local-only flag excluded from Firestore mapping, false until setFaved is called.
     */
    @Exclude
    public boolean isFaved;

    /**
     * Starts at -1 instead of the int default 0, so a percentage never assigned can be told apart
     * from a real 0; being excluded, it is never read from a document.
     */
    @Exclude
    public int coursePercentageComplete = -1;

    /**
     * Uses the same -1 not-yet-set start as coursePercentageComplete and is also kept out of
     * Firestore.
     */
    @Exclude
    public int timesTaken = -1;

    public String baseCourse;

    /**
     * Excluded from Firestore and null until assigned locally.
     */
    @Exclude
    public String downloadStatus;

    /**
     * Starts at -1 like the other excluded counters, so an unassigned priority differs from 0.
     */
    @Exclude
    public int sortPriority = -1;

    /**
     * Changing this value makes previously serialized instances unreadable.
     */
    private static final long serialVersionUID = 3195377034896625799L;

    public ArrayList<String> getKeywords() {
        return keywords;
    }

    public void setKeywords(ArrayList<String> keywords) {
        this.keywords = keywords;
    }

    public int getBaseCourseId() {
        return baseCourseId;
    }

    public void setBaseCourseId(int baseCourseId) {
        this.baseCourseId = baseCourseId;
    }

    public ArrayList<String> getContentsMap() {
        return contentsMap;
    }

    public void setContentsMap(ArrayList<String> contentsMap) {
        this.contentsMap = contentsMap;
    }

    public boolean isAwareOriginals() {
        return isAwareOriginals;
    }

    public void setAwareOriginals(boolean awareOriginals) {
        isAwareOriginals = awareOriginals;
    }

    public String getBaseCourse() {
        return baseCourse;
    }

    public void setBaseCourse(String baseCourse) {
        this.baseCourse = baseCourse;
    }

    public boolean isHasResources() {
        return hasResources;
    }

    public void setHasResources(boolean hasResources) {
        this.hasResources = hasResources;
    }

    public int getCourseType() {
        return courseType;
    }

    public void setCourseType(int courseType) {
        this.courseType = courseType;
    }

    public String getDailyGuideKey() {
        return dailyGuideKey;
    }

    public void setDailyGuideKey(String dailyGuideKey) {
        this.dailyGuideKey = dailyGuideKey;
    }

    public boolean isReleased() {
        return isReleased;
    }

    public void setReleased(boolean released) {
        isReleased = released;
    }

    public int getTimesTaken() {
        return timesTaken;
    }

    public void setTimesTaken(int timesTaken) {
        this.timesTaken = timesTaken;
    }

    /**
     * Returns a Boolean boxed from the primitive field, so it is never null.
     */
    public Boolean getFaved() {
        return isFaved;
    }

    /**
     * Unboxes its argument into the primitive field, so passing null throws NullPointerException.
     */
    public void setFaved(Boolean faved) {
        isFaved = faved;
    }

    public String getAuthorId() {
        return authorId;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setAuthorId(String authorId) {
        this.authorId = authorId;
    }

    public int getOrder_position() {
        return order_position;
    }

    public void setOrder_position(int order_position) {
        this.order_position = order_position;
    }

    public String getDownloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(String downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public int getCoursePercentageComplete() {
        return coursePercentageComplete;
    }

    public void setCoursePercentageComplete(int coursePercentageComplete) {
        this.coursePercentageComplete = coursePercentageComplete;
    }

    public int getSortPriority() {
        return sortPriority;
    }

    public void setSortPriority(int sortPriority) {
        this.sortPriority = sortPriority;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean aNew) {
        isNew = aNew;
    }

    public ModelAuthor getAuthor() {
        return author;
    }

    public void setAuthor(ModelAuthor author) {
        this.author = author;
    }

    /**
     * Display text for an entry, held entirely as strings with duration included, so any caller
     * needing a number must parse it.
     */
    public static class Info implements Serializable {
        private static final long serialVersionUID = 7544631956922471749L;

        public String getBanner_image() {
            return banner_image;
        }

        public void setBanner_image(String banner_image) {
            this.banner_image = banner_image;
        }

        /**
         * Package-private fields with public accessors, each staying null when the document omits
         * it.
         */
        String banner_image;
        String title;
        String description;
        String excerpt;
        String image;
        String duration;

        /**
         * Explicit public no-argument constructor, which Firestore's mapper needs to instantiate
         * Info when reading a document.
         */
        public Info() {
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getExcerpt() {
            return excerpt;
        }

        public void setExcerpt(String excerpt) {
            this.excerpt = excerpt;
        }

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public String getDuration() {
            return duration;
        }

        public void setDuration(String duration) {
            this.duration = duration;
        }
    }

    public Info getInfo() {
        return info;
    }

    public void setInfo(Info info) {
        this.info = info;
    }


    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String get_node_key() {
        return _node_key;
    }

    public void set_node_key(String _node_key) {
        this._node_key = _node_key;
    }

    public boolean getFree() {
        return isFree;
    }

    public void setFree(boolean free) {
        isFree = free;
    }

    public boolean getCourse() {
        return isCourse;
    }

    /**
     * Takes a boxed Boolean but stores a primitive, so setCourse(null) throws NullPointerException
     * while getCourse can never return null.
     */
    public void setCourse(Boolean course) {
        isCourse = course;
    }

    /**
     * Public no-argument constructor that Firestore's object mapping needs; fields start at their
     * defaults or at the -1 initializers above.
     */
    public ModelDiscoverCoursesList() {
    }
}
