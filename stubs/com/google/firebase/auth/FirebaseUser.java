// Stand-in for Firebase Auth's FirebaseUser: the signed-in account (uid, email, display name, providers).
package com.google.firebase.auth;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class FirebaseUser implements UserInfo {

    private final String mUid;
    private final String mEmail;
    private final String mDisplayName;
    private final List<UserInfo> mProviderData;

    FirebaseUser(String uid, String email, String displayName, List<String> providers) {
        mUid = uid;
        mEmail = email;
        mDisplayName = displayName;
        mProviderData = new ArrayList<>();
        mProviderData.add(new Provider("firebase"));
        for (String provider : providers) {
            mProviderData.add(new Provider(provider));
        }
    }

    public String getUid() {
        return mUid;
    }

    public String getEmail() {
        return mEmail;
    }

    /** Email accounts carry no display name; the app falls back to what the user typed. */
    public String getDisplayName() {
        return mDisplayName;
    }

    /**
     * Always null in this stub, while Firebase returns the account's photo URL when it has one.
     */
    public Uri getPhotoUrl() {
        return null;
    }

    @Override
    public String getProviderId() {
        return "firebase";
    }

    public List<? extends UserInfo> getProviderData() {
        return new ArrayList<>(mProviderData);
    }

    private static final class Provider implements UserInfo {
        private final String mProviderId;

        Provider(String providerId) {
            mProviderId = providerId;
        }

        @Override
        public String getProviderId() {
            return mProviderId;
        }
    }
}
