// Stand-in for Firebase Dynamic Links: short links are made and resolved in memory. The link of an opening
// intent comes from its data: a short link made here gives back its deep link; a long link gives its
// "link" parameter; any other data is the link itself. An intent without data has no link (null).
package com.google.firebase.dynamiclinks;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.firebase.internal.MainThread;

import java.util.HashMap;
import java.util.Map;

public class FirebaseDynamicLinks {

    private static FirebaseDynamicLinks sInstance;

    private final Map<String, Uri> mShortLinks = new HashMap<>();

    private FirebaseDynamicLinks() {
    }

    public static synchronized FirebaseDynamicLinks getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseDynamicLinks();
        }
        return sInstance;
    }

    public DynamicLink.Builder createDynamicLink() {
        return new DynamicLink.Builder();
    }

    public Task<PendingDynamicLinkData> getDynamicLink(Intent intent) {
        Uri data = intent == null ? null : intent.getData();
        if (data == null) {
            return MainThread.succeed(null);
        }
        Uri link;
        synchronized (this) {
            String path = data.getPath();
            link = path != null && path.length() > 1 ? mShortLinks.get(path.substring(1)) : null;
        }
        if (link == null) {
            String longLink = data.isHierarchical() ? data.getQueryParameter("link") : null;
            link = longLink != null ? Uri.parse(longLink) : data;
        }
        return MainThread.succeed(new PendingDynamicLinkData(link));
    }

    /** Keeps the deep link under a new short code (derived from the link, so one link gets one code). */
    synchronized String register(Uri link) {
        String code = Integer.toString(link.toString().hashCode() & 0x7fffffff, 36);
        while (mShortLinks.containsKey(code) && !mShortLinks.get(code).equals(link)) {
            code = code + "x";
        }
        mShortLinks.put(code, link);
        return code;
    }
}
