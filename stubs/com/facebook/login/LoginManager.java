// Stand-in for the Facebook SDK's LoginManager (com.facebook.login): starts FacebookLoginActivity and turns its result
// into a LoginResult for the registered callback; keeps the current access token.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.Collection;

public class LoginManager {

    public static final int REQUEST_CODE_LOGIN = 0xFB01;

    private static LoginManager sInstance;

    private AccessToken mCurrentAccessToken;

    private LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (sInstance == null) {
            sInstance = new LoginManager();
        }
        return sInstance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(REQUEST_CODE_LOGIN, new CallbackManager.ActivityResultCallback() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                onLoginResult(resultCode, data, callback);
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        // The permissions are ignored and no dialog is shown, whereas the SDK asks the user to
        // grant them.
        activity.startActivityForResult(new Intent(activity, FacebookLoginActivity.class), REQUEST_CODE_LOGIN);
    }

    public void logOut() {
        // Only this object's token is dropped; the SDK's logOut also clears the shared current
        // AccessToken and Profile.
        mCurrentAccessToken = null;
    }

    private void onLoginResult(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
        if (resultCode == Activity.RESULT_CANCELED) {
            if (callback != null) {
                callback.onCancel();
            }
            return;
        }
        if (resultCode != Activity.RESULT_OK || data == null || data.getStringExtra(FacebookLoginActivity.EXTRA_TOKEN) == null) {
            if (callback != null) {
                callback.onError(new FacebookException("Unexpected login result"));
            }
            return;
        }
        mCurrentAccessToken = new AccessToken(data.getStringExtra(FacebookLoginActivity.EXTRA_TOKEN),
                data.getStringExtra(FacebookLoginActivity.EXTRA_USER_ID),
                data.getStringExtra(FacebookLoginActivity.EXTRA_USER_NAME));
        if (callback != null) {
            callback.onSuccess(new LoginResult(mCurrentAccessToken));
        }
    }
}
