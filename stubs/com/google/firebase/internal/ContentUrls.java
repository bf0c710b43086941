// Part of the Firebase stand-ins: the shipped content names the app-API stand-in's media at its default
// base URL; when the run names another base (system property aware.api.url), the content follows it.
package com.google.firebase.internal;

public final class ContentUrls {
    private static final String SHIPPED_BASE = "http://localhost:8089/";

    private ContentUrls() {
    }

    public static String follow(String json) {
        String base = System.getProperty("aware.api.url");
        if (base == null || base.isEmpty() || base.equals(SHIPPED_BASE)) {
            return json;
        }
        return json.replace(SHIPPED_BASE, base.endsWith("/") ? base : base + "/");
    }
}
