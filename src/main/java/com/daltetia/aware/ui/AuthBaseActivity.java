/*
 * Sets up Firebase and Google sign-in for the activities built on it and keeps them tied to the
 * stored login. onCreate reads the saved email, encoded email and provider from default
 * preferences. With no saved email it signs out at once; otherwise every subclass except
 * SplashActivity watches Firebase auth and sends the user to SplashActivity once the user is
 * signed out. logout resets analytics identity, stored preferences and in-memory lists, then signs
 * out of Firebase and the saved provider, and onDestroy detaches the auth listener.
 */
package com.daltetia.aware.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;

import com.crashlytics.android.Crashlytics;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.daltetia.aware.AwareApplication;
import com.daltetia.aware.Controller;
import com.daltetia.aware.R;
import com.daltetia.aware.ui.meditation.DiscoverFragment;
import com.daltetia.aware.utils.AwareTracker;
import com.daltetia.aware.utils.Utils;
import com.daltetia.aware.utils.constants.AppConfig;
import com.daltetia.aware.utils.util.SharedPrefsOnboarding;
import com.onesignal.OneSignal;

import org.json.JSONObject;

/**
 * Base class for Activities that require auth state information.
 */
public abstract class AuthBaseActivity extends AppCompatActivity implements GoogleApiClient.OnConnectionFailedListener {


    /**
     * enableAutoManage connects and disconnects this client along with the activity; logout and
     * logmeout use it for the Google sign-out.
     */
    protected GoogleApiClient mGoogleApiClient;

    protected FirebaseAuth auth;
    protected FirebaseAuth.AuthStateListener mAuthListener;
    public String mEncodedEmail;
    public String mProvider;
    /**
     * Kept non-null, because both its initial value and the preference default are empty strings,
     * so onCreate can check its length directly.
     */
    public String mSavedEmail = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Configure Google Sign In
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestScopes(new Scope("https://www.googleapis.com/auth/plus.login"))
                .requestEmail()
                .build();

        auth = FirebaseAuth.getInstance();

        // Build GoogleAPIClient with the Google Sign-In API and the above options.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // ENCODED_EMAIL and PROVIDER default to null, so logout skips the provider sign-out when
        // no provider was saved.
        mEncodedEmail = sp.getString("ENCODED_EMAIL", null);
        mProvider = sp.getString("PROVIDER", null);
        mSavedEmail = sp.getString("LOGGEDIN_EMAIL", "");

        // An empty saved email means no login is on record. Firebase is signed out, Google is
        // signed out too if connected, and no listener is registered, which leaves mAuthListener
        // null.
        if(mSavedEmail.length() == 0) {
            logmeout();
        } else {
            // SplashActivity is excluded, so the redirect below is never started from
            // SplashActivity itself.
            if (!(this instanceof SplashActivity)) {

                // Firebase calls this on registration with the current state and again on each
                // sign-in change. A null user clears the stored identity keys, triggers the
                // redirect and then unregisters the listener, so the redirect happens once per
                // activity.
                mAuthListener = new FirebaseAuth.AuthStateListener() {
                    @Override
                    public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                        FirebaseUser user = firebaseAuth.getCurrentUser();
                        if (user == null) {
                            // User is signed out
                            sp.edit().putString("ENCODED_EMAIL", null).commit();
                            sp.edit().putString("PROVIDER", null).commit();
                            sp.edit().putString("uid", null).commit();

                            takeUserToLoginScreenOnUnAuth();
                            auth.removeAuthStateListener(this);
                        }
                    }
                };
                auth.addAuthStateListener(mAuthListener);
            }
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Mirrors the instanceof check in onCreate; the null check covers the no-saved-email case,
        // where no listener was ever created.
        if (!(this instanceof SplashActivity)) {
            if (mAuthListener != null) {
                auth.removeAuthStateListener(mAuthListener);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }


    /* Logout */
    public void logout() {

        // The Logout event and the identify call still use mEncodedEmail, so they must run before
        // that field is emptied further down. Any JSON error only prints its stack trace.
        AwareTracker.clearMPSuperProperties();

        AwareTracker.trackMPEvent(this, "Logout", null);
        try {
            JSONObject props = new JSONObject();
            props.put("email", mEncodedEmail);
            props.put("Is Logged In", false);

            AwareTracker.identifyMPUser(this, mEncodedEmail, props);

        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!AppConfig.IS_DEBUG) {
            Crashlytics.setUserIdentifier("");
        }

        AwareApplication.singleton.setModleComponenet(null);
        AwareApplication.singleton.setModelModule(null);

        // Clearing default preferences removes LOGGEDIN_EMAIL, so the next AuthBaseActivity to be
        // created finds an empty saved email and signs out in onCreate.
        PreferenceManager.getDefaultSharedPreferences(this).edit().clear().apply();

        AwareApplication.singleton.getAmbiencePreferences().clear();
        AwareApplication.singleton.getSoundManager().stopAmbiance();

        AwareApplication.singleton.getMindyPrefs().clear();
        SharedPrefsOnboarding.getSharedPprefs().edit().clear().apply();

        getSharedPreferences("mindy_messages", 0).edit().clear().apply();

        getSharedPreferences("discover_courses", 0).edit().clear().apply();
        getSharedPreferences("discover_singles", 0).edit().clear().apply();
        getSharedPreferences("discover_content", 0).edit().clear().apply();


        getSharedPreferences("discover_all", 0).edit().clear().apply();
        getSharedPreferences("discover_recommended", 0).edit().clear().apply();
        getSharedPreferences("discover_favs", 0).edit().clear().apply();

        getSharedPreferences("model_currents", 0).edit().clear().apply();

        if (DiscoverFragment.getFavsIdsList() != null)
            DiscoverFragment.getFavsIdsList().clear();

        if (HomeFragment.getPreloadedCachedList() != null)
            HomeFragment.getPreloadedCachedList().clear();

        if (DiscoverFragment.getFavsList() != null)
            DiscoverFragment.getFavsList().clear();

        OneSignal.sendTag("logged_in", "no");

        Controller.clearInstance();

        mEncodedEmail = "";
        mSavedEmail = "";

        // mProvider still holds the value read in onCreate even though its preference was just
        // cleared, so the provider-specific sign-out still runs. Energizer reminders are removed
        // only inside this branch.
        if (mProvider != null) {
            if (auth != null) {

                Utils.removeAllEnergizerReminders(this);
                auth.signOut();

                if (mProvider.equals("google")) {
                    Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(
                            new ResultCallback<Status>() {
                                @Override
                                public void onResult(Status status) {

                                }
                            });
                } else if (mProvider.equals("facebook")) {
                    LoginManager.getInstance().logOut();
                }
            }
        }
    }

    /**
     * Signs out without touching analytics or cached data. The Google sign-out is sent only when
     * the API client is already connected; otherwise only Firebase is signed out.
     */
    protected void logmeout () {
        Utils.removeAllEnergizerReminders(this);
        auth.signOut();
        Controller.clearInstance();
        if (mGoogleApiClient.isConnected()) {
            Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(
                    new ResultCallback<Status>() {
                        @Override
                        public void onResult(Status status) {

                        }
                    });
        }

    }

    /**
     * Clears the static controller before leaving, and finish closes this activity as well as
     * starting SplashActivity in a fresh task.
     */
    private void takeUserToLoginScreenOnUnAuth() {
        AwareApplication.mController = null;
        /* Move user to SplashActivity, and remove the backstack */
        Intent intent = new Intent(AuthBaseActivity.this, SplashActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
