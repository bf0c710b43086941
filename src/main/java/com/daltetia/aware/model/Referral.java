package com.daltetia.aware.model;

import java.io.Serializable;

/**
 * The invite copy from the referral_invite answer: whether a referral offer runs, its title and
 * description, and the text that goes before the invite link.
 */
public class Referral implements Serializable {

    private static final long serialVersionUID = -6286233711480164237L;
    private boolean referral;
    private String title;
    private String description;
    private String link_text;

    public Referral() {
    }

    public boolean isReferral() {
        return referral;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getLink_text() {
        return link_text;
    }
}
