/*
 * Breathing session settings that the Firebase Realtime Database client reads and writes through
 * its public fields, with per-session working state marked @Exclude. Most setters only store a
 * value, and three of them return this for chaining. setTotalSessionDurationCalculated is the one
 * method that derives anything, keeping a minutes:seconds string in step with the stored total.
 * Java serialization is also supported.
 */
package com.daltetia.aware.ui.tools.breathe.listing;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import java.io.Serializable;
import java.util.Locale;

/**
 * Database properties with no matching member are ignored instead of being reported during
 * mapping.
 */
@IgnoreExtraProperties
public class BreatheConfig implements Serializable {

    /**
     * Codes for the kind of session duration chosen; sessionDurationType starts at -1, which
     * matches none of them.
     */
    public static final int SESSION_DURATION_5M = 1;
    public static final int SESSION_DURATION_10M = 2;
    public static final int SESSION_DURATION_15M = 3;
    public static final int SESSION_DURATION_CUSTOM = 4;
    public static final int SESSION_DURATION_1M16S = 5;
    public static final int INTERMEDIATE_SESSION_DURATION = 76;
    @Exclude
    private static final long serialVersionUID = -797168458283731380L;
    public String tutorialUrl = "";
    public boolean has_tutorial = false;
    public boolean audio = false;
    /**
     * These defaults apply when a record lacks the property, because mapping starts from the
     * no-argument constructor.
     */
    public float multiplier = 1.0f;
    public int session_duration = 300;
    @Exclude
    private float ambienceVol;
    @Exclude
    private String cycle = "0:0:0:0";
    @Exclude
    private boolean durationEnabled = false;
    @Exclude
    private boolean showAmbienceControl = false;
    @Exclude
    private boolean ongoingSession = false;
    @Exclude
    private boolean createCustomCycle = false;
    /**
     * Set by the one-argument constructor; the no-argument constructor leaves this default in
     * place.
     */
    @Exclude
    private String ratio = "0:0:0:0";
    @Exclude
    private int cyclesPerMin = 0;
    @Exclude
    private int perCycleDuration = 0;
    @Exclude
    private int totalCyclesInSession;
    @Exclude
    private int totalSessionDurationCalculated = 0;
    /**
     * Written only by setTotalSessionDurationCalculated, together with the number it is formatted
     * from.
     */
    @Exclude
    private String totlaSessionDurationCalculatedFormatted = "";
    @Exclude
    private int sessionDurationType = -1;

    /**
     * Needed by the database mapper, which creates the object before filling its fields.
     */
    public BreatheConfig() {
    }

    public BreatheConfig(String ratio) {
        this.ratio = ratio;
    }

    public boolean isAudioEnabled() {
        return audio;
    }

    public BreatheConfig setAudioEnabled(boolean audio) {
        this.audio = audio;
        return this;
    }

    public int getSession_duration() {
        return session_duration;
    }

    /**
     * Writes session_duration directly and returns this for chaining.
     */
    public BreatheConfig setSession_duration(int sessionDurationType) {
        this.session_duration = sessionDurationType;
        return this;
    }

    public float getBreatheMultiplier() {
        return multiplier;
    }

    public BreatheConfig setBreatheMultiplier(float multiplier) {
        this.multiplier = multiplier;
        return this;
    }

    public float getAmbienceVol() {
        return ambienceVol;
    }

    public void setAmbienceVol(float ambienceVol) {
        this.ambienceVol = ambienceVol;
    }

    public String getRatio() {
        return ratio;
    }

    public void setRatio(String ratio) {
        this.ratio = ratio;
    }

    public boolean isDurationEnabled() {
        return durationEnabled;
    }

    public void setDurationEnabled(boolean durationEnabled) {
        this.durationEnabled = durationEnabled;
    }

    public boolean isShowAmbienceControl() {
        return showAmbienceControl;
    }

    public void setShowAmbienceControl(boolean showAmbienceControl) {
        this.showAmbienceControl = showAmbienceControl;
    }

    public String getCycle() {
        return cycle;
    }

    public void setCycle(String cycle) {
        this.cycle = cycle;
    }

    public int getCyclesPerMin() {
        return cyclesPerMin;
    }

    public void setCyclesPerMin(int cyclesPerMin) {
        this.cyclesPerMin = cyclesPerMin;
    }

    public int getPerCycleDuration() {
        return perCycleDuration;
    }

    public void setPerCycleDuration(int perCycleDuration) {
        this.perCycleDuration = perCycleDuration;
    }

    public int getTotalCyclesInSession() {
        return totalCyclesInSession;
    }

    public void setTotalCyclesInSession(int totalCyclesInSession) {
        this.totalCyclesInSession = totalCyclesInSession;
    }

    public String getTotlaSessionDurationCalculatedFormatted() {
        return totlaSessionDurationCalculatedFormatted;
    }

    public int getSessionDurationType() {
        return sessionDurationType;
    }

    public void setSessionDurationType(int sessionDurationType) {
        this.sessionDurationType = sessionDurationType;
    }

    public boolean isShowTutorial() {
        return has_tutorial;
    }

    public void setShowTutorial(boolean has_tutorial) {
        this.has_tutorial = has_tutorial;
    }

    public boolean isOngoingSession() {
        return ongoingSession;
    }

    public void setOngoingSession(boolean ongoingSession) {
        this.ongoingSession = ongoingSession;
    }

    public int getTotalSessionDurationCalculated() {
        return totalSessionDurationCalculated;
    }

    public void setTotalSessionDurationCalculated(int totalSessionDurationCalculated) {
        this.totalSessionDurationCalculated = totalSessionDurationCalculated;
        // Shows whole minutes and seconds within the hour, each zero-padded to two digits. For
        // example, 3725 becomes 125 after % 3600, which gives 2 minutes and 5 seconds, so the
        // string is "02:05" and full hours are not shown. Locale.ENGLISH keeps the digits Latin in
        // every device locale.
        this.totlaSessionDurationCalculatedFormatted =
                String.format(Locale.ENGLISH, "%02d:%02d",
                        (totalSessionDurationCalculated % 3600) / 60, (totalSessionDurationCalculated % 60));
    }

    public boolean isShow_multiplier() {
        return show_multiplier;
    }

    public void setShow_multiplier(boolean show_multiplier) {
        this.show_multiplier = show_multiplier;
    }

    public String getTutorialUrl() {
        return tutorialUrl;
    }

    public void setTutorialUrl(String tutorialUrl) {
        this.tutorialUrl = tutorialUrl;
    }

    /**
     * This field is public, so the database maps it like the other public fields; its accessors
     * are declared above it.
     */
    public boolean show_multiplier;

    public boolean isCreateCustomCycle() {
        return createCustomCycle;
    }

    public void setCreateCustomCycle(boolean createCustomCycle) {
        this.createCustomCycle = createCustomCycle;
    }
}
