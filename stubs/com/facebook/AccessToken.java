// Stand-in for the Facebook SDK's AccessToken (com.facebook): the token string is the account's email, which the
// Firebase Auth stand-in takes as the account.
package com.facebook;

public class AccessToken {

    private final String mToken;
    private final String mUserId;
    private final String mUserName;

    public AccessToken(String token, String userId, String userName) {
        mToken = token;
        mUserId = userId;
        mUserName = userName;
    }

    public String getToken() {
        return mToken;
    }

    public String getUserId() {
        return mUserId;
    }

    String getUserName() {
        return mUserName;
    }
}
