/*
 * Runs the app's launch screen. It sets up the Firebase and Facebook SDKs, fades in the splash
 * text and logo, and checks the installed versionCode against the database; only after that check
 * does it either restore a stored session or show the welcome pager. Google, Facebook and
 * email/password sign-ins all end in MyAuthResultHandler, which picks a setAuthenticatedUser*
 * method and then runs setUpUser, createUserInFirebase or createProfile, and finally start. start
 * loads the user and profile nodes and asks HomePresenter for timeline data, and onDataLoaded
 * routes the user to onboarding or to startMainActivity. Fields used here but not declared here
 * (mEncodedEmail, mProvider, auth, mGoogleApiClient) are the shared state these steps read, so
 * each path sets mEncodedEmail before setUpUser or start runs.
 */
package com.daltetia.aware.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.crashlytics.android.Crashlytics;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.github.florent37.viewanimator.AnimationListener;
import com.github.florent37.viewanimator.ViewAnimator;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.Scopes;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.iid.InstanceID;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.auth.UserInfo;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.google.firebase.firestore.FirebaseFirestore;
import com.daltetia.aware.AwareApplication;
import com.daltetia.aware.BuildConfig;
import com.daltetia.aware.Controller;
import com.daltetia.aware.R;
import com.daltetia.aware.customwidgets.HTMLZTextView;
import com.daltetia.aware.customwidgets.ZTextView;
import com.daltetia.aware.customwidgets.sweetalert.SweetAlertDialog;
import com.daltetia.aware.data.Data;
import com.daltetia.aware.di.DaggerModleComponenet;
import com.daltetia.aware.di.DataModelModule;
import com.daltetia.aware.model.AppVersion;
import com.daltetia.aware.model.Profile;
import com.daltetia.aware.model.User;
import com.daltetia.aware.services.DownloadSessionService;
import com.daltetia.aware.services.SessionPlayService;
import com.daltetia.aware.ui.home.energizers.EnergizerPlayerActivity;
import com.daltetia.aware.ui.home.timeline.HomePresenter;
import com.daltetia.aware.ui.home.timeline.HomeView;
import com.daltetia.aware.ui.home.timeline.ModelCurrentsData;
import com.daltetia.aware.ui.meditation.singles.SinglesPlayerActivity;
import com.daltetia.aware.ui.meditation.singles.SinglesPlayerService;
import com.daltetia.aware.ui.mindy.MindyActivity;
import com.daltetia.aware.ui.mindy.models.ModelMindyMessagesStatus;
import com.daltetia.aware.ui.onboarding.ActivityOnboardingStories;
import com.daltetia.aware.ui.player.AudioPlayerActivity;
import com.daltetia.aware.utils.AuthMigrator;
import com.daltetia.aware.utils.AwareTracker;
import com.daltetia.aware.utils.UtilFunctions;
import com.daltetia.aware.utils.Utils;
import com.daltetia.aware.utils.constants.AppConfig;
import com.daltetia.aware.utils.log.LogMe;
import com.daltetia.aware.utils.util.SharedPrefsOnboarding;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.nightonke.wowoviewpager.WoWoViewPager;
import com.onesignal.OneSignal;
import com.rd.PageIndicatorView;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.inject.Inject;

import org.json.JSONObject;

/**
 * Implements HomeView so the injected HomePresenter can call back onDataLoaded or
 * onPresentationError once timeline data is fetched; sessionCountersMap and onMindyMessagesStatus
 * have empty bodies.
 */
public class SplashActivity extends AuthBaseActivity implements HomeView {
    /**
     * One request code serves both the Google sign-in intent and the recovery intent started from
     * UserRecoverableAuthException, so onActivityResult handles both results the same way.
     */
    public static final int RC_GOOGLE_LOGIN = 1;
    private static final String TAG = "SplashActivity";
    /**
     * Seconds between automatic welcome-pager page changes. Every place that posts the scroll step
     * multiplies it by 1000, so 3 becomes a 3000 ms delay.
     */
    private static final long VIEWPAGER_SCROLL_DELAY = 3;
    private static final String LOG_TAG = SplashActivity.class.getSimpleName();
    @BindView(R.id.splash_img_logo) ImageView mLogo;
    @BindView(R.id.splash_layout_logo) LinearLayout logoLayout;
    @BindView(R.id.splash_viewFlipper) ViewStub welcomePagerStub;
    @BindView(R.id.splash_login_btn_facebook) LoginButton mLoginBtnFacebook;
    @BindView(R.id.splash_social_view) LinearLayout mSocialLoginView;
    @BindView(R.id.splash_login) LinearLayout mLoginLayout;
    @BindView(R.id.splash_btnLogin) Button btnLogin;
    @BindView(R.id.splash_reset_password) ZTextView btnResetPassword;
    @BindView(R.id.splash_lblLogin) Button lblLogin;
    @BindView(R.id.splash_signup) LinearLayout layoutFormSignup;
    @BindView(R.id.username) EditText txtName;
    @BindView(R.id.email) EditText singupEmail;
    @BindView(R.id.password) EditText signupPassword;
    @BindView(R.id.splash_btnSingup) Button btnSignUp;
    @BindView(R.id.login_form) RelativeLayout layoutFormLogin;
    @BindView(R.id.splash_social_view_btn_facebook) LinearLayout mBtnFacebook;
    @BindView(R.id.splash_social_view_btn_google) LinearLayout mBtnGoogle;
    @BindView(R.id.splash_login_lblTitle) ZTextView lblTitle;
    @BindView(R.id.splash_login_lblDescription) ZTextView lblDescription;
    @BindView(R.id.password_confirm) EditText txtNewChangePassord;
    @BindView(R.id.btnSignup) Button lblSignUp;
    @BindView(R.id.loginUsername) EditText loginEmail;
    @BindView(R.id.loginPassword) EditText loginPassword;
    @BindView(R.id.splash_logo_text) HTMLZTextView splashText;
    /**
     * Filled by start from the users node. startMainActivity and startOnboardingActivity read its
     * user id, so they can only run after start has set it.
     */
    public User userDataModel;
    /**
     * Filled in start from the profile node and passed to the onboarding screen as an extra.
     */
    public Profile userProfileModel;
    /**
     * Set in handleSignInResult. Both the background token task and setAuthenticatedUserGoogle
     * read its email.
     */
    GoogleSignInAccount mGoogleAccount;
    /**
     * True while a recovery intent from the token task is pending, which stops a second one from
     * being launched. onActivityResult clears it when any RC_GOOGLE_LOGIN result returns.
     */
    private boolean mGoogleIntentInProgress;
    private CallbackManager callbackManager;
    /**
     * The one progress dialog shared by every sign-in path. It is built non-cancellable in
     * initViews, so each success and failure branch has to dismiss it itself.
     */
    private ProgressDialog mAuthProgressDialog;
    /**
     * Milliseconds the splash stays up. The logged-out paths post their fade-out 300 ms earlier,
     * at 2700 ms, and the two 500 ms fades then run in sequence.
     */
    private int WELCOME_SCREEN_TIME_OUT = 3000;
    /**
     * One editor is reused for every preference write here. Some writes use commit, which is
     * synchronous, and others use apply, which writes in the background.
     */
    private SharedPreferences mSharedPref;
    private SharedPreferences.Editor mSharedPrefEditor;
    /**
     * Registered only in the stored-session branch of onPostVersionCheckCreate and removed in
     * onPause.
     */
    private FirebaseAuth.AuthStateListener mAuthStateListener;
    /**
     * The delayed splash step and its handler are kept in fields so stopSplashDelay can cancel a
     * pending step when the user backs out.
     */
    private Runnable splashRunnable;
    private Handler splashHanlder;
    private PageIndicatorView pageIndicatorView;
    private WelcomeViewPagerView pagerView;
    private WoWoViewPager viewPager;
    private Handler handler;
    /**
     * Auto-scroll step for the welcome pager. It reposts itself on handler after each run, so the
     * loop only ends when stopViewPagerAutoScroll or a touch removes it.
     */
    private Runnable timeCounter;
    /**
     * Null until the ViewStub is first inflated in showWelcomePager. onBackPressed checks for null
     * before reading its visibility.
     */
    private View welcomeView;
    /**
     * Filled from the default display in onCreate and handed to WelcomeViewPagerView when the
     * pager is built.
     */
    final DisplayMetrics metrics = new DisplayMetrics();
    private boolean scrollPaused = false;
    /**
     * Root database reference set in onCreate. createUserInFirebase and pushDeviceDetails write
     * paths relative to it.
     */
    private DatabaseReference mFirebaseRef;
    /**
     * Set from the Graph response before loginWithFacebook and read by
     * setAuthenticatedUserFacebook after Firebase sign-in, so they carry the email and gender
     * across that asynchronous hop. An empty string means no email was received.
     */
    String mEmailFromFacebook = "";
    String mGenderFromFacebook = "";
    @Inject
    public ModelCurrentsData modelCurrentsData;
    @Inject
    public HomePresenter homePresenter;
    ValueEventListener singupUidMapEventListener;
    private SweetAlertDialog updateDialog;
    /**
     * Kept so onDestroy can detach the value listener that checkVersion registers.
     */
    private DatabaseReference mVersionRef;
    private ValueEventListener mVersionListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both SDKs are initialised before the layout, which holds a Facebook LoginButton, is
        // inflated and before Firestore is used below.
        FirebaseApp.initializeApp(this);
        FacebookSdk.sdkInitialize(getApplicationContext());
        setContentView(R.layout.activity_splash);
        // Binds every @BindView field. Each view field is null until this call, so no view access
        // can move above it.
        ButterKnife.bind(this);
        // Fills metrics with the display size for the welcome pager built later.
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        mSharedPref = PreferenceManager.getDefaultSharedPreferences(SplashActivity.this);
        mSharedPrefEditor = mSharedPref.edit();

        // Firestore network access follows connectivity at launch only. When offline, Firestore is
        // switched off so its reads come from the local cache.
        if (Utils.isOnline()) {
            LogMe.i("", "SplashActivity ---> Device is online. Enabled network on db");
            FirebaseFirestore.getInstance().enableNetwork();
        } else {
            LogMe.i("", "SplashActivity ---> Device is offline. Disabled network on db");
            FirebaseFirestore.getInstance().disableNetwork();
        }

        ((AwareApplication) getApplication()).getAppComponent().inject(this);

        homePresenter.attachView(this);

        // The status bar colour setter exists only from Lollipop, and it needs the
        // system-bar-background flag added first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.LTGRAY);
        }


        // Colours the first case-insensitive match of "Deep" in the layout's splash text with the
        // primary colour. If there is no match the text shows unchanged.
        splashText.setText(makeSectionOfTextBlue(splashText.getText().toString(),
                "Deep"));

        // Both views get hardware layers for their alpha fades. Each layer is reset to
        // LAYER_TYPE_NONE in that view's own stop callback, so it is not kept once the fade ends.
        splashText.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        logoLayout.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        // Both views start invisible. The text fades in over 600 ms after a 300 ms delay, and the
        // logo starts only when the text animation stops, so the logo is fully shown about 1500 ms
        // after launch.
        splashText.setAlpha(0);
        logoLayout.setAlpha(0);

        ViewAnimator
                .animate(splashText)
                .startDelay(300)
                .alpha(0, 1)
                .interpolator(new AccelerateDecelerateInterpolator())
                .duration(600)
                .onStop(new AnimationListener.Stop() {
                    @Override
                    public void onStop() {
                        splashText.setLayerType(View.LAYER_TYPE_NONE, null);
                        ViewAnimator
                                .animate(logoLayout)
                                .alpha(0, 1)
                                .interpolator(new AccelerateDecelerateInterpolator())
                                .duration(600)
                                .onStop(new AnimationListener.Stop() {
                                    @Override
                                    public void onStop() {
                                        logoLayout.setLayerType(View.LAYER_TYPE_NONE, null);
                                    }
                                })
                                .start();
                    }
                })
                .start();

        // The progress dialog is created before the sign-in setups, and their click handlers show
        // it.
        initViews();
        setupGoogleSignIn();
        setupFacebookSignIn();
        mFirebaseRef = FirebaseDatabase.getInstance().getReference();

        // The migration result only decides what is logged. checkVersion runs on success and on
        // failure, so a failed migration still lets the launch continue.
        AuthMigrator.getInstance().migrate().continueWith(new Continuation<AuthResult, Object>() {
            @Override
            public Void then(Task<AuthResult> task) throws Exception {
                if (task.isSuccessful()) {
                    if (task.getResult().getUser() != null) {
                        LogMe.i("AuthMigrator", task.getResult().getUser().getUid() + " , " + task.getResult().getUser().getEmail());
                    } else {
                        LogMe.i("AuthMigrator", "No legacy auth user identified");
                    }
                }else {
                    LogMe.i("AuthMigrator","Error");
                    task.getException().printStackTrace();
                }
                // Every later launch step waits on this call, since onPostVersionCheckCreate runs
                // only from the version listener or the update dialog.
                checkVersion();
                return null;
            }
        });

        AwareTracker.trackGAScreenView(SplashActivity.this,
                "Splash Screen");

        /*
         * Sign up new account
         */
        btnSignUp.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Checks run in order: name, email, empty password, password length. The first
                // failure shows its message and stops, so a valid name and email with a
                // 5-character password stop at the length check.
                if (TextUtils.isEmpty(txtName.getText().toString())) {
                    Utils.boastMe("Enter your name");
                    return;
                }
                if (!Utils.isValidEmail(singupEmail.getText().toString())) {
                    Utils.boastMe("Enter a valid email id");
                    return;
                }
                if (TextUtils.isEmpty(signupPassword.getText().toString())) {
                    Utils.boastMe("Enter your password");
                    return;

                }
                if (signupPassword.getText().toString().length() < 6) {
                    Utils.boastMe("Enter a secure password with at" +
                            " least 6 characters");
                    return;
                }
                // The raw field text is passed without trimming, so surrounding spaces reach
                // Firebase as typed.
                createAccount(txtName.getText().toString(),
                        singupEmail.getText().toString(),
                        signupPassword.getText().toString());
            }
        });

        /*
         * Login or reset password or change password
         */
        btnLogin.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                // One button serves three modes, read from which fields are visible. A visible
                // confirm field means change password, a visible password field means sign in, and
                // neither means send a reset email.
                if (!Utils.isValidEmail(loginEmail.getText().toString())) {
                    Utils.boastMe("Enter a valid email id");
                    return;
                }
                if(txtNewChangePassord.getVisibility() == View.VISIBLE) {
                    if (TextUtils.isEmpty(loginPassword.getText().toString()) ||
                            TextUtils.isEmpty(txtNewChangePassord.getText().toString())) {
                        Utils.boastMe("Enter your password");
                        return;
                    }

                    if (txtNewChangePassord.getText().toString().length() < 6) {
                        Utils.boastMe("Enter a secure password with at" +
                                " least 6 characters");
                        return;
                    }

                    // The dialog is shown only when it is not already up, so a double tap doesn't
                    // stack show calls.
                    if (mAuthProgressDialog != null && !mAuthProgressDialog.isShowing())
                        mAuthProgressDialog.show();
                    // Firebase's confirmPasswordReset takes the action code first and the new
                    // password second, so the first password field's text is passed in the code
                    // position.
                    auth
                            .confirmPasswordReset(loginPassword.getText().toString(),
                                    txtNewChangePassord.getText().toString())
                            .addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(Task<Void> task) {
                                    if (task.isSuccessful()) {
                                        Utils.boastMe("Password changed");
                                        // On success, showLogin closes the progress dialog through
                                        // clearFields and puts the form back into sign-in mode.
                                        showLogin();
                                    }
                                    else {
                                        Utils.boastMe("There was an error while resetting your password. Please check your old password and try again.");
                                        if (mAuthProgressDialog != null && mAuthProgressDialog.isShowing())
                                            mAuthProgressDialog.dismiss();
                                    }
                                }
                            });
                }
                else if (loginPassword.getVisibility() == View.VISIBLE) {
                    if (TextUtils.isEmpty(loginPassword.getText().toString())) {
                        Utils.boastMe("Enter your password");
                        return;
                    }
                    // Hides the keyboard before signing in. A failure here is only printed, so it
                    // never blocks the login call.
                    try {
                        InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    loginToAccount(loginEmail.getText().toString()
                            , loginPassword.getText().toString());
                }
                else
                    resetPassword(loginEmail.getText().toString());
            }
        });

        btnResetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The link's own label holds the state. showResetPassword sets it to "Login" and
                // showLogin sets it to "Forgot Password?", so each click flips between the two
                // forms.
                if (!btnResetPassword.getText().equals("Login")) {
                    showResetPassword();
                }else {
                    showLogin();
                }
            }
        });

        lblLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLogin();
            }
        });

        lblSignUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // From the login form, "sign up" goes back to the welcome pager rather than
                // straight to the sign-up form.
                showWelcomePager();
            }
        });


        // A toast marks debug-mode builds at every launch.
        if (BuildConfig.DEBUG_MODE)
            Utils.boastMe("Staging");
        AwareTracker.sendGA(SplashActivity.this, "Splash Screen", "Opened App");
    }

    /**
     * Runs after the version check passes or after the user postpones an optional update. The
     * stored ENCODED_EMAIL, which MyAuthResultHandler writes after a sign-in, is the switch. If it
     * is empty the user is treated as logged out; otherwise the method waits for FirebaseAuth to
     * report its current user.
     */
    private void onPostVersionCheckCreate() {
        try {
            String encodedEmail = mSharedPref.getString("ENCODED_EMAIL", "");
            // The stored email has already been read into a local, so the branch below still uses
            // the value it had before this logout.
            if (auth.getCurrentUser() == null) {
                logout();
            }

            // With no stored email: log out, prefetch the Day 1 audio, then schedule the fade-out
            // at 2700 ms. After text and logo fade for 500 ms each, the welcome pager replaces the
            // splash.
            if (encodedEmail.length() == 0) {
                logmeout();
                LogMe.i("", "=====================A====Logged out");
                checkAndDownloadDay1Session();
                splashRunnable = new Runnable() {
                    @Override
                    public void run() {
                        ViewAnimator
                                .animate(splashText)
                                .fadeOut()
                                .duration(500)
                                .onStop(new AnimationListener.Stop() {
                                    @Override
                                    public void onStop() {
                                        ViewAnimator
                                                .animate(logoLayout)
                                                .fadeOut()
                                                .duration(500)
                                                .onStop(new AnimationListener.Stop() {
                                                    @Override
                                                    public void onStop() {
                                                        // The pager is shown first and the splash views are
                                                        // hidden after it, once both fades have finished.
                                                        showWelcomePager();
                                                        changeWelcomeLayoutVisibility(true);
                                                    }
                                                })
                                                .start();
                                    }
                                })
                                .start();
                    }
                };
                splashHanlder = new Handler();
                splashHanlder.postDelayed(splashRunnable, WELCOME_SCREEN_TIME_OUT - 300);

            } else {
                // FirebaseAuth calls this listener once when it is added, with the current state,
                // and again on each change. The same branches can therefore run more than once
                // while it stays registered.
                mAuthStateListener = new FirebaseAuth.AuthStateListener() {
                    @Override
                    public void onAuthStateChanged(final FirebaseAuth firebaseAuth) {
                        LogMe.i("", "==========================onAuthStateChanged======");
                        // Dismiss is called even though this path never showed the dialog; a
                        // dialog that isn't showing is left as it is.
                        mAuthProgressDialog.dismiss();

                        if (firebaseAuth.getCurrentUser() != null) {
                            // The static flag read by onBackPressed to decide whether back leaves
                            // or goes to the login form.
                            AwareApplication.isLoggedIn = true;
                            LogMe.i("", "=========================Logged in");
                            // Stores the uid with commit so it is on disk before the delayed step
                            // runs.
                            mSharedPrefEditor.putString("uid", "" + firebaseAuth.getCurrentUser().getUid()).commit();
                            splashRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    // mEncodedEmail must be set before this point. On this path it
                                    // comes from the stored ENCODED_EMAIL, read in AuthBaseActivity.
                                    AwareApplication.mController = Controller.newInstance(mEncodedEmail);
                                    start(firebaseAuth);
                                }
                            };
                            splashHanlder = new Handler();
                            // A signed-in user waits the full 3000 ms, with no fade-out, before
                            // start loads their data.
                            splashHanlder.postDelayed(splashRunnable, WELCOME_SCREEN_TIME_OUT);
                        } else {
                            // Same timing and transition as the empty-email path, but Firebase
                            // reported no user for a stored email.
                            LogMe.i("", "=====================B====Logged out");
                            splashRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    ViewAnimator
                                            .animate(splashText)
                                            .fadeOut()
                                            .duration(500)
                                            .onStop(new AnimationListener.Stop() {
                                                @Override
                                                public void onStop() {
                                                    ViewAnimator
                                                            .animate(logoLayout)
                                                            .fadeOut()
                                                            .duration(500)
                                                            .onStop(new AnimationListener.Stop() {
                                                                @Override
                                                                public void onStop() {
                                                                    showWelcomePager();
                                                                    changeWelcomeLayoutVisibility(true);
                                                                }
                                                            })
                                                            .start();
                                                }
                                            })
                                            .start();
                                }
                            };
                            splashHanlder = new Handler();
                            splashHanlder.postDelayed(splashRunnable, WELCOME_SCREEN_TIME_OUT - 300);
                        }
                    }
                };
                auth.addAuthStateListener(mAuthStateListener);
            }
        }catch (Exception e){
            // Any exception here is swallowed, printed only in debug builds, and the launch stops
            // on the splash screen.
            if(AppConfig.IS_DEBUG){
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the shared auth progress dialog. setCancelable(false) means the back key does not
     * close it.
     */
    private void initViews() {
        mAuthProgressDialog = new ProgressDialog(this);
        mAuthProgressDialog.setTitle(getString(R.string.progress_dialog_loading));
        mAuthProgressDialog.setMessage(getString(R.string.progress_dialog_authenticating_with_firebase));
        mAuthProgressDialog.setCancelable(false);
    }

    private void setupGoogleSignIn() {
        // The visible Google row is a plain layout, so it is wired to the same handler the welcome
        // pager's Google button uses.
        mBtnGoogle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSignInGooglePressed(view);
            }
        });
    }

    /**
     * Launches the Google account picker through mGoogleApiClient and shows the progress dialog.
     * The result returns through onActivityResult with RC_GOOGLE_LOGIN.
     */
    public void onSignInGooglePressed(View view) {
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        startActivityForResult(signInIntent, RC_GOOGLE_LOGIN);
        mAuthProgressDialog.show();
    }


    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        mAuthProgressDialog.dismiss();
        String errorMessage = connectionResult.toString();
        showErrorToast(errorMessage);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_GOOGLE_LOGIN) {
            // Cleared for any returning Google result, including one from a recovery intent, so a
            // later recoverable error can launch a new one.
            mGoogleIntentInProgress = false;
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        }
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * On success the account is kept and token fetching starts. On a failure or a null result, a
     * toast is shown, the Google client is signed out if connected, and the progress dialog is
     * closed.
     */
    private void handleSignInResult(GoogleSignInResult result) {
        if (result != null) {
            LogMe.d(LOG_TAG, "handleSignInResult:" + result.isSuccess());
            if (result.isSuccess()) {
                mGoogleAccount = result.getSignInAccount();
                getGoogleOAuthTokenAndLogin();
            } else {
                // A user cancel gets a generic message; any other status shows the status message
                // from Play services.
                if (result.getStatus().getStatusCode() == GoogleSignInStatusCodes.SIGN_IN_CANCELLED) {
                    showErrorToast("An error occurred while signing in");
                } else {
                    String errorMessage = "Error handling the sign in: " + result.getStatus().getStatusMessage();
                    showErrorToast(errorMessage);
                }
                if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
                    Auth.GoogleSignInApi.signOut(mGoogleApiClient);
                }

                /* Make sure that the loading screen routine is always called */
                mAuthProgressDialog.dismiss();
            }
        } else {
            /* Make sure that the loading screen routine is always called */
            mAuthProgressDialog.dismiss();
            showErrorToast("Error while signing in");
            if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
                Auth.GoogleSignInApi.signOut(mGoogleApiClient);
            }
        }
    }

    /**
     * Fetches an OAuth access token for the chosen account on a background thread, because
     * GoogleAuthUtil.getToken blocks and must not run on the main thread. It then signs in to
     * Firebase on the main thread in onPostExecute.
     */
    private void getGoogleOAuthTokenAndLogin() {
        /* Get OAuth token in Background */
        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
            // Written in doInBackground and read in onPostExecute; it is set only by the network
            // and non-recoverable auth error branches.
            String errorMessage = null;

            @Override
            protected String doInBackground(Void... params) {
                String token = null;

                try {
                    // The scope string is the oauth2_format resource filled with the profile
                    // scope, with " email" appended after a space.
                    String scope = String.format(getString(R.string.oauth2_format), new Scope(Scopes.PROFILE)) + " email";
                    token = GoogleAuthUtil.getToken(SplashActivity.this, mGoogleAccount.getEmail(), scope);
                } catch (IOException transientEx) {
                    /* Network or server error */
                    LogMe.e(LOG_TAG, getString(R.string.google_error_auth_with_google) + transientEx);
                    errorMessage = getString(R.string.google_error_network_error) + transientEx.getMessage();
                } catch (UserRecoverableAuthException e) {
                    LogMe.w(LOG_TAG, getString(R.string.google_error_recoverable_oauth_error) + e.toString());
                    /* We probably need to ask for permissions, so start the intent if there is none pending */
                    if (!mGoogleIntentInProgress) {
                        mGoogleIntentInProgress = true;
                        Intent recover = e.getIntent();
                        startActivityForResult(recover, RC_GOOGLE_LOGIN);
                    }
                } catch (GoogleAuthException authEx) {
                    LogMe.e(LOG_TAG, " " + authEx.getMessage());
                    errorMessage = getString(R.string.google_error_auth_with_google) + authEx.getMessage();
                }
                return token;
            }

            @Override
            protected void onPostExecute(String token) {
                // There are three outcomes: a token signs in, an error message closes the dialog
                // and shows a toast, and both null (the recovery case) does nothing.
                if (token != null) {
                    loginWithGoogle(token);
                    LogMe.i("", " Successfully got OAuth token, now login with Google");
                } else if (errorMessage != null) {
                    /* Make sure that the loading screen routine is always called */
                    mAuthProgressDialog.dismiss();
                    showErrorToast(errorMessage);
                }
            }
        };
        task.execute();
    }

    private void loginWithGoogle(String token) {
        // GoogleAuthProvider.getCredential takes an ID token first and an access token second.
        // Only the access token fetched above is supplied, with null in the ID-token position.
        AuthCredential credential = GoogleAuthProvider.getCredential(null, token);
        auth.signInWithCredential(credential).addOnCompleteListener(new MyAuthResultHandler("google"));
    }


    public void setupFacebookSignIn() {
        // Facebook login asks for the public profile and email read permissions; without the email
        // permission the Graph response below has no email.
        mLoginBtnFacebook.setReadPermissions(Arrays.asList("public_profile", "email"));
        // The manager has to exist before registerCallback, and onActivityResult forwards every
        // result to it.
        callbackManager = CallbackManager.Factory.create();

        // The visible Facebook row only shows the dialog and clicks the hidden LoginButton, so the
        // real login uses that button's permissions and the callback registered below.
        mBtnFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mAuthProgressDialog.show();
                mLoginBtnFacebook.performClick();
            }
        });

        // Registering CallbackManager with the LoginButton
        mLoginBtnFacebook.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(final LoginResult loginResult) {
                LogMe.i("", "facebook login success");
                // After Facebook login, a Graph "me" request fetches the fields listed below. Only
                // a non-empty email lets Firebase sign-in go ahead; otherwise a dialog explains
                // the problem.
                GraphRequest request = GraphRequest.newMeRequest(
                        loginResult.getAccessToken(),
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(JSONObject object, GraphResponse response) {
                                if (response.getError() == null) {
                                    LogMe.i("", "---------------FB Data dump----------------");
                                    LogMe.i("", "" + object.toString());
                                    LogMe.i("", "---------------FB Data dump----------------");

                                    // optString returns an empty string when the key is absent, so
                                    // an account that shares no email reaches the length check
                                    // below.
                                    String email = object.optString("email");
                                    object.optString("id");
                                    mGenderFromFacebook = object.optString("gender");
                                    mEmailFromFacebook = email;
                                    if (mEmailFromFacebook == null || mEmailFromFacebook.length() == 0) {
                                        showEmailDialogBox("Facebook");
                                        return;
                                    }
                                    loginWithFacebook(loginResult.getAccessToken().getToken());

                                }
                            }
                        });

                // The fields parameter restricts the me request to the named profile fields; email
                // and gender are the only ones this callback keeps.
                Bundle parameters = new Bundle();
                parameters.putString("fields", "id, first_name, last_name, email, gender, birthday, location");
                request.setParameters(parameters);
                request.executeAsync();
            }

            @Override
            public void onCancel() {
                // A cancelled or failed Facebook login only closes the dialog, leaving the user on
                // the current form.
                if (mAuthProgressDialog != null && mAuthProgressDialog.isShowing())
                    mAuthProgressDialog.dismiss();
            }

            @Override
            public void onError(FacebookException error) {
                LogMe.i("", "" + error);
                if (mAuthProgressDialog != null && mAuthProgressDialog.isShowing())
                    mAuthProgressDialog.dismiss();

            }
        });
    }

    /**
     * Exchanges the Facebook access token for a Firebase credential; the result is handled by
     * MyAuthResultHandler tagged "facebook".
     */
    private void loginWithFacebook(String token) {
        AuthCredential credential = FacebookAuthProvider.getCredential(token);
        auth.signInWithCredential(credential).addOnCompleteListener(new MyAuthResultHandler("facebook"));
    }

    /**
     * Uses the email captured from the Graph response rather than the one on the Firebase user. It
     * encodes that email into mEncodedEmail with Utils.encodeEmail and passes the Facebook gender
     * on to setUpUser.
     */
    private void setAuthenticatedUserFacebook(FirebaseAuth auth) {
        if (mEmailFromFacebook.length() == 0) {
            showErrorToast("No email id provided");
        } else {
            mProvider = "facebook";
            mEncodedEmail = Utils.encodeEmail(mEmailFromFacebook);
            setUpUser(mGenderFromFacebook, mEncodedEmail, auth);
        }
    }

    /**
     * For password sign-in the email comes from the Firebase user, and the gender passed on is
     * empty.
     */
    private void setAuthenticatedUserPassword(FirebaseAuth auth) {
        String email = auth.getCurrentUser().getEmail().toString();
        mProvider = "password";
        if (!TextUtils.isEmpty(email)) {
            mEncodedEmail = Utils.encodeEmail(email);
            setUpUser("", mEncodedEmail, auth);
        } else {
            showErrorToast("No email id provided");
            // Without an email the user is logged out, and the progress dialog is not closed here.
            logmeout();
        }
    }

    private void showErrorToast(String message) {
        Toast.makeText(SplashActivity.this, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Final step for a returning user. It records the app open in Mixpanel, clears the "feedback"
     * preferences, retargets the launch intent to the right screen, sets user identity for the
     * tracker, Crashlytics, Mixpanel and OneSignal, and finishes this activity.
     */
    private void startMainActivity() {
        MixpanelAPI.People people = AwareApplication.mixPanel.getPeople();
        people.identify(mEncodedEmail);
        people.increment("App Open Count", 1);
        AwareTracker.trackMPEvent(SplashActivity.this, "App Open", null);
        getSharedPreferences("feedback", Context.MODE_PRIVATE).edit().clear().commit();
        setUserInMixpanel(userDataModel, "");
        // The launch intent itself is reused, so its action, data and extras travel to whichever
        // activity setClass picks below.
        Intent intent = getIntent();
        String action = intent.getAction();

        // Priority order: a running session player opens AudioPlayerActivity, then a running
        // singles player opens SinglesPlayerActivity, and only then does the intent action decide.
        // Opening the app during playback therefore returns to the player.
        boolean isSessionRunning = UtilFunctions.isServiceRunning(SessionPlayService.class.getName(), getApplicationContext());
        boolean isSinglePlayServiceRunnning = UtilFunctions.isServiceRunning(SinglesPlayerService.class.getName(), getApplicationContext());

        if (isSessionRunning) {
            intent.setClass(SplashActivity.this, AudioPlayerActivity.class);
        } else {
            if (isSinglePlayServiceRunnning) {
                intent.setClass(SplashActivity.this, SinglesPlayerActivity.class);
            } else {
                // With extras, the energizer action opens the energizer player in a fresh task.
                // Without extras it falls back to MainActivity with a Previous Screen marker.
                if (action != null && action.contains("com.daltetia.audioplayer.energizer.start.play")) {
                    Bundle extras = getIntent().getBundleExtra("extras");
                    if (extras != null) {
                        intent.putExtra("extras", extras);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.setClass(SplashActivity.this, EnergizerPlayerActivity.class);
                    } else {
                        LogMe.i("", "Extras was null. Coming from Alarm Service and eng notification. Fuck it!");
                        extras = new Bundle();
                        extras.putString("Previous Screen", "Splash Screen");
                        intent.putExtra("extras", extras);
                        intent.setClass(SplashActivity.this, MainActivity.class);
                    }
                } else if (action != null && action.equals("com.daltetia.aware.BLOG_RESOURCE_OPEN")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("resource_url", intent.getStringExtra("resource_url"));
                    intent.putExtra("extras", bundle);
                    intent.setAction(action);
                    intent.setClass(SplashActivity.this, MainActivity.class);
                } else if (action != null && action.equals("com.daltetia.aware.MINDY_MESSAGE")) {
                    intent.setAction(action);
                    intent.setClass(SplashActivity.this, MindyActivity.class);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("Previous Screen", "Splash Screen");
                    intent.putExtra("extras", bundle);
                    intent.setClass(SplashActivity.this, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                }
            }
        }
        if (mAuthProgressDialog != null && mAuthProgressDialog.isShowing())
            mAuthProgressDialog.dismiss();
        // Needs userDataModel from start; reaching this point without it throws a
        // NullPointerException.
        AwareApplication.mTracker.set("&uid", userDataModel.getUserId());

        if (!AppConfig.IS_DEBUG) {
            // Crashlytics is tagged only in non-debug builds, here with the Firebase uid.
            Crashlytics.setUserIdentifier(userDataModel.getUserId());
        }
        try {
            JSONObject mixpanelProps = new JSONObject();
            mixpanelProps.put("Is Logged In", true);
            mixpanelProps.put("Registration Method", mProvider);
            AwareTracker.identifyMPUser(SplashActivity.this, mEncodedEmail, mixpanelProps);
        } catch (Exception e) {
            if (!AppConfig.IS_DEBUG) {
                Crashlytics.logException(e);
            }
            e.printStackTrace();
        }
        // A fresh Controller is created for the encoded email even if one already exists, so later
        // screens get a controller for this user.
        AwareApplication.mController = Controller.newInstance(mEncodedEmail);
        // OneSignal tags let push messages target this user by encoded email and uid.
        OneSignal.sendTag("email", "" + mEncodedEmail);
        OneSignal.sendTag("uid", "" + userDataModel.getUserId());
        startActivity(intent);

        // Finishing removes the splash from the back stack, so back from the next screen does not
        // return here.
        finish();
    }

    /**
     * Builds Mixpanel people properties from the user model. The stored email is decoded back for
     * $email, and any JSON or tracking exception is only printed.
     */
    private void setUserInMixpanel(User userDataModel, String gender) {
        try {
            JSONObject json = new JSONObject();
            json.put("$first_name", userDataModel.getName());
            json.put("Gender", gender);
            json.put("$email", Utils.decodeEmail(userDataModel.getEmail()));
            json.put("Date Created", Utils.getCurrentTime());
            AwareTracker.identifyMPUser(SplashActivity.this, mEncodedEmail, json);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private int hourOfTheDay() {
        Calendar now = Calendar.getInstance();
        return now.get(Calendar.HOUR_OF_DAY);
    }

    private long hoursSinceEpoch() {

        Date currentDate = new Date();
        long milliSeconds = currentDate.getTime();

        return (milliSeconds / 1000) * 60 * 60;
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // The listener is added only in onPostVersionCheckCreate, not in onResume.
        if (mAuthStateListener != null) {
            auth.removeAuthStateListener(mAuthStateListener);
        }
    }

    /**
     * When the Google client is connected, the account email is lowercased and saved as
     * GOOGLE_EMAIL. Otherwise the saved value is used, and with neither the user is logged out.
     */
    private void setAuthenticatedUserGoogle(FirebaseAuth auth) {
        String email = null;
        if (mGoogleApiClient.isConnected()) {
            LogMe.i("SplashActivity", "--------------------------------");
            mProvider = "google";
            email = mGoogleAccount.getEmail().toLowerCase();
            // Saved with apply so a later disconnected client can still read it in the else
            // branch.
            mSharedPrefEditor.putString("GOOGLE_EMAIL", email).apply();
        }else{
            email = mSharedPref.getString("GOOGLE_EMAIL", null);
        }

        if (!TextUtils.isEmpty(email)) {
            mEncodedEmail = Utils.encodeEmail(email);
            setUpUser("", mEncodedEmail, auth);
        } else {
            logmeout();
        }
    }


    /**
     * Works out a display name: the Firebase display name, else the sign-up name field, else
     * empty. It records analytics and device details, then reads users/<encoded email> once. No
     * node means a first sign-in and createUserInFirebase writes it; an existing node goes
     * straight to createProfile.
     */
    private void setUpUser(final String gender, final String encodedEmail, final FirebaseAuth authData) {
        String name = null;
        name = authData.getCurrentUser().getDisplayName();

        if (name == null) {
            // For Google and Facebook sign-ins the sign-up name field is normally empty, so the
            // fallback yields an empty name.
            name = txtName.getText().toString();
        }
        if(name == null || name.length() == 0){
            name = "";
        }

        // The path uses the field mEncodedEmail. Each caller has just set it to the same value it
        // passes as encodedEmail.
        DatabaseReference mUserExists = FirebaseDatabase.getInstance().getReference().child("users").child(mEncodedEmail);
        User userModel = new User();
        userModel.setEmail(mEncodedEmail);
        userModel.setName(name);
        final String finalName = name;
        // gender.toLowerCase needs a non-null gender; the callers pass either the Facebook value
        // or an empty string.
        setUserInMixpanel(userModel, gender.toLowerCase());
        AwareTracker.trackMPEvent(mEncodedEmail
                , SplashActivity.this
                , "Completed Sign Up"
                , null);
        // Device details are written on every sign-in, before the user lookup finishes.
        pushDeviceDetails(mEncodedEmail);
        mUserExists.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() == null) {
                    createUserInFirebase(encodedEmail, authData, gender);
                } else {
                    createProfile(encodedEmail, finalName, gender, authData);
                }
            }

            @Override
            public void onCancelled(DatabaseError firebaseError) {
                // A cancelled read ends the flow with a toast and leaves the user on the current
                // form.
                mAuthProgressDialog.dismiss();
                showErrorToast("Error while signing in");
            }
        });
    }

    /**
     * Builds a User with paidUser false, a server join timestamp and the photo URL. It converts
     * the User to a map with Jackson's ObjectMapper and writes it as a multi-path update under
     * /users/<encoded email>. On success it flags onboarding, checks for a referral link and
     * continues to createProfile.
     */
    private void createUserInFirebase(String encodedEmail, final FirebaseAuth authData, final String gender) {
        final HashMap<String, Object> timestampJoined = new HashMap<>();
        Map<String, Object> userMap = new HashMap<>();
        // ServerValue.TIMESTAMP is a placeholder that the database replaces with its own clock
        // time when the write is applied.
        timestampJoined.put("timestamp", ServerValue.TIMESTAMP);
        String name = authData.getCurrentUser().getDisplayName();

        User userModel = new User();
        userModel.setEmail(mEncodedEmail);
        userModel.setName(name);
        userModel.setPaidUser(false);
        userModel.setTimestampJoined(timestampJoined);
        // String concatenation turns a missing photo URL into the text "null".
        userModel.setProfileURL("" + authData.getCurrentUser().getPhotoUrl());

        ObjectMapper oMapper = new ObjectMapper();
        // Jackson builds the map from the model's bean properties, so the stored keys follow the
        // User getters.
        userMap = oMapper.convertValue(userModel, Map.class);

        Map<String, Object> combinedUserMap = new HashMap<>();
        // updateChildren treats each key as a full path from the root, so this one entry replaces
        // the whole user node.
        combinedUserMap.put("/users/" + mEncodedEmail, userMap);

        mFirebaseRef.updateChildren(combinedUserMap, new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError firebaseError, DatabaseReference firebase) {
                if (firebaseError == null) {


                    // onDataLoaded reads this flag and sends the new user to the onboarding
                    // stories instead of the main screen.
                    SharedPrefsOnboarding.getSharedPprefs().edit().putBoolean("onboarding_flow_to_show",
                            true).apply();

                    // Referrals are checked only here, right after a first-time user node is
                    // written.
                    checkForReferrals();

                    // Same display-name fallback as setUpUser, worked out again after the write.
                    String finalName = null;
                    if (authData.getCurrentUser().getDisplayName() == null) {
                        finalName = txtName.getText().toString();
                        if (TextUtils.isEmpty(finalName))
                            finalName = "";
                    } else {
                        finalName = authData.getCurrentUser().getDisplayName().toString();
                    }


                    createProfile(mEncodedEmail, finalName, gender, authData);



                } else {
                    // A failed write closes the dialog and shows an error; no profile is created.
                    mAuthProgressDialog.dismiss();
                    showErrorToast("Error while signing in");
                }
            }
        });
    }

    /**
     * Creates a fresh Controller and asks it to create the profile, then waits for the first value
     * at modulesMappings/<email>/foundation before calling start. The listener removes itself
     * after that first value, and a cancelled read also calls start, so start runs once either
     * way.
     */
    private void createProfile(final String encodedEmail, final String name
            , final String gender
            , final FirebaseAuth authData) {

        AwareApplication.mController = Controller.newInstance(mEncodedEmail);
        AwareApplication.mController.createProfile(encodedEmail, mProvider, name, gender);
        // mBaseRef is the database reference held by the new Controller; the mapping path is built
        // from the encoded email.
        final DatabaseReference mMoudleMapping = AwareApplication.mController.mBaseRef.child("modulesMappings/" + mEncodedEmail).child("foundation");
        mMoudleMapping.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                LogMe.i("", "" + dataSnapshot.getValue());
                // Removing inside the callback makes this a one-shot read, even though it is
                // registered as a continuing value listener.
                mMoudleMapping.removeEventListener(this);
                start(authData);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                start(authData);
            }
        });

    }

    /**
     * Stores the uid and reads users/<encoded email> once. A present user gets a new
     * DataModelModule and Dagger model component on the application, has its uid attached, and
     * then the profile node is read. With a profile, the presenter is asked for the timeline and
     * answers through onDataLoaded or onPresentationError.
     */
    private void start(final FirebaseAuth authData) {
        mSharedPrefEditor.putString("uid", "" + authData.getUid()).commit();
        DatabaseReference userRef = FirebaseDatabase.getInstance().getReference()
                    .child("users")
                    .child(mEncodedEmail);

        if (!AppConfig.IS_DEBUG) {
            Crashlytics.setUserIdentifier(authData.getUid());
            Crashlytics.setUserEmail(mEncodedEmail);
        }

        userRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // getValue returns null when the node is absent, which sends the user to the
                // logout branch below.
                userDataModel = dataSnapshot.getValue(User.class);

                if (userDataModel != null) {
                    // The model module and component are rebuilt on the application for each
                    // sign-in, so later injections see this user.
                    DataModelModule dataModelModule = new DataModelModule();
                    dataModelModule.setUserDataModel(userDataModel);
                    ((AwareApplication) getApplication()).setModelModule(dataModelModule);
                    ((AwareApplication) getApplication()).setModleComponenet
                            (DaggerModleComponenet
                                    .builder()
                                    .dataModelModule(((AwareApplication)
                                            getApplication())
                                            .getModelModule())
                                    .build());
                    // The uid is set on the loaded model from FirebaseAuth; startMainActivity and
                    // startOnboardingActivity read it through getUserId.
                    userDataModel.setUserId(authData.getUid());

                    // The Controller may already exist from createProfile or the stored-session
                    // runnable; it is created here only when absent.
                    if (AwareApplication.mController == null)
                        AwareApplication.mController = Controller.newInstance(mEncodedEmail);

                    AwareApplication.mController.getProfile(mEncodedEmail);

                    FirebaseDatabase.getInstance().getReference().child("profile")
                            .child(mEncodedEmail)
                            .addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot) {
                                    userProfileModel = dataSnapshot.getValue(Profile.class);
                                    if (userProfileModel != null) {
                                        // The presenter is attached in onCreate but can have been
                                        // detached since; it is re-attached so its callbacks reach
                                        // this activity.
                                        if (!homePresenter.isViewAttached()) {
                                            homePresenter.attachView(SplashActivity.this);
                                        }
                                        homePresenter.getCurrentTimelineWithCourseDetails(mEncodedEmail, authData.getUid());
                                    } else {
                                        // A missing profile only shows a toast, and no later
                                        // screen is opened.
                                        Utils.boastMe("Error loading profile details");
                                    }
                                }

                                @Override
                                public void onCancelled(DatabaseError firebaseError) {
                                    LogMe.e("", firebaseError.getMessage());
                                    Utils.boastMe("Error loading profile data");
                                }
                            });
                } else {
                    logout();
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
                // A cancelled user read logs out and returns to the welcome pager with the splash
                // views hidden.
                error.toException().printStackTrace();
                Utils.boastMe("Error loading user data");
                logout();
                changeWelcomeLayoutVisibility(true);
                showWelcomePager();

            }
        });
    }

    /**
     * Shown when Facebook gave no email. The dialog can't be dismissed by back, and its Close
     * button logs out of Facebook so the next attempt starts a fresh Facebook login.
     */
    private void showEmailDialogBox(String provider) {
        // The progress dialog is closed first, because this flow stops here without a Firebase
        // sign-in.
        mAuthProgressDialog.dismiss();
        SweetAlertDialog pDialog = new SweetAlertDialog(SplashActivity.this, SweetAlertDialog.ERROR_TYPE);
        pDialog.setTitleText("Invalid Email");
        pDialog.setContentText("No email or invalid email received from your " + provider + " account. Please try signing in with Google instead.");
        pDialog.setCancelable(false);
        pDialog.setConfirmText("Close");
        pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sDialog) {
                LoginManager.getInstance().logOut();
                sDialog.dismiss();
            }
        });
        pDialog.show();
    }

    public void checkVersion() {
        try {
            // versionCode selects the database node, and versionName is only stored in
            // preferences.
            PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            final int appVersion = pinfo.versionCode;
            final String appVersionName = pinfo.versionName;
            // The node is keyed by the installed versionCode, for example app_versions/android/42.
            // A value listener is used rather than a single read, and onDestroy removes it.
            // Every later change to that node re-runs the whole check, including
            // onPostVersionCheckCreate.
            mVersionRef = FirebaseDatabase.getInstance().getReference().child("app_versions/android")
                    .child("" + appVersion);
            mVersionListener = mVersionRef.addValueEventListener(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            // An absent node means this build is not supported: a toast is shown
                            // and the activity finishes.
                            if (dataSnapshot.getValue() != null) {
                                AppVersion av = dataSnapshot.getValue(AppVersion.class);
                                int storeVersion = av.getVersion_code();
                                // A version_code of -1 skips every branch, so on that snapshot the
                                // launch goes no further.
                                if (storeVersion != -1) {
                                    LogMe.i("storeVersion ", " " + storeVersion + " appVersion " + appVersion);
                                    // Store and installed version details are committed before any
                                    // branch, so other screens can compare them later.
                                    mSharedPrefEditor.putInt("store_version", storeVersion).commit();
                                    mSharedPrefEditor.putString("installed_version_name", appVersionName).commit();
                                    mSharedPrefEditor.putInt("installed_version", appVersion).commit();
                                    // With this build at 42: is_latest true and version_code 42
                                    // continues the launch; is_latest false with force_update true
                                    // shows the blocking dialog; is_latest true with version_code
                                    // 43 and force_update false offers the optional update.
                                    if (av.getIs_latest() == true && storeVersion <= appVersion) {
                                        onPostVersionCheckCreate();
                                        LogMe.i("", "No new updates");
                                    } else if (av.getForce_update()) {
                                        showUpdateAppDialog("Awareness is within REACH",
                                                            "Take your awareness journey to new heights\n" +
                                                                "with Northwind Journeys.\n\n" +
                                                                "Use code AWARE50 for FLAT 50% OFF on your" +
                                                                " favourite mindfulness programs.",
                                                true);
                                        return;
                                    } else {
                                        showUpdateAppDialog("New Update Available",
                                                            "There's a new update available. " +
                                                                    "Go ahead and update now to make your app experience a better one",
                                                false);
                                    }
                                }
                            } else {
                                Utils.boastMe("Unsupported version");
                                finish();
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            // A cancelled version read is only logged, and the launch does not
                            // continue.
                            LogMe.i("", "" + databaseError.getMessage());
                        }
                    });
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the update dialog. Upgrade opens the update link and finishes this activity. In
     * forced mode the dialog ignores back and its cancel action also finishes; otherwise a Later
     * button closes the dialog and resumes the launch through onPostVersionCheckCreate.
     */
    private void showUpdateAppDialog(String title, String msg, boolean forceUpdate) {
        try {
            updateDialog = new SweetAlertDialog(SplashActivity.this, SweetAlertDialog.NORMAL_TYPE)
                    .setTitleText(title)
                    .setContentText(msg)
                    .setConfirmText("Upgrade")
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://app-download.example/upgrade")));
                            sDialog.cancel();
                            finish();
                        }
                    })
            ;
            if (forceUpdate) {
                updateDialog.setCancelable(false);
                updateDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.cancel();
                        finish();
                    }
                });
            } else {
                updateDialog.setCancelText("Later");
                updateDialog.showCancelButton(true);
                updateDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.cancel();
                        onPostVersionCheckCreate();
                    }
                });
            }
            updateDialog.show();
        } catch (Exception e) {
            if(AppConfig.IS_DEBUG){
                e.printStackTrace();
            }
            // If the dialog can't be built, a toast takes its place and the launch is not resumed.
            Utils.toastMe("A new update is available. Visit the Play Store to update now");
        }
    }

    /**
     * Creates the email/password account, then listens on uidMappings/<new uid>. The first value
     * delivered triggers loginToAccount with the same credentials, so the new user goes through
     * the normal sign-in handler.
     */
    private void createAccount(final String name
            , final String email
            , final String password){
        if (mAuthProgressDialog != null && !mAuthProgressDialog.isShowing())
            mAuthProgressDialog.show();

        final FirebaseAuth fbAuth = FirebaseAuth.getInstance();

        fbAuth.createUserWithEmailAndPassword(email, password)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {

                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            LogMe.d(TAG, "createUserWithEmail:success");
                            final String uid = fbAuth.getCurrentUser().getUid();
                            // A value listener fires once with the current value even when the
                            // node is empty, so this callback runs whether or not the mapping
                            // exists yet.
                            ValueEventListener singupUidMapEventListener = new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot) {
                                    loginToAccount(email, password);
                                    fbAuth.signOut();
                                    // The listener detaches itself after its first call, making
                                    // this a one-shot read.
                                    FirebaseDatabase.getInstance()
                                            .getReference().child("uidMappings/" + uid)
                                            .removeEventListener(this);
                                }

                                @Override
                                public void onCancelled(DatabaseError databaseError) {
                                    databaseError.toException().printStackTrace();
                                }
                            };
                            FirebaseDatabase.getInstance().getReference().
                                    child("uidMappings/" + uid)
                                    .addValueEventListener(singupUidMapEventListener);

                        } else {
                            task.getException().printStackTrace();
                            // The Firebase exception message is shown as is, for example when the
                            // email is already registered.
                            Utils.boastMe(""+task.getException().getMessage());
                            LogMe.w("createUserWithEmail:failure", task.getException().getMessage());
                            if (mAuthProgressDialog != null && mAuthProgressDialog.isShowing())
                                mAuthProgressDialog.dismiss();
                        }
                    }
                });
    }

    /**
     * Starts an email/password sign-in whose result goes to MyAuthResultHandler tagged "password".
     */
    private void loginToAccount(final String email
            , final String password){
        if (mAuthProgressDialog != null && !mAuthProgressDialog.isShowing())
            mAuthProgressDialog.show();

        auth.signInWithEmailAndPassword(email, password).addOnCompleteListener(new MyAuthResultHandler("password"));

    }


    /**
     * Sends Firebase's password reset email. On success a dialog that back can't dismiss confirms
     * the address, and its Okay returns to the login form; on failure a toast is shown. The
     * progress dialog is closed in both cases.
     */
    private void resetPassword(final String email) {
        if (mAuthProgressDialog != null && !mAuthProgressDialog.isShowing())
            mAuthProgressDialog.show();

        auth.sendPasswordResetEmail(email).addOnCompleteListener(new
                                                                    OnCompleteListener<Void>() {
                                                                        @Override
                                                                        public void onComplete(Task<Void> task) {
                                                                            if (task.isSuccessful()) {
                                                                                SweetAlertDialog pDialog = new SweetAlertDialog(SplashActivity.this, SweetAlertDialog.NORMAL_TYPE);
                                                                                pDialog.setTitleText("Check your mailbox");
                                                                                pDialog.setContentText("A link to reset your password has been sent to your email-id - " + email);
                                                                                pDialog.setCancelable(false);
                                                                                pDialog.setConfirmText("Okay");
                                                                                // An empty cancel label is set, so only the Okay
                                                                                // button carries text.
                                                                                pDialog.setCancelText("");
                                                                                pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                                                    @Override
                                                                                    public void onClick(SweetAlertDialog sDialog) {
                                                                                        showLogin();
                                                                                        sDialog.dismiss();
                                                                                    }
                                                                                });
                                                                                pDialog.show();

                                                                                if (mAuthProgressDialog != null && mAuthProgressDialog.isShowing())
                                                                                    mAuthProgressDialog.dismiss();
                                                                            } else {
                                                                                task.getException().printStackTrace();
                                                                                Utils.boastMe("An error occurred while sending password reset email.");
                                                                                if (mAuthProgressDialog != null && mAuthProgressDialog.isShowing())
                                                                                    mAuthProgressDialog.dismiss();
                                                                            }
                                                                        }
                                                                    }
        );
    }


    /**
     * If the login form or the welcome pager is showing, or a signed-in user is on the splash,
     * back cancels any pending splash step and leaves normally. A logged-out user anywhere else,
     * such as the sign-up form, is sent to the login form instead.
     */
    @Override
    public void onBackPressed() {

        if (layoutFormLogin.getVisibility() == View.VISIBLE
                ||
                (welcomeView != null && welcomeView.getVisibility() == View.VISIBLE)) {
            // Cancelling the delayed step keeps it from opening the next screen after the activity
            // has gone.
            stopSplashDelay();
            super.onBackPressed();
        } else {
            if (!AwareApplication.isLoggedIn) {
                showLogin();
            } else {
                stopSplashDelay();
                super.onBackPressed();
            }
        }
    }

    private void stopSplashDelay() {
        if(splashHanlder != null && splashRunnable != null){
            splashHanlder.removeCallbacks(splashRunnable);
        }
    }

    /**
     * Passing true hides both the splash text and the logo, and false shows both. The two lines
     * are written in opposite forms but give the same result.
     */
    private void changeWelcomeLayoutVisibility(boolean hideSplashViews) {
        splashText.setVisibility(hideSplashViews ? View.GONE : View.VISIBLE);
        logoLayout.setVisibility(!hideSplashViews ? View.VISIBLE : View.GONE);
    }

    /**
     * Inflates the ViewStub on first use and creates the pager wrapper once, then reuses both on
     * later calls. Each call clears the forms, fades the pager in, starts a new auto-scroll and
     * sets the button listeners again.
     */
    private void showWelcomePager() {
        clearFields();
        layoutFormSignup.setVisibility(View.GONE);
        layoutFormLogin.setVisibility(View.GONE);


        if (welcomeView == null)
            welcomeView = welcomePagerStub.inflate();
        // stopViewPagerAutoScroll sets handler to null, so it is recreated here when the pager is
        // shown again.
        if (handler == null)
            handler = new Handler();

        welcomeView.setVisibility(View.VISIBLE);
        ViewAnimator.animate(welcomeView)
                .fadeIn()
                .duration(600)
                .start();

        if (pagerView == null) {
            pageIndicatorView = (PageIndicatorView) welcomeView.findViewById(R.id.splash_pageIndicatorView);
            pagerView = new WelcomeViewPagerView().newInstance(
                    this,
                    metrics,
                    welcomeView,
                    pageIndicatorView);
            viewPager = pagerView.getViewPager();
        }

        // Each run moves to currentPage and then increments it, so the pages advance 0, 1, 2 every
        // 3000 ms. currentPage returns to 0 when the current item index equals getChildCount. Each
        // call creates a new runnable whose counter starts at 0.
        timeCounter = new Runnable() {
            int currentPage = 0;

            @Override
            public void run() {
                if (viewPager.getCurrentItem() == viewPager.getChildCount()) {
                    currentPage = 0;
                }

                viewPager.setCurrentItem(currentPage++, true);
                if(handler == null){
                    handler = new Handler();
                }
                handler.postDelayed(timeCounter, (long) (VIEWPAGER_SCROLL_DELAY * 1000));
            }
        };
        // The first step is posted after one delay, so the first page stays up for 3000 ms before
        // auto-scroll begins.
        handler.postDelayed(timeCounter, (long) (VIEWPAGER_SCROLL_DELAY * 1000));

        // Touching the pager cancels the pending step, and lifting the finger posts it again with
        // a fresh 3000 ms delay. Returning false leaves the event to the pager, so manual swipes
        // still work.
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (handler != null)
                            handler.removeCallbacks(timeCounter);
                        scrollPaused = true;
                        break;
                    case MotionEvent.ACTION_UP:
                        if (scrollPaused) {
                            scrollPaused = false;
                        }
                        if (handler != null)
                            handler.postDelayed(timeCounter, (long) (VIEWPAGER_SCROLL_DELAY * 1000));
                        break;
                }
                return false;
            }
        });
        // Sign-in and sign-up hide the pager and stop auto-scroll before showing their form, so
        // the scroll step does not keep running behind them.
        welcomeView.findViewById(R.id.splash_sign_in).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                welcomeView.setVisibility(View.GONE);
                stopViewPagerAutoScroll();
                showLogin();
            }
        });
        welcomeView.findViewById(R.id.splash_btnSingup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                welcomeView.setVisibility(View.GONE);
                stopViewPagerAutoScroll();
                showSignUp();
            }
        });
        welcomeView.findViewById(R.id.splash_btnGoogle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSignInGooglePressed(v);
            }
        });

        // Unlike the splash Facebook row, this handler creates a new CallbackManager and registers
        // a fresh callback on every tap. onActivityResult forwards to whichever manager the field
        // holds, and after a tap that is the one created here.
        welcomeView.findViewById(R.id.splash_btnFacebook).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mLoginBtnFacebook.setReadPermissions(Arrays.asList("public_profile", "email"));
                callbackManager = CallbackManager.Factory.create();
                mAuthProgressDialog.show();
                mLoginBtnFacebook.performClick();
                // Registration comes after performClick but before the login result returns
                // through onActivityResult, so the callback is in place when the result is
                // delivered.
                mLoginBtnFacebook.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(final LoginResult loginResult) {
                        LogMe.i("", "facebook login success");
                        GraphRequest request = GraphRequest.newMeRequest(
                                loginResult.getAccessToken(),
                                new GraphRequest.GraphJSONObjectCallback() {
                                    @Override
                                    public void onCompleted(JSONObject object, GraphResponse response) {
                                        if (response.getError() == null) {
                                            LogMe.i("", "---------------FB Data dump----------------");
                                            LogMe.i("", "" + object.toString());
                                            LogMe.i("", "---------------FB Data dump----------------");

                                            String email = object.optString("email");
                                            object.optString("id");
                                            mGenderFromFacebook = object.optString("gender");
                                            mEmailFromFacebook = email;
                                            if (mEmailFromFacebook == null || mEmailFromFacebook.length() == 0) {
                                                showEmailDialogBox("Facebook");
                                                return;
                                            }
                                            loginWithFacebook(loginResult.getAccessToken().getToken());

                                        }
                                    }
                                });

                        Bundle parameters = new Bundle();
                        parameters.putString("fields", "id, first_name, last_name, email, gender, birthday, location");
                        request.setParameters(parameters);
                        request.executeAsync();
                    }

                    @Override
                    public void onCancel() {
                        if (mAuthProgressDialog != null && mAuthProgressDialog.isShowing())
                            mAuthProgressDialog.dismiss();
                    }

                    @Override
                    public void onError(FacebookException error) {
                        LogMe.i("", "" + error);
                        if (mAuthProgressDialog != null && mAuthProgressDialog.isShowing())
                            mAuthProgressDialog.dismiss();

                    }
                });
            }
        });
    }

    /**
     * Puts the shared login form into sign-in mode: password visible, confirm field hidden and
     * social buttons shown. These are the visibilities btnLogin's handler reads to choose sign-in.
     */
    private void showLogin() {
        changeWelcomeLayoutVisibility(true);
        clearFields();
        layoutFormSignup.setVisibility(View.GONE);
        ViewAnimator.animate(layoutFormLogin).
                fadeIn()
                .duration(800)
                .start();
        layoutFormLogin.setVisibility(View.VISIBLE);
        // The email field is unlocked here because showChangePassword disables it.
        loginEmail.setEnabled(true);
        loginEmail.setFocusable(true);
        loginEmail.setFocusableInTouchMode(true);
        loginEmail.setLongClickable(true);
        loginEmail.requestFocus();
        lblTitle.setText("Welcome back!");
        lblDescription.setText("Sign in to continue to aware.");
        txtNewChangePassord.setVisibility(View.GONE);
        mSocialLoginView.setVisibility(View.VISIBLE);
        loginPassword.setHint("Password");
        loginPassword.setVisibility(View.VISIBLE);
        btnLogin.setText("Sign In");
        btnResetPassword.setText("Forgot Password?");
    }

    /**
     * Shows the sign-up form and hides the login form; both share the same title and description
     * labels, which are rewritten here.
     */
    private void showSignUp() {
        changeWelcomeLayoutVisibility(true);
        clearFields();
        ViewAnimator.animate(layoutFormSignup)
                .fadeIn()
                .duration(800)
                .start();
        layoutFormSignup.setVisibility(View.VISIBLE);
        layoutFormLogin.setVisibility(View.GONE);
        lblTitle.setText("Become aware");
        lblDescription.setText("is a wonderful thing. Sign up to begin this journey.");
    }

    /**
     * Works on the login form already on screen. Hiding both password fields makes btnLogin send a
     * reset email, and the link is relabelled "Login" so its next click calls showLogin.
     */
    private void showResetPassword() {
        clearFields();
        loginEmail.setEnabled(true);
        loginEmail.setFocusable(true);
        loginEmail.setFocusableInTouchMode(true);
        loginEmail.setLongClickable(true);
        lblTitle.setText("Reset Password");
        lblDescription.setText("Please enter a valid email address.");
        txtNewChangePassord.setVisibility(View.GONE);
        mSocialLoginView.setVisibility(View.GONE);
        loginPassword.setVisibility(View.GONE);
        btnLogin.setText("Reset");
        btnResetPassword.setText("Login");
    }

    /**
     * Locks the email field and shows both password fields, which btnLogin's handler treats as
     * confirming a password reset.
     */
    private void showChangePassword(){
        loginEmail.setEnabled(false);
        loginEmail.setFocusable(false);
        loginEmail.setFocusableInTouchMode(false);
        loginEmail.setLongClickable(false);
        lblTitle.setText("Reset Password");
        lblDescription.setText("");
        loginPassword.setHint("");
        loginPassword.setVisibility(View.VISIBLE);
        txtNewChangePassord.setVisibility(View.VISIBLE);
    }

    /**
     * Also dismisses the progress dialog, so every form switch that calls it ends any pending
     * spinner.
     */
    private void clearFields() {
        if (mAuthProgressDialog != null && mAuthProgressDialog.isShowing())
            mAuthProgressDialog.dismiss();
        loginEmail.getText().clear();
        loginPassword.getText().clear();
        txtName.getText().clear();
        singupEmail.getText().clear();
        signupPassword.getText().clear();
        txtNewChangePassord.getText().clear();
    }

    @Override
    public void sessionCountersMap(Map<String, Integer> sessionCountersMap) {

    }

    @Override
    public void onDataLoaded(ModelCurrentsData currentsDataModel) {
        this.modelCurrentsData = currentsDataModel;
        ((AwareApplication) getApplication()).getModelModule().setModelCurrentsData(modelCurrentsData);
        ((AwareApplication) getApplication()).getModleComponenet().injectUserDataModel(SplashActivity.this);
        // A first-time user, flagged in createUserInFirebase, always goes to onboarding.
        if (SharedPrefsOnboarding.getSharedPprefs().getBoolean("onboarding_flow_to_show", false)) {
            startOnboardingActivity();
        } else {
            // Onboarding is reconsidered only when the bottom sheet hasn't been shown and the user
            // is on foundation day 1 with 0 percent complete. complete_percentage is parsed from
            // text, so a non-integer value throws here.
            if (!SharedPrefsOnboarding.getSharedPprefs().getBoolean("onboarding_flow_bottomsheet_shown", false)
                    && Integer.parseInt(modelCurrentsData.getModuleMapping().getComplete_percentage()) == 0
                    && modelCurrentsData.getTimeline().getCurrent_day().equals("1")
                    && modelCurrentsData.getTimeline().getCurrent_module().equals("foundation")) {
                // A day-1 user with 0 total or 0 unlocked sessions reopens onboarding at story
                // slide 3; Data.mProfile being null skips this.
                if(Data.mProfile != null && (Data.mProfile.getTotal_sessions() == 0 || Data.mProfile.getSessionsUnlocked() == 0)){
                    SharedPrefsOnboarding.getSharedPprefs().edit().putInt("onboarding_flow_story_slide_number", 3).apply();
                    startOnboardingActivity();
                }else {
                    // The open counter defaults to 1, so the first counted open stores 2.
                    int openCount = SharedPrefsOnboarding.getSharedPprefs().getInt("onboarding_flow_app_open_counter", 1);
                    SharedPrefsOnboarding.getSharedPprefs().edit().putInt("onboarding_flow_app_open_counter",
                            openCount + 1).apply();
                    startMainActivity();
                }
            } else {
                int openCount = SharedPrefsOnboarding.getSharedPprefs().getInt("onboarding_flow_app_open_counter", 1);
                SharedPrefsOnboarding.getSharedPprefs().edit().putInt("onboarding_flow_app_open_counter",
                        openCount + 1).apply();
                startMainActivity();
            }
        }
    }

    /**
     * Does the same analytics, tracker and push tagging as startMainActivity, but always opens the
     * onboarding stories with the loaded profile as the profile_model extra. It clears the
     * feedback preferences with apply instead of commit.
     */
    private void startOnboardingActivity() {
        MixpanelAPI.People people = AwareApplication.mixPanel.getPeople();
        people.identify(mEncodedEmail);
        people.increment("App Open Count", 1);
        AwareTracker.trackMPEvent(SplashActivity.this, "App Open", null);
        getSharedPreferences("feedback", Context.MODE_PRIVATE).edit().clear().apply();
        setUserInMixpanel(userDataModel, "");
        Intent intent = new Intent(this, ActivityOnboardingStories.class);
        intent.putExtra("profile_model", userProfileModel);
        if (mAuthProgressDialog != null && mAuthProgressDialog.isShowing())
            mAuthProgressDialog.dismiss();
        AwareApplication.mTracker.set("&uid", userDataModel.getUserId());

        if (!AppConfig.IS_DEBUG) {
            Crashlytics.setUserIdentifier(userDataModel.getUserId());
        }
        try {
            JSONObject mixpanelProps = new JSONObject();
            mixpanelProps.put("Is Logged In", true);
            mixpanelProps.put("Registration Method", mProvider);
            AwareTracker.identifyMPUser(SplashActivity.this, mEncodedEmail, mixpanelProps);
        } catch (Exception e) {
            if (!AppConfig.IS_DEBUG) {
                Crashlytics.logException(e);
            }
            e.printStackTrace();
        }
        AwareApplication.mController = Controller.newInstance(mEncodedEmail);
        OneSignal.sendTag("email", "" + mEncodedEmail);
        OneSignal.sendTag("uid", "" + userDataModel.getUserId());
        startActivity(intent);
        finish();
    }

    @Override
    public void onPresentationError(String message) {
        // On a timeline load error the user is logged out and sent back to the welcome pager.
        Utils.boastMe("Data load error");
        logout();
        showWelcomePager();
    }

    /**
     * Completion handler shared by all three Firebase sign-ins. The provider string passed in
     * selects which linked provider entry decides the follow-up.
     */
    private class MyAuthResultHandler implements OnCompleteListener<AuthResult> {
        private final String provider;

        public MyAuthResultHandler(String provider) {
            this.provider = provider;
        }

        @Override
        public void onComplete(Task<AuthResult> task) {
            if (task.isSuccessful()) {
                LogMe.i(LOG_TAG, provider + " successful ");
                if (auth.getCurrentUser() != null) {
                    // Once a sign-in succeeds, any legacy auth state held by AuthMigrator is
                    // cleared.
                    AuthMigrator.getInstance().clearLegacyAuth();
                    FirebaseUser fbUser = auth.getCurrentUser();
                    String providerId = fbUser.getProviderId();
                    int providerIndex = 0;
                    // Picks the last provider entry whose id contains the expected string,
                    // defaulting to index 0. For example, with entries [firebase, google.com] and
                    // provider "google", the index becomes 1.
                    for (int i = 0; i < fbUser.getProviderData().size(); i++) {
                        LogMe.i("", "Provider Id ===> " + fbUser.getProviderData().get(i).getProviderId());
                        if (fbUser.getProviderData().get(i).getProviderId().contains(provider)) {
                            providerIndex = i;
                        }
                    }
                    providerId = fbUser.getProviderData().get(providerIndex).getProviderId();

                    // The matching uses contains, so an id such as google.com or facebook.com
                    // matches its short provider name.
                    if (providerId.contains("google")) {
                        setAuthenticatedUserGoogle(auth);
                        AwareTracker.sendGA(SplashActivity.this, "Splash Screen", "Signed In Google");
                    } else if (providerId.contains("facebook")) {
                        setAuthenticatedUserFacebook(auth);
                        AwareTracker.sendGA(SplashActivity.this, "Splash Screen", "Signed In Facebook");
                    } else if (providerId.contains("password")) {
                        setAuthenticatedUserPassword(auth);
                        AwareTracker.sendGA(SplashActivity.this, "Splash Screen", "Signed In Username");
                    } else {
                        mAuthProgressDialog.dismiss();
                        showErrorToast("Invalid Provider");
                    }
                    // These writes run as soon as the setAuthenticatedUser* call returns, while
                    // its database reads are still pending. ENCODED_EMAIL is what
                    // onPostVersionCheckCreate reads on the next launch to restore the session.
                    mSharedPrefEditor.putString("PROVIDER", mProvider).apply();
                    mSharedPrefEditor.putString("ENCODED_EMAIL", mEncodedEmail).apply();
                    mSharedPrefEditor.putString("LOGGEDIN_EMAIL", mEncodedEmail).apply();
                } else {
                    mAuthProgressDialog.dismiss();
                    showErrorToast("Error with authentication");
                }
            } else {

                // Any sign-in failure closes the dialog and shows a generic toast; the exception
                // is only printed.
                mAuthProgressDialog.dismiss();
                task.getException().printStackTrace();
                showErrorToast("Authentication failed");
            }
        }
    }

    /**
     * Asks DownloadSessionService to download the Day 1 audio into the app's files directory under
     * a fixed name. It skips the download when offline or when that file already exists, and the
     * result is only logged.
     */
    private void checkAndDownloadDay1Session() {
        if (!Utils.isOnline()) {
            Utils.boastMe("Internet connection is not available");
            return;
        }

        File mediaFile;
        try {

            LogMe.i("",
                    "next day File downloading " +
                            "foundation_ej_recording_v1_Day_1"
                            + " ==> " +
                            "foundation_ej_recording_v1_Day_1"
            );
            mediaFile = new File(getFilesDir(),
                    "foundation_ej_recording_v1_Day_1"
            );


            if (mediaFile.exists() == false) {
                new DownloadSessionService().download(SplashActivity.this, "https://media-cdn.example/tracks/foundation/ej_recording_v1/audio/1490684156958_r147kIGfvH776bVJ59Kls_f_d1.mp3",
                        "foundation_ej_recording_v1_Day_1"
                        , new DownloadSessionService.OnDownloadResponse() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, File response) {
                                LogMe.i("", "Day 1 session download complete");
                            }

                            @Override
                            public void onError(int statusCode, Header[] headers, Throwable throwable, File file) {
                                LogMe.i("", "Error while downloading Day 1 session");
                            }

                            @Override
                            public void onProgress(long bytesWritten, long totalSize) {
                                // Progress is logged as a whole percentage: 512 of 2048 bytes logs
                                // 25.
                                LogMe.i("", "next session progress bytesWritten" + (int) (bytesWritten * 100.0f / totalSize) + " totalSize " + totalSize);
                            }
                        }
                );
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads a pending Firebase Dynamic Link from the launch intent. If the link exists, the
     * presenter records the install with its invite id, the full link and a source that defaults
     * to "android" when the link has none.
     */
    private void checkForReferrals() {
        String iid = InstanceID.getInstance(AwareApplication.singleton).getId();
        LogMe.i("", "Instance id " + iid);

        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(getIntent())
                .addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>() {
                    @Override
                    public void onSuccess(PendingDynamicLinkData data) {
                        if (data == null) {
                            LogMe.d("", "getInvitation: no data");
                            return;
                        }

                        Uri deepLink = data.getLink();
                        if (deepLink == null || deepLink.toString().length() == 0) {
                            return;
                        }
                        String invitationId = deepLink.getQueryParameter("invite_id");
                        String source = deepLink.getQueryParameter("source") == null ? "android" : deepLink.getQueryParameter("source");
                        // Only an empty invite_id stops here. A link with no invite_id still
                        // reaches the presenter with a null id.
                        if (invitationId != null && invitationId.length() == 0) {
                            return;
                        }

                        homePresenter.setInstallByInviteDetails(mEncodedEmail
                                , invitationId
                                , deepLink.toString()
                                , source);

                    }
                })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        e.printStackTrace();
                        LogMe.w("", "getDynamicLink:onFailure");
                    }
                });
    }

    /**
     * Writes the device details under user_devices/<encoded email>/android, keyed by the android
     * id and serial joined with an underscore. For example, "abc" and "123" give the key
     * "abc_123", so repeat sign-ins from one device overwrite the same child.
     */
    private void pushDeviceDetails(String encodedEmail) {
        Map<String, Object> deviceMap;

        // Fills Utils.deviceMap with the current device details
        Utils.getDeviceDump();

        DatabaseReference userDeviceRef = mFirebaseRef.child("user_devices")
                .child(encodedEmail)
                .child("android");

        String androidId = Utils.deviceMap.get("android_id").toString();
        String serial = Utils.deviceMap.get("serial").toString();
        deviceMap = new HashMap<>();

        String deviceId = androidId + "_" + serial;

        deviceMap.put(deviceId, Utils.deviceMap);

        // updateChildren merges, so entries stored under other device keys are left in place.
        userDeviceRef.updateChildren(deviceMap);
    }

    /**
     * Colours only the first case-insensitive match of each non-blank phrase with colorPrimary,
     * lowercasing with Locale.US. For example, text "Go Deep" and phrase "deep" give a span from
     * index 3 to 7.
     */
    public SpannableStringBuilder makeSectionOfTextBlue(String text,
                                                        String... textToBeBlues) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(text);
        int last;
        for (String textToBeBlue : textToBeBlues) {
            if (textToBeBlue.length() > 0 && !textToBeBlue.trim().equals("")) {
                String textLC = text.toLowerCase(Locale.US);
                String txLC = textToBeBlue.toLowerCase(Locale.US);
                int first = textLC.indexOf(txLC);
                last = first + txLC.length();
                // A phrase that is not found gives first -1, so no span is added and the text is
                // left plain.
                if (first >= 0 && last >= 0)
                    ssb.setSpan(new ForegroundColorSpan(
                                    getResources()
                                            .getColor(R.color.colorPrimary)
                            )
                            , first
                            , last
                            , 0);
            }

        }
        return ssb;
    }

    /**
     * Removes the pending scroll step and drops the handler. The touch listener's null checks then
     * skip rescheduling, so a later touch won't restart auto-scroll until showWelcomePager creates
     * a new handler.
     */
    private void stopViewPagerAutoScroll() {
        if (handler != null && timeCounter != null) {
            handler.removeCallbacks(timeCounter);
            handler = null;
            scrollPaused = true;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopViewPagerAutoScroll();
        if (mVersionRef != null && mVersionListener != null) {
            mVersionRef.removeEventListener(mVersionListener);
        }
    }

    @Override
    public void onMindyMessagesStatus(ModelMindyMessagesStatus data) {

    }
}
