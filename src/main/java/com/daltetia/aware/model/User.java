/*
 * Plain bean for the user record: a no-argument constructor and getter/setter pairs let Jackson
 * fill it, skipping unknown keys. Dagger can build it through the @Inject constructor, and
 * @Singleton scopes it to one shared instance in a singleton-scoped component.
 */
package com.daltetia.aware.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.HashMap;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The signed-in user's record at users/<encodedEmail>. email holds the encoded email, the form
 * used as a database key.
 */
@Singleton
@JsonIgnoreProperties(ignoreUnknown = true)
public class User implements Serializable {

    /**
     * Fixed so serialized User objects stay readable across builds that keep these fields.
     */
    private static final long serialVersionUID = 4125965838461298711L;
    private String name;
    private String email;
    private String userId;
    private String profileURL;
    /**
     * False when the record has no paidUser value, the Java default.
     */
    private boolean paidUser;
    /**
     * Getter and setter hand over the same map object; nothing is copied.
     */
    private HashMap<String, Object> timestampJoined;

    @Inject
    public User() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getProfileURL() {
        return profileURL;
    }

    public void setProfileURL(String profileURL) {
        this.profileURL = profileURL;
    }

    public boolean isPaidUser() {
        return paidUser;
    }

    public void setPaidUser(boolean paidUser) {
        this.paidUser = paidUser;
    }

    public HashMap<String, Object> getTimestampJoined() {
        return timestampJoined;
    }

    public void setTimestampJoined(HashMap<String, Object> timestampJoined) {
        this.timestampJoined = timestampJoined;
    }
}
