/*
 * Hosts the home screen: a bottom bar of four tabs (home, discover, tools, more) swaps fragments
 * into one container, and clicks reported by those fragments are routed to other activities.
 * Startup runs as a fixed chain. onCreate either blocks with an update dialog or calls
 * setUserModel, whose one-time user read builds the data component and asks the presenter for the
 * timeline. The presenter's onDataLoaded then calls init, which shows the timeline, acts on the
 * launching intent and checks the subscription. Meanwhile a Firebase listener drives the unread
 * dot on the right toolbar icon, and a self-reposting runnable polls the download manager to show
 * or hide a progress bar above the tabs.
 */
package com.daltetia.aware.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.florent37.viewanimator.AnimationListener;
import com.github.florent37.viewanimator.ViewAnimator;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.daltetia.aware.AwareApplication;
import com.daltetia.aware.Controller;
import com.daltetia.aware.R;
import com.daltetia.aware.base.BaseActivity;
import com.daltetia.aware.base.BaseFragment;
import com.daltetia.aware.customwidgets.ZTextView;
import com.daltetia.aware.customwidgets.sweetalert.SweetAlertDialog;
import com.daltetia.aware.di.DaggerModleComponenet;
import com.daltetia.aware.di.DataModelModule;
import com.daltetia.aware.model.Profile;
import com.daltetia.aware.model.Subscriptions;
import com.daltetia.aware.model.User;
import com.daltetia.aware.ui.home.timeline.HomePresenter;
import com.daltetia.aware.ui.home.timeline.HomeView;
import com.daltetia.aware.ui.home.timeline.ModelCurrentsData;
import com.daltetia.aware.ui.meditation.DiscoverFragment;
import com.daltetia.aware.ui.meditation.ModelAuthor;
import com.daltetia.aware.ui.meditation.ModelDiscoverCoursesList;
import com.daltetia.aware.ui.meditation.courses.details.CourseDetailsActivity;
import com.daltetia.aware.ui.meditation.singles.details.SinglesDetailsActivity;
import com.daltetia.aware.ui.mindy.MindyActivity;
import com.daltetia.aware.ui.mindy.models.ModelMindyMessagesStatus;
import com.daltetia.aware.ui.more.MoreFragment;
import com.daltetia.aware.ui.more.profile.FragmentProfile;
import com.daltetia.aware.ui.onboarding.FragmentDailyReminderBottomSheet;
import com.daltetia.aware.ui.player.AudioPlayerActivity;
import com.daltetia.aware.ui.subscribe.SubscriptionsActivity;
import com.daltetia.aware.ui.tools.ToolsFragment;
import com.daltetia.aware.utils.AwareSharedPrefs;
import com.daltetia.aware.utils.AwareTracker;
import com.daltetia.aware.utils.SubscriptionsHelper;
import com.daltetia.aware.utils.Utils;
import com.daltetia.aware.utils.constants.Constants;
import com.daltetia.aware.utils.download.ModelDownload;
import com.daltetia.aware.utils.download.QueryForDownloadsAsyncTask;
import com.daltetia.aware.utils.log.LogMe;
import com.daltetia.aware.utils.util.SharedPrefsOnboarding;
import com.novoda.downloadmanager.lib.Query;
import com.onesignal.OneSignal;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements HomeView, MoreFragment.OnMoreNavItemClickListener,
        ToolsFragment.OnMoreNavItemClickListener, DiscoverFragment.OnCategoryCourseItemClickListener, BaseFragment.OnItemClick {

    /**
     * Codes received by onMoreNavItemClickListener. Its switch acts on profile, breathe, blog,
     * downloads, reminder, support and settings; any other value matches no case and does nothing.
     */
    public static final int FRAGMENT_PROFILE = 0;
    public static final int FRAGMENT_INVITE = 1;
    public static final int FRAGMENT_BLOG = 2;
    public static final int FRAGMENT_DOWNLOADS = 3;
    public static final int FRAGMENT_REMINDER = 4;
    public static final int FRAGMENT_SUPPORT = 5;
    public static final int FRAGMENT_SETTINGS = 6;
    public static final int FRAGMENT_BREATHE = 7;
    public static final int FRAGMENT_CONTENT_FOCUS_BASED = 8;
    /**
     * Static, so it outlives this activity instance and is shared with any other instance.
     * replaceFragment reads it to find the previous fragment and writes the new tag after each
     * commit; it starts empty, which skips the lookup.
     */
    public static String currentFragmentTag = "";
    /**
     * Filled by onItemClick, keyed by the category id turned into a string. Because it is static,
     * entries from earlier clicks stay until a later click writes the same id again.
     */
    public static Map<String, List<String>> catFocusContentsMap = new HashMap<String, List<String>>();
    /**
     * check() tests a subscription's type for these words as substrings to name the plan. The
     * lifetime word is also the default-preferences boolean key that init reads to skip the expiry
     * check entirely.
     */
    private final static String SKU_SUBSCRIPTION_MONTHLY = "monthly";
    private final static String SKU_SUBSCRIPTION_YEARLY = "yearly";
    private final static String SKU_SUBSCRIPTION_LIFETIME = "lifetime";

    ZTextView appBarTitle;
    ImageButton appBarLeftLogo;
    FrameLayout baseFrameLayout;
    TabLayout baseBottomTabs;
    User userDataModel;
    @Inject
    public ModelCurrentsData modelCurrentsData;
    @Inject
    public HomePresenter homePresenter;
    /**
     * The fragment this class last put in the container. The tab handlers, viewOtherCourses and
     * onBackPressed test it with instanceof so the current screen is not recreated, and to decide
     * what Back does.
     */
    Fragment fragment = null;
    /**
     * Index of the highlighted bottom tab, 0 to 3. changeSelectedTabView and the tab listener
     * write it. setAppBarTitle only sets titles while it is 0, and the Mindy listener keeps the
     * unread dot hidden while it is 1.
     */
    private int last_selected_tab = 0;
    @BindView(R.id.mindy_indicator)
    ImageView mindyIndicator;

    private ImageView iconTabOne;
    private ImageView iconTabTwo;
    private ImageView iconTabThree;
    private ImageView iconTabFour;
    private ZTextView textTabOne;
    private ZTextView textTabTwo;
    private ZTextView textTabThree;
    private ZTextView textTabFour;
    /**
     * Parallel arrays in tab order, built right after setupTabIcons has inflated the custom tab
     * views. changeSelectedTabView indexes both with the same position, so the order must match
     * the order in which the tabs were added.
     */
    private ImageView[] tabIcons;
    private ZTextView[] tabTexts;

    /**
     * The Mindy status path, the listener currently attached to it, and the last decoded status.
     * The status is read later, when MindyActivity is opened, to pass the current day as an extra.
     */
    private DatabaseReference mindyMessagesStatusRef;
    private ValueEventListener mindyMessagesStatusListener;
    private ModelMindyMessagesStatus mindyMessagesStatus;

    @BindView(R.id.txt_app_version)
    ZTextView txtAppVersion;
    @BindView(R.id.appbar_right_icon)
    ImageButton appbarRightIcon;
    private SharedPreferences mSharedPref;
    private SweetAlertDialog updateDialog;
    /**
     * Set to true once onTimelineLoadedComplete has asked for a dynamic link in the launching
     * intent.
     */
    public boolean dynamicDeepLinkChecked = false;
    /**
     * Cleared while the user record and timeline load. It stays false until init() finishes or the
     * user record read is cancelled, and until then Back on the home fragment is ignored.
     */
    private boolean canBackPress = true;
    private FirebaseAnalytics mFirebaseAnalytics;

    @BindView(R.id.download_progress)
    RelativeLayout downloadsProgress;
    @BindView(R.id.download_count)
    ZTextView downloadCount;
    @BindView(R.id.download_percent)
    ZTextView downloadPercent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        ButterKnife.bind(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.base_toolbar);
        setSupportActionBar(toolbar);
        setTitle("");
        AwareTracker.identifyMPUser(this, mEncodedEmail, null);
        mSharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        mFirebaseAnalytics =  FirebaseAnalytics.getInstance(this);
        ((AwareApplication) getApplication()).getAppComponent().inject(this);
        homePresenter.attachView(this);
        // Builds the four tabs and highlights tab 0 before the selection listener is attached, so
        // the initial highlight opens no fragment.
        setUpBottomTabs(baseBottomTabs);
        OneSignal.sendTag("logged_in", "yes");
        // Tab 0 is the current tab here, so the right toolbar icon starts as the Mindy button.
        toggleMindyToolbarAction(last_selected_tab);
        appBarLeftLogo.setEnabled(false);
        appBarLeftLogo.setFocusable(false);
        txtAppVersion = (ZTextView) findViewById(R.id.txt_app_version);
        mSharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String _versionName = mSharedPref.getString("installed_version_name", "");
        int _versionCode = mSharedPref.getInt("installed_version", -1);
        int _latestVersion = mSharedPref.getInt("installed_version", -1);
        // Example: a stored code of 42 and a stored name of "2.1" give "v42 (2.1)". With no stored
        // code the number part is empty, giving "v (2.1)". The support email later copies this
        // label.
        txtAppVersion.setText("v"+(_versionCode == -1?"":_versionCode)+" ("+_versionName+")");
        // A stored version code of 11 or lower shows a dialog that cannot be cancelled, and both
        // of its buttons log out and finish. In that branch setUserModel is never called, so the
        // user record and timeline never load. With no stored code (-1) or a higher code, loading
        // starts.
        if(_latestVersion != -1) {
            if(_latestVersion <= 11) {
                updateDialog = new SweetAlertDialog(this, SweetAlertDialog.NORMAL_TYPE)
                        .setTitleText("Update Now")
                        .setContentText("To continue using the app, we request you to update the app now.")
                        .setConfirmText("Update")
                        .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                logout();
                                finish();
                            }
                        })
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.cancel();
                                // Opens the app's store page, then logs out and closes this screen
                                // just as the cancel button does.
                                Intent appStoreIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.daltetia.aware"));
                                startActivity(appStoreIntent);
                                logout();
                                finish();
                            }
                        });
                updateDialog.setCancelable(false);
                updateDialog.show();
            } else {
                setUserModel();
            }
        } else {
            setUserModel();
        }
        // The uid saved in default preferences, or empty if none was stored. It goes to the
        // presenter's Mindy setup together with the encoded email.
        String Uid = PreferenceManager.getDefaultSharedPreferences(this).getString("uid", "");
        homePresenter.initiateMindy(this, mEncodedEmail, Uid);
        boolean skipOnboardingWorkFlow = getIntent().getBooleanExtra("skip_onboarding_remind_later", false);
        boolean isReminderSet = AwareSharedPrefs.getDefaultSharedPprefs().getBoolean("daily_reminders_set", false);
        // Runs only when the launch intent asks to skip the onboarding reminder and none has been
        // set yet. It sets a daily reminder for 8:00, records it so this branch does not run
        // again, and re-arms the reminder after device reboots.
        if(skipOnboardingWorkFlow && !isReminderSet) {
            Utils.setDailyReminder(this, 8, 0);
            AwareSharedPrefs.getDefaultSharedPprefs().edit().putBoolean("daily_reminders_set", true).apply();
            Utils.listenToDeviceReboots(this, true);
            // The snackbar appears one second after onCreate. Its Edit action opens the reminder
            // editor inside BaseFragmentActivity with a fade transition.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Snackbar.make(baseBottomTabs, "Daily Reminder set at 8:00 AM", Snackbar.LENGTH_LONG)
                            .setAction("Edit", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(MainActivity.this, BaseFragmentActivity.class);
                                    Bundle extras = new Bundle();
                                    extras.putString("Previous Screen", "Navigation Menu");
                                    extras.putString("mEncodedEmail", mEncodedEmail);
                                    extras.putInt("fragment_id", BaseFragmentActivity.FRAGMENT_EDIT_SET_REMINDERS);
                                    intent.putExtras(extras);
                                    startActivity(intent);
                                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                                }
                            }).setActionTextColor(Color.parseColor("#FFE371")).show();
                }
            }, 1000);
        } else {
            // Otherwise, if the first-play reminder flag is set, this branch reports whether the
            // day-one session finished, marks the onboarding sheet as shown, and toggles the daily
            // reminder bottom sheet.
            boolean isSetReminderDayOneOnboarding = AwareSharedPrefs.getDefaultSharedPprefs().getBoolean("first_time_play_set_reminder", false);
            boolean isSessionCompleted = AwareSharedPrefs.getDefaultSharedPprefs().getBoolean("first_time_play_session_completed", false);
            LogMe.i("", "Set reminder? " + isSetReminderDayOneOnboarding);
            if (isSetReminderDayOneOnboarding) {
                JSONObject properties = new JSONObject();
                try {
                    properties.put("Session Completed", isSessionCompleted);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                AwareTracker.trackMPEvent(this, "Onboarding Played Day 1", properties);
                AwareTracker.sendGA(this, "Onboarding", "Day 1 Session Completed", String.valueOf(isSessionCompleted));
                SharedPrefsOnboarding.getSharedPprefs().edit().putBoolean("onboarding_flow_bottomsheet_shown", true).apply();
                showBottomSheetFragment(isSessionCompleted);
            }
        }
    }

    /**
     * Reads users/<encoded email> once. On success it stores the User in a new DataModelModule,
     * rebuilds the application's model component from it, sets the user id from the uid
     * preference, and makes sure the shared Controller exists. It then requests the profile and
     * the current timeline, starts download polling, and records whether the user is paid. The
     * timeline request ends in onDataLoaded and then init, and init injects from the component
     * built here, so this callback must finish first.
     */
    private void setUserModel() {
        // Stays false until init() completes. If this read is cancelled, onCancelled enables Back
        // on the home fragment again.
        canBackPress = false;
        FirebaseDatabase.getInstance().getReference().child("users")
                .child(mEncodedEmail).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                userDataModel = dataSnapshot.getValue(User.class);
                DataModelModule dataModelModule = new DataModelModule();
                dataModelModule.setUserDataModel(userDataModel);
                ((AwareApplication) getApplication()).setModelModule(dataModelModule);
                ((AwareApplication) getApplication()).setModleComponenet(DaggerModleComponenet.builder().dataModelModule(((AwareApplication) getApplication()).getModelModule()).build());
                userDataModel.setUserId(mSharedPref.getString("uid", ""));
                // The Controller is held in a static field and is created only when none exists
                // yet, using the email of the first caller.
                if (AwareApplication.mController == null) {
                    AwareApplication.mController = Controller.newInstance(mEncodedEmail);
                }
                AwareApplication.mController.getProfile(mEncodedEmail);
                homePresenter.getCurrentTimeline(mEncodedEmail, Uid);

                // A zero delay queues the first poll on the main thread. After that,
                // downloadsRunnable reposts itself every 500 ms.
                downloadsQueryHandler.postDelayed(downloadsRunnable, 0);

                JSONObject superProperties = new JSONObject();
                try {
                    // Sets the User Type property that goes with later tracker events: Paid or
                    // Free, taken from the loaded record.
                    superProperties.put("User Type", (userDataModel.isPaidUser()) ? "Paid" : "Free");
                    AwareTracker.updateSuperProperties(superProperties);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                canBackPress = true;
            }
        });
    }

    /**
     * Runs from onDataLoaded once the timeline is in. It injects from the model component built in
     * setUserModel, shows the home fragment labelled with the previous screen from the intent's
     * extras bundle, acts on the launching intent's action, and, for paid users without the
     * lifetime flag, checks the stored expiry. It ends by letting Back close the activity.
     */
    private void init() {
        ((AwareApplication) getApplication()).getModleComponenet().inject(this);
        // Stays empty when the intent has no extras bundle or no Previous Screen entry. The try
        // block only guards the bundle read, and extras stays available for the blog branch below.
        String previousScreen = "";
        Bundle extras = null;
        try {
            extras = getIntent().getBundleExtra("extras");
            if (extras != null && extras.getString("Previous Screen") != null) {
                previousScreen = extras.getString("Previous Screen");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        showTimelineFragment(previousScreen);
        // Logs the name of every file in the app's private files directory.
        File file[] = getFilesDir().listFiles();
        for (int i = 0; i < file.length; i++)
            LogMe.i("", "==> " + file[i].getName());
        // Intent actions are handled only here, after the timeline has loaded. The delete action
        // forwards the same action and the loaded modelCurrentsData to the player.
        String action;
        action = getIntent().getAction();
        if (action != null && action.equals("com.daltetia.audioplayer.delete")) {
            Intent intent = new Intent(MainActivity.this, AudioPlayerActivity.class);
            intent.setAction(action);
            intent.putExtra("modelCurrentsData", modelCurrentsData);
            startActivity(intent);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        } else if (action != null && action.equals("com.daltetia.aware.BLOG_RESOURCE_OPEN")) {
            if (extras != null) {
                String urlBlogResource = extras.getString("resource_url");
                // An empty or missing resource_url falls back to the default blog page. Without an
                // extras bundle the blog action opens nothing.
                showBlog(TextUtils.isEmpty(urlBlogResource) ?
                        "https://company.example/blog/amp?&utm_source=App&utm_medium=Android" : urlBlogResource);
            }
        } else if (action != null && action.equals("com.daltetia.aware.MINDY_MESSAGE")) {
            Intent intent = new Intent(MainActivity.this, MindyActivity.class);
            Bundle extrasBundle = new Bundle();
            extrasBundle.putString("Previous Screen", "Timeline Screen");
            // The Mindy day extra is added only once a status snapshot has arrived from the
            // listener.
            if (mindyMessagesStatus != null)
                extrasBundle.putString("Mindy Day", "Day " + mindyMessagesStatus.getDaily_message_status().getCurrent_day_id());
            intent.putExtra("extras", extrasBundle);
            startActivity(intent);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            mindyIndicator.setVisibility(View.GONE);
        }
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(AwareApplication.singleton);
        // Paid users without the lifetime flag are checked against expiry_date, a millisecond time
        // in default preferences that reads as 0 when missing.
        boolean isLifetime = preferences.getBoolean(SKU_SUBSCRIPTION_LIFETIME, false);
        if (userDataModel.isPaidUser() && !isLifetime) {
            Long expiryDate = preferences.getLong("expiry_date", 0);
            if(expiryDate == 0) {
                // With no stored expiry, SubscriptionsHelper runs with listeners that do nothing
                // in either outcome.
                new SubscriptionsHelper(this, mEncodedEmail, new SubscriptionsHelper.SubscriptionsListener() {
                    @Override
                    public void noValidSubscriptionsFound() {
                    }

                    @Override
                    public void onFailed(String message) {

                    }
                }).start();
            } else {
                // Past the stored expiry, this loads the entries under
                // app_subscriptions/android/active into subscriptionsMap, keyed by SKU, and calls
                // check() whether or not any entries exist. A cancelled read skips check().
                if(System.currentTimeMillis() > expiryDate) {
                    LogMe.i("", "Subscription has expired from local check");
                    FirebaseDatabase.getInstance().getReference().child("app_subscriptions").child("android").child("active")
                            .addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot) {
                                    if(dataSnapshot.getValue() != null) {
                                        for (DataSnapshot data : dataSnapshot.getChildren()) {
                                            if(data.getValue() != null) {
                                                Subscriptions subscriptions = data.getValue(Subscriptions.class);
                                                subscriptionsMap.put(subscriptions.getSku(), subscriptions);
                                            }
                                        }
                                        check();
                                    } else {
                                        check();
                                    }
                                }

                                @Override
                                public void onCancelled(DatabaseError databaseError) {
                                }
                            });
                } else {
                    // The stored expiry is still in the future, so grace state from an earlier run
                    // is cleared. This lets the expiry popup show again after a later expiry.
                    LogMe.i("", "Recurring subscription expires on = " + expiryDate);
                    preferences.edit().remove("is_on_grace").apply();
                    preferences.edit().remove("grace_popup_shown").apply();
                }
            }
        }
        // Reached while the checks above may still be waiting on the network, so Back on the home
        // fragment works without waiting for them.
        canBackPress = true;
    }

    // Validates the receipt remotely and handles an expired or grace-period subscription.
    private void check() {
        // Posts {"email": encoded email} as JSON to the receipt validation endpoint, with the uid
        // as the x-api-key header. The response is handled on the UI thread and only when the
        // status is 200 and the body holds both expiry_date and grace_period. An unreadable
        // grace_period stops handling. A network failure is only logged.
        String Uid = PreferenceManager.getDefaultSharedPreferences(this).getString("uid", "");
        try {
            JSONObject obj = new JSONObject();
            obj.put("email", "" + mEncodedEmail);
            RequestBody body = RequestBody.create(MediaType.parse("application/json"), obj.toString());
            Request addToCart = new Request
                    .Builder()
                    .url(Constants.VALIDATE_RECEIPT_REMOTE)
                    .addHeader("x-api-key", Uid)
                    .post(body)
                    .build();
            OkHttpClient okHttpClient = new OkHttpClient();
            Call call = okHttpClient.newCall(addToCart);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    LogMe.i("","Failed");
                    e.printStackTrace();
                }

                @Override
                public void onResponse(Call call, final Response response) throws IOException {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if(response.code() == 200) {
                                    JSONObject object = new JSONObject(response.body().string());
                                    if(object.has("expiry_date") && object.has("grace_period")) {
                                        boolean isGrace = false;
                                        try {
                                            isGrace = object.getBoolean("grace_period");
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            return;
                                        }
                                        String message;
                                        // Grace: marks is_on_grace and sends a Subscription
                                        // Cancelled event. The plan comes from looking up
                                        // product_id in subscriptionsMap and testing its type for
                                        // lifetime, monthly, then yearly. For example, the type
                                        // "yearly_plus" contains neither of the first two words
                                        // and becomes Yearly. Plan, day and module are added only
                                        // when the timeline is loaded.
                                        if(isGrace) {
                                            mSharedPref.edit().putBoolean("is_on_grace", true).apply();
                                            message = "Your subscription has expired. You have 48 hours to renew your subscription and enjoy unlimited access to Aware.";
                                            try {
                                                JSONObject properties = new JSONObject();
                                                if(modelCurrentsData != null && modelCurrentsData.getTimeline() != null) {
                                                    if (object.has("product_id")) {
                                                        if (subscriptionsMap.get(object.getString("product_id")).getType().contains(SKU_SUBSCRIPTION_LIFETIME)) {
                                                            properties.put("Subscription Plan", "Lifetime");
                                                        } else if (subscriptionsMap.get(object.getString("product_id")).getType().contains(SKU_SUBSCRIPTION_MONTHLY)) {
                                                            properties.put("Subscription Plan", "Monthly");
                                                        } else if (subscriptionsMap.get(object.getString("product_id")).getType().contains(SKU_SUBSCRIPTION_YEARLY)) {
                                                            properties.put("Subscription Plan", "Yearly");
                                                        }
                                                    }
                                                    properties.put("Current Day", "" + modelCurrentsData.getTimeline().getCurrent_day());
                                                    properties.put("Current Module", "" + modelCurrentsData.getTimeline().getCurrent_module());
                                                }
                                                AwareTracker.trackMPEvent(null, "Subscription Cancelled", properties);
                                                OneSignal.sendTag("subscription_active", "false");
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                                LogMe.e("MYAPP", "Unable to add properties to JSONObject");
                                            }
                                        } else {
                                            // Not in grace: the grace flags and the stored expiry
                                            // are removed along with the paid state, so the popup
                                            // check below finds grace_popup_shown missing.
                                            mSharedPref.edit().remove("is_on_grace").apply();
                                            mSharedPref.edit().remove("grace_popup_shown").apply();
                                            mSharedPref.edit().remove("expiry_date").apply();
                                            // The user is free from now on, in memory and in the
                                            // database, so the next start does not unlock again.
                                            userDataModel.setPaidUser(false);
                                            FirebaseDatabase.getInstance().getReference().child("users").child(mEncodedEmail).child("paidUser").setValue(false);
                                            message = "Your subscription has expired. Renew your subscription to continue enjoying unlimited access to Aware.";
                                        }

                                        // The popup shows at most once until grace_popup_shown is
                                        // removed again, either in the non-grace branch above or
                                        // when init finds a valid expiry. An expired non-grace
                                        // result therefore always shows it, while a grace result
                                        // shows it only the first time.
                                        if(!mSharedPref.getBoolean("grace_popup_shown", false)) {
                                            mSharedPref.edit().putBoolean("grace_popup_shown", true).apply();
                                            final SweetAlertDialog subscriptions0 = new SweetAlertDialog(MainActivity.this, SweetAlertDialog.NORMAL_TYPE)
                                                    .setTitleText("Subscription Expired")
                                                    .setContentText(message)
                                                    .setCancelText("Later")
                                                    .setConfirmText("Subscribe")
                                                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                        @Override
                                                        public void onClick(SweetAlertDialog sDialog) {
                                                            sDialog.dismissWithAnimation();
                                                        }
                                                    })
                                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                        @Override
                                                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                                                            sweetAlertDialog.dismissWithAnimation();
                                                            // The subscriptions screen starts 400 ms after the
                                                            // dialog's animated dismiss begins.
                                                            new Handler().postDelayed(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    Intent intent = new Intent(MainActivity.this, SubscriptionsActivity.class);
                                                                    startActivity(intent);
                                                                }
                                                            }, 400);
                                                        }
                                                    });
                                            subscriptions0.setCancelable(false);
                                            // The dialog appears 300 ms after the response has
                                            // been handled.
                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    subscriptions0.show();
                                                }
                                            }, 300);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * HomeView callback for the timeline requested in setUserModel. It stores the data in the
     * shared model module and in this activity, sets the toolbar title from the current course,
     * then runs init. The module created in setUserModel must already be on the application.
     */
    @Override
    public void onDataLoaded(ModelCurrentsData modelCurrentsData) {
        ((AwareApplication) getApplication()).getModelModule().setModelCurrentsData(modelCurrentsData);
        this.modelCurrentsData = modelCurrentsData;
        appBarTitle.setText("" + this.modelCurrentsData.getCurrentCourseDetails().getInfo().getTitle());
        init();
    }

    /**
     * Titles are applied only while the Home tab is active, because the other tabs keep fixed
     * titles; a null title is ignored.
     */
    public void setAppBarTitle(String title) {
        if (title != null && last_selected_tab == 0)
            appBarTitle.setText("" + title);
    }

    @Override
    public void onPresentationError(String message) {

    }

    /**
     * Called from onResume. It drops the previous listener, then points the reference at
     * user_mindy_messages/<email>/messages_status when Controller has a non-empty email; otherwise
     * it reuses the old reference. It keeps that path synced locally. The listener shows the dot
     * when last_message_id is above last_message_read_id and below 300, except on the Discover
     * tab. Example: last 12 and read 10 on tab 0 show it; last 10 and read 10 hide it.
     */
    private void getMindyMessagesUnreadCount() {
        try {
            if (mindyMessagesStatusRef != null && mindyMessagesStatusListener != null) {
                mindyMessagesStatusRef.removeEventListener(mindyMessagesStatusListener);
            }
            if (FirebaseDatabase.getInstance().getReference() != null) {
                if(Controller.mEncodedEmail != null && Controller.mEncodedEmail.length() > 0) {
                    mindyMessagesStatusRef = FirebaseDatabase.getInstance().getReference().child("user_mindy_messages")
                            .child(Controller.mEncodedEmail).child("messages_status");
                }
            }

            if (mindyMessagesStatusRef != null) {
                mindyMessagesStatusRef.keepSynced(true);
                mindyMessagesStatusListener = new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (dataSnapshot.getValue() != null) {
                            mindyMessagesStatus = dataSnapshot.getValue(ModelMindyMessagesStatus.class);
                            try {
                                if (mindyMessagesStatus != null) {
                                    if (mindyMessagesStatus.getLast_message_id() > mindyMessagesStatus.getLast_message_read_id()
                                            && mindyMessagesStatus.getLast_message_id() < 300) {
                                        if(last_selected_tab != 1)
                                            mindyIndicator.setVisibility(View.VISIBLE);
                                    } else {
                                        mindyIndicator.setVisibility(View.GONE);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        LogMe.i("", ""+databaseError);
                    }
                };
                // Registered again on every onResume after the previous listener is removed. The
                // field holds the current listener, and that is the one onDestroy removes.
                mindyMessagesStatusRef.addValueEventListener(mindyMessagesStatusListener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds four tabs, installs their custom views, and highlights tab 0 before the listener
     * exists. Each listener case records the tab, sets the title, and creates its fragment only
     * when the current one is of another type. The right toolbar icon is updated after the switch.
     */
    private void setUpBottomTabs(final TabLayout baseBottomTabs) {
        baseBottomTabs.addTab(baseBottomTabs.newTab().setText("HOME"));
        baseBottomTabs.addTab(baseBottomTabs.newTab().setText("DISCOVER"));
        baseBottomTabs.addTab(baseBottomTabs.newTab().setText("TOOLS"));
        baseBottomTabs.addTab(baseBottomTabs.newTab().setText("MORE"));
        setupTabIcons(baseBottomTabs);
        tabIcons = new ImageView[]{iconTabOne, iconTabTwo, iconTabThree, iconTabFour};
        tabTexts = new ZTextView[]{textTabOne, textTabTwo, textTabThree, textTabFour};
        changeSelectedTabView(0, true);
        baseBottomTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                changeSelectedTabView(tab.getPosition(), true);
                switch (tab.getPosition()) {
                    case 0:
                        last_selected_tab = 0;
                        // The title is set only once timeline data is loaded.
                        if (isCurrentCourseLoaded())
                            appBarTitle.setText("" + modelCurrentsData.getCurrentCourseDetails().getInfo().getTitle());
                        if (!(fragment instanceof HomeFragment)) {
                            fragment = HomeFragment.newInstance(userDataModel, mEncodedEmail, "Navigation Menu");
                            AwareTracker.sendGA(MainActivity.this, "Navigation Menu", "Clicked Home Menu");
                            replaceFragment(fragment, HomeFragment.class.getSimpleName());
                        }
                        break;
                    case 1:
                        last_selected_tab = 1;
                        appBarTitle.setText("Discover");
                        // Discover needs both the user and the current course. Its key argument is
                        // the base course, or the course's own key when there is no base course.
                        // Without both, only the title changes and the previous fragment stays.
                        if (!(fragment instanceof DiscoverFragment) && userDataModel != null && isCurrentCourseLoaded()) {
                            AwareTracker.sendGA(MainActivity.this, "Navigation Menu", "Clicked SeMeditation Tab");
                            fragment = DiscoverFragment.newInstance(userDataModel.isPaidUser(), mEncodedEmail, "Navigation Menu", modelCurrentsData.getCurrentCourseDetails().getBaseCourse() == null ? modelCurrentsData.getCurrentCourseDetails().getKey() : modelCurrentsData.getCurrentCourseDetails().getBaseCourse());
                            replaceFragment(fragment, DiscoverFragment.class.getSimpleName());
                        }
                        break;
                    case 2:
                        last_selected_tab = 2;
                        appBarTitle.setText("Tools");
                        if (!(fragment instanceof ToolsFragment)) {
                            fragment = ToolsFragment.newInstance(mEncodedEmail, "Navigation Menu");
                            AwareTracker.sendGA(MainActivity.this, "Navigation Menu", "Clicked Singles");
                            replaceFragment(fragment, ToolsFragment.class.getSimpleName());
                        }
                        break;
                    case 3:
                        last_selected_tab = 3;
                        appBarTitle.setText("More");
                        if (!(fragment instanceof MoreFragment)) {
                            fragment = MoreFragment.newInstance(mEncodedEmail, "Navigation Menu", userDataModel);
                            replaceFragment(fragment, MoreFragment.class.getSimpleName());
                            try {
                                JSONObject properties = new JSONObject();
                                properties.put("Action", "Navigation Menu");
                                AwareTracker.trackMPEvent(MainActivity.this, "Navigation Menu", properties);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                LogMe.e("MYAPP", "Unable to add properties to JSONObject");
                            }
                            AwareTracker.sendGA(MainActivity.this, "Bottom Bar", "Opened Menu");
                        }
                        break;
                }
                toggleMindyToolbarAction(last_selected_tab);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Inflates the same tab layout four times, sets a label and icon on each, and installs each
     * one as the custom view of the tab at that index. The four tabs must already be added,
     * because getTabAt returns null for a missing index.
     */
    private void setupTabIcons(TabLayout baseBottomTabs) {
        View single_group_tab_home = LayoutInflater.from(this).inflate(R.layout.include_activity_bottom_tabs, null);
        textTabOne = (ZTextView) single_group_tab_home.findViewById(R.id.single_group_tab_text);
        iconTabOne = (ImageView) single_group_tab_home.findViewById(R.id.single_group_tab_icon);
        textTabOne.setText("Home");
        iconTabOne.setImageResource(R.drawable.vd_ic_home);
        baseBottomTabs.getTabAt(0).setCustomView(single_group_tab_home);

        View viewDiscover = LayoutInflater.from(this).inflate(R.layout.include_activity_bottom_tabs, null);
        textTabTwo = (ZTextView) viewDiscover.findViewById(R.id.single_group_tab_text);
        iconTabTwo = (ImageView) viewDiscover.findViewById(R.id.single_group_tab_icon);
        textTabTwo.setText("Discover");
        iconTabTwo.setImageResource(R.drawable.vd_ic_discover);
        baseBottomTabs.getTabAt(1).setCustomView(viewDiscover);

        View viewTools = LayoutInflater.from(this).inflate(R.layout.include_activity_bottom_tabs, null);
        textTabThree = (ZTextView) viewTools.findViewById(R.id.single_group_tab_text);
        iconTabThree = (ImageView) viewTools.findViewById(R.id.single_group_tab_icon);
        textTabThree.setText("Tools");
        iconTabThree.setImageResource(R.drawable.vd_ic_tools);
        baseBottomTabs.getTabAt(2).setCustomView(viewTools);

        View single_group_tab_settings = LayoutInflater.from(this).inflate(R.layout.include_activity_bottom_tabs, null);
        textTabFour = (ZTextView) single_group_tab_settings.findViewById(R.id.single_group_tab_text);
        iconTabFour = (ImageView) single_group_tab_settings.findViewById(R.id.single_group_tab_icon);
        textTabFour.setText("More");
        iconTabFour.setImageResource(R.drawable.vd_ic_more);
        baseBottomTabs.getTabAt(3).setCustomView(single_group_tab_settings);
    }

    /**
     * Gives the chosen tab a solid gray with bold text and the others a translucent version of the
     * same gray. With fromGroupFilter true it also selects the tab, which fires the tab listener;
     * the listener finds the matching fragment already in place and creates none. The listener's
     * own nested call selects the same tab again, which reaches only the empty onTabReselected, so
     * it does not loop.
     */
    public void changeSelectedTabView(int selectedTab, boolean fromGroupFilter) {
        last_selected_tab = selectedTab;
        for (int i = 0; i < tabTexts.length; i++) {
            if (i == last_selected_tab) {
                tabTexts[i].setTextColor(Color.parseColor("#4A4A4A"));
                tabTexts[i].setTypeface(null, Typeface.BOLD);
                tabIcons[i].setColorFilter(Color.parseColor("#4A4A4A"), android.graphics.PorterDuff.Mode.SRC_IN);
            } else {
                tabTexts[i].setTextColor(Color.parseColor("#904A4A4A"));
                tabTexts[i].setTypeface(null, Typeface.NORMAL);
                tabIcons[i].setColorFilter(Color.parseColor("#904A4A4A"), android.graphics.PorterDuff.Mode.SRC_IN);
            }
        }
        if (fromGroupFilter)
            baseBottomTabs.getTabAt(last_selected_tab).select();
    }

    /**
     * Always creates a new HomeFragment and adds it on top of the container, then highlights tab
     * 0. The title is set only when the course info is present, and an exception while reading it
     * leaves the title blank.
     */
    protected void showTimelineFragment(String previousScreen) {
        try {
            if(modelCurrentsData != null && modelCurrentsData.getCurrentCourseDetails() != null
                    && modelCurrentsData.getCurrentCourseDetails().getInfo() != null)
                appBarTitle.setText("" + modelCurrentsData.getCurrentCourseDetails().getInfo().getTitle());
        }catch (Exception e) {
            e.printStackTrace();
            appBarTitle.setText("");
        }
        fragment = HomeFragment.newInstance(userDataModel, mEncodedEmail, previousScreen);
        replaceFragment(fragment, HomeFragment.class.getSimpleName());
        changeSelectedTabView(0, true);
    }

    /**
     * Marks the dynamic link as checked and asks Firebase Dynamic Links for a link carried by the
     * launching intent. Passing this scopes both listeners to the activity. A found link is read,
     * and failures are logged.
     */
    public void onTimelineLoadedComplete() {
        dynamicDeepLinkChecked = true;
        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(getIntent())
                .addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>() {
                    @Override
                    public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                        if (pendingDynamicLinkData != null) {
                            pendingDynamicLinkData.getLink();
                        }
                    }
                })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        e.printStackTrace();
                    }
                });
    }

    /**
     * On the home fragment, Back closes the activity only when canBackPress is true and otherwise
     * does nothing. From any other fragment it returns to a new home fragment, labelled My Courses
     * Screen when coming from Discover, Profile Screen when coming from FragmentProfile, and empty
     * otherwise.
     */
    @Override
    public void onBackPressed() {
        if (fragment instanceof HomeFragment) {
            if (canBackPress)
                finish();
        } else {
            String previousScreen = "";
            if(fragment instanceof DiscoverFragment)
                previousScreen = "My Courses Screen";
            else if(fragment instanceof FragmentProfile)
                previousScreen = "Profile Screen";
            showTimelineFragment(previousScreen);
        }
    }

    /**
     * A null fragment is ignored. If the fragment tagged currentFragmentTag is an added
     * DiscoverFragment, its state is cleared and it is removed in this same transaction. Other
     * fragments replace the container content and join the back stack. HomeFragment is instead
     * added on top, hiding what the container showed, with no back stack entry. Either way the new
     * tag becomes currentFragmentTag.
     */
    protected void replaceFragment(Fragment fragment, String fragmentTag) {
        if (fragment != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            if (!currentFragmentTag.isEmpty()) {
                if(getSupportFragmentManager().findFragmentByTag(currentFragmentTag) != null) {
                    if (getSupportFragmentManager().findFragmentByTag(currentFragmentTag) instanceof DiscoverFragment && getSupportFragmentManager().findFragmentByTag(currentFragmentTag).isAdded()) {
                        Fragment fragment_ = getSupportFragmentManager().findFragmentByTag(currentFragmentTag);                        ((DiscoverFragment) fragment_).clearInitalizations();
                        transaction.remove(fragment_);
                    }
                }
            }
            if (!(fragment instanceof HomeFragment)) {
                transaction.addToBackStack(null);
                transaction.replace(R.id.base_content_fragment, fragment, fragmentTag).commit();
                currentFragmentTag = fragmentTag;
            } else {
                    transaction.add(R.id.base_content_fragment, fragment, fragmentTag);
                    currentFragmentTag = fragmentTag;
                    // The manager's state does not yet include this uncommitted transaction, so
                    // the fragment found here is the previous one, not the home fragment being
                    // added.
                    Fragment visibleFragment = getSupportFragmentManager().findFragmentById(R.id.base_content_fragment);
                    if (visibleFragment != null) {
                        transaction.hide(visibleFragment);
                    }
                transaction.commit();
            }
        }

    }

    @Override
    public void onMoreNavItemClickListener(int which) {
        Intent intent = null;
        switch (which) {
            case FRAGMENT_PROFILE:
                intent = new Intent(this, BaseFragmentActivity.class);
                Bundle extras = new Bundle();
                extras.putString("Previous Screen", "Navigation Menu");
                extras.putString("mEncodedEmail", mEncodedEmail);
                extras.putInt("fragment_id", BaseFragmentActivity.FRAGMENT_PROFILE);
                intent.putExtras(extras);
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
            case FRAGMENT_BREATHE:
                intent = new Intent(this, BaseFragmentActivity.class);
                Bundle _extras = new Bundle();
                _extras.putString("Previous Screen", "Navigation Menu");
                _extras.putString("mEncodedEmail", mEncodedEmail);
                _extras.putInt("fragment_id", BaseFragmentActivity.FRAGMENT_BREATHE);
                intent.putExtras(_extras);
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
            case FRAGMENT_BLOG:
                AwareTracker.trackGAScreenView(this, "Viewed Blog");
                AwareTracker.trackMPEvent(this, "Viewed Blog", null);
                showBlog("https://company.example/blog/amp?&utm_source=App&utm_medium=Android");
                break;

            case FRAGMENT_DOWNLOADS:
                showDownloads("Navigation Menu");
                break;

            case FRAGMENT_REMINDER:
                intent = new Intent(this, BaseFragmentActivity.class);
                _extras = new Bundle();
                _extras.putString("Previous Screen", "Navigation Menu");
                _extras.putString("mEncodedEmail", mEncodedEmail);
                _extras.putInt("fragment_id", BaseFragmentActivity.FRAGMENT_EDIT_SET_REMINDERS);
                intent.putExtras(_extras);
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;

            case FRAGMENT_SUPPORT:
                // Reads the profile once through the Controller's profile reference, then opens an
                // email chooser addressed to support, with the decoded email and the version label
                // in the body. A cancelled read opens nothing.
                AwareApplication.mController.mProfileRef.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        Profile profile = dataSnapshot.getValue(Profile.class);
                        Intent emailIntent = new Intent();
                        emailIntent.setAction(Intent.ACTION_SEND);
                        emailIntent.setType("text/html");
                        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@company.example"});
                        emailIntent.putExtra(Intent.EXTRA_SUBJECT,
                                "Feedback/Support"
                        );
                        String userEmail = Utils.decodeEmail("" + profile.getEmail());
                        String emailBody = "\n\n\n\n---------------\nEmail: " + userEmail + "\nVersion: " + txtAppVersion.getText().toString();
                        emailIntent.putExtra(Intent.EXTRA_TEXT, "" + emailBody);
                        startActivity(Intent.createChooser(emailIntent, "Send email using..."));
                        AwareTracker.sendGA(MainActivity.this, "Navigation Menu", "Clicked Support");
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
                break;

            case FRAGMENT_SETTINGS:
                intent = new Intent(this, BaseFragmentActivity.class);
                _extras = new Bundle();
                _extras.putString("Previous Screen", "Navigation Menu");
                _extras.putString("mEncodedEmail", mEncodedEmail);
                _extras.putInt("fragment_id", BaseFragmentActivity.FRAGMENT_SETTINGS);
                intent.putExtras(_extras);
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
        }

    }

    /**
     * An empty previousScreen leaves out the Previous Screen extra; the download progress bar
     * passes an empty value.
     */
    private void showDownloads(String previousScreen) {
        Intent intent = new Intent(this, BaseFragmentActivity.class);
        Bundle extras = new Bundle();
        if(!TextUtils.isEmpty(previousScreen))
            extras.putString("Previous Screen", previousScreen);
        extras.putString("mEncodedEmail", mEncodedEmail);
        extras.putInt("fragment_id", BaseFragmentActivity.FRAGMENT_DOWNLOADS);
        intent.putExtras(extras);
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public void OnCategoryCourseItemClickListener(boolean isFromRecommended, int isFromWhichScreen, int currentIdeaPosition, ModelDiscoverCoursesList modelDiscoverCoursesList) {
        Intent intent;
        Bundle extras = new Bundle();
        // Mixed lists open as a series (2) or a single (3) depending on the item
        if (isFromWhichScreen == 5 || isFromWhichScreen == 8 || isFromWhichScreen == 4) {
            // Example: an item from screen 8 whose getCourse() returns true becomes 2 and opens as
            // a series; with false it becomes 3 and opens as a single.
            if (modelDiscoverCoursesList.getCourse()) {
                isFromWhichScreen = 2;
            } else {
                isFromWhichScreen = 3;
            }
        }
        // 3 opens SinglesDetailsActivity. 2 opens CourseDetailsActivity for originals, or
        // MasterCourseDetailsActivity, which also gets modelCurrentsData. Request code 1001 lets
        // onActivityResult switch to the timeline. Any other value opens nothing.
        switch (isFromWhichScreen) {
            case 3:
                intent = new Intent(this, SinglesDetailsActivity.class);
                extras.putBoolean("user_paid", userDataModel.isPaidUser());
                extras.putBoolean("isFromRecommended", isFromRecommended);
                extras.putSerializable("model", modelDiscoverCoursesList);
                extras.putSerializable("user_model", (Serializable) userDataModel);
                intent.putExtras(extras);
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
            case 2:
                if (modelDiscoverCoursesList.isAwareOriginals()) {
                    intent = new Intent(this, CourseDetailsActivity.class);
                } else {
                    extras.putSerializable("modelCurrentsData", (Serializable) modelCurrentsData);
                    intent = new Intent(this, MasterCourseDetailsActivity.class);
                }
                extras.putBoolean("user_paid", userDataModel.isPaidUser());
                extras.putSerializable("model", modelDiscoverCoursesList);
                extras.putBoolean("isFromRecommended", isFromRecommended);
                intent.putExtras(extras);
                startActivityForResult(intent, 1001);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
        }
    }

    @Override
    public void onAddToFavs(boolean isFromRecommended, boolean isParseId, ModelDiscoverCoursesList modelFavoriteCourses) {
    }

    @Override
    public void showAuthorProfile(ModelAuthor modelAuthor) {
        // Opens the author's profile, passing the author model and whether the user is paid;
        // userDataModel must be loaded.
        Intent intent = new Intent(this, MasterProfileActivity.class);
        Bundle extras = new Bundle();
        extras.putBoolean("user_paid", userDataModel.isPaidUser());
        extras.putSerializable("model", modelAuthor);
        intent.putExtras(extras);
        startActivity(intent);
    }

    /**
     * Opens Discover from code outside the tab bar. It reads userDataModel and the current course
     * directly, so both must be loaded before it is called. The closing changeSelectedTabView
     * selects tab 1, and the listener then finds Discover already in place.
     */
    public void viewOtherCourses(String source) {
        last_selected_tab = 1;
        appBarTitle.setText("Discover");
        if (!(fragment instanceof DiscoverFragment)) {
            fragment = DiscoverFragment.newInstance(userDataModel.isPaidUser(), mEncodedEmail, "Navigation Menu", modelCurrentsData.getCurrentCourseDetails().getBaseCourse() == null ? modelCurrentsData.getCurrentCourseDetails().getKey() : modelCurrentsData.getCurrentCourseDetails().getBaseCourse());
            AwareTracker.sendGA(this, "Navigation Menu", "Clicked My Courses");
            replaceFragment(fragment, DiscoverFragment.class.getSimpleName());
        }
        changeSelectedTabView(last_selected_tab, true);
    }

    @Override
    public void onMindyMessagesStatus(ModelMindyMessagesStatus mindyMessagesStatus) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1001 is shared by the course details screens, the search screen and the focus
        // list. Any of them returning OK with show_timeline true brings back the home fragment.
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            boolean showTimeline = data.getBooleanExtra("show_timeline", false);
            if (showTimeline) {
                showTimelineFragment("Courses Details");
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-registers the Mindy listener and restarts download polling each time the activity
        // returns, since onStop removes the poll.
        getMindyMessagesUnreadCount();
        AwareApplication.activityResumed(this);
        downloadsQueryHandler.postDelayed(downloadsRunnable, 0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (mindyMessagesStatusRef != null && mindyMessagesStatusListener != null) {
                mindyMessagesStatusRef.removeEventListener(mindyMessagesStatusListener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        AwareApplication.activityPaused(this);
        // Unregisters the application's sound manager whenever this screen pauses.
        AwareApplication.singleton.getSoundManager().unregister();
    }

    /**
     * Created during field setup on the UI thread, so the runnable runs on the main looper. The
     * runnable queries downloads and reposts itself every 500 ms until onStop or
     * onDownloadProgress removes it.
     */
    private Handler downloadsQueryHandler = new Handler();
    private Runnable downloadsRunnable = new Runnable() {
        @Override
        public void run() {
            _queryDownload(MainActivity.this);
            downloadsQueryHandler.postDelayed(downloadsRunnable, 500);
        }
    };

    /**
     * With a positive count and the bar hidden, this shows the bar, pads the container by 56 dp so
     * the bar does not cover content, slides it in, and makes a click open downloads. A count of 0
     * adds to checkDownloadsCount. When a call finds that counter above 1, it resets the counter,
     * stops polling, and slides a visible bar down by 200 before hiding it and removing the
     * padding once the animation reaches 1.
     */
    public void onDownloadProgress(int inProgressDownloadsCount) {
        boolean open = inProgressDownloadsCount > 0;
        if(open) {
            if(downloadsProgress.getVisibility() == View.GONE) {
                downloadsProgress.setVisibility(View.VISIBLE);
                baseFrameLayout.setPadding(0, 0, 0, (int) Utils.convertDpToPixel(56.0f, this));
                ViewAnimator
                        .animate(downloadsProgress)
                        .slideBottom()
                        .duration(300)
                        .start();
                downloadsProgress.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showDownloads("");
                    }
                });
            }
        } else {
            // Example from a counter of 0: the first two empty results only count, and the third
            // stops polling. The increment below still runs, leaving the counter at 1 afterward.
            if(checkDownloadsCount > 1) {
                checkDownloadsCount = 0;
                downloadsQueryHandler.removeCallbacks(downloadsRunnable);
                if(downloadsProgress.getVisibility() == View.VISIBLE) {
                    ViewAnimator
                            .animate(downloadsProgress)
                            .translationY(0, 200)
                            .duration(300)
                            .custom(new AnimationListener.Update<RelativeLayout>() {
                                @Override
                                public void update(RelativeLayout target, float value) {
                                    if(value == 1.0f) {
                                        baseFrameLayout.setPadding(0, 0, 0, 0);
                                        target.setVisibility(View.GONE);
                                    }
                                }
                            }, 0f, 1f)
                            .start();
                }
            }
            checkDownloadsCount++;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        downloadsQueryHandler.removeCallbacks(downloadsRunnable);
    }

    /**
     * checkDownloadsCount counts empty results since the last stop. currentDownloadsCount is the
     * number of in-progress or pending downloads in the latest result. _downloadCount and
     * _totalSize are captured from the first non-empty result and are not reset here.
     */
    private int checkDownloadsCount = 0, currentDownloadsCount = 0;
    private int _downloadCount = 0;
    private float _currProgress = 0f;
    private long _totalSize = 0;

    /**
     * Runs a query ordered by liveness against the download manager of the given context, which
     * must be a BaseActivity. Each result counts in-progress or pending downloads and sums their
     * sizes. Progress of in-progress items with positive progress is added to a sum that starts at
     * -1, so two items at 30 and 50 give 79. The count drives onDownloadProgress and the label,
     * for example "Downloading 2 items".
     */
    public void _queryDownload(final Context context) {
        Query query = new Query().orderByLiveness();
        QueryForDownloadsAsyncTask.newInstance(((BaseActivity) context).downloadManager, new QueryForDownloadsAsyncTask.Callback() {
            @Override
            public void onQueryResult(List<ModelDownload> models) {
                List<ModelDownload> temp = new ArrayList<>();
                for (int i = 0; i < models.size(); i++) {
                    if (models.get(i).isDownloadInPorgress() || models.get(i).isPending()) {
                        temp.add(models.get(i));
                    }
                }
                float progressSum = -1f;
                currentDownloadsCount = 0;
                if (models.size() > 0) {
                    long sizeSum  = 0;
                    for (int i = 0; i < models.size(); i++) {
                        if (models.get(i).isDownloadInPorgress() && models.get(i).getProgress() > 0) {
                            progressSum += models.get(i).getProgress();
                        }
                        if (models.get(i).isDownloadInPorgress() || models.get(i).isPending()) {
                            sizeSum += models.get(i).getSize();
                            currentDownloadsCount++;
                        }
                    }
                    if(_downloadCount == 0) {
                        _downloadCount = models.size();
                        _totalSize = sizeSum;
                    }

                    // _currProgress takes the new sum while the result has no more entries than
                    // the first captured count, and accumulates once more entries appear than were
                    // first seen.
                    if (_downloadCount >= models.size()) {
                        _currProgress = progressSum;
                    } else
                        _currProgress += progressSum;
                    float _downloadingPercent = _currProgress / _totalSize;
                    onDownloadProgress(currentDownloadsCount);
                    if(currentDownloadsCount > 0)
                        downloadCount.setText("Downloading "+currentDownloadsCount+" "+(currentDownloadsCount == 1?"item":"items"));
                    else
                        downloadCount.setText("View downloads");
                } else {
                    // An empty result counts as zero downloads, so it moves the hide sequence
                    // forward the same way a result with nothing in progress does.
                    onDownloadProgress(0);
                }
            }
        }).execute(new Query[]{query});
    }

    FragmentDailyReminderBottomSheet fragmentDailyReminderBottomSheet;
    /**
     * The sheet is created once and keeps the isSessionCompleted value from its first creation.
     * Each call shows it when it is not visible and dismisses it when it is.
     */
    private void showBottomSheetFragment(boolean isSessionCompleted){
        if(fragmentDailyReminderBottomSheet == null)
            fragmentDailyReminderBottomSheet = FragmentDailyReminderBottomSheet.newInstance(mEncodedEmail, isSessionCompleted);
        if(!fragmentDailyReminderBottomSheet.isVisible()) {
            fragmentDailyReminderBottomSheet.show(getSupportFragmentManager(), "DailyReminder Bottom Sheet");
        }else {
            fragmentDailyReminderBottomSheet.dismiss();
        }
    }

    @Override
    public void sessionCountersMap(Map<String, Integer> sessionsCountMap) {
        // Clears and refills the existing map instead of replacing the field, so the instance held
        // in sessionsCountMap stays the same.
        this.sessionsCountMap.clear();
        this.sessionsCountMap.putAll(sessionsCountMap);
    }

    public HashMap<String, Integer> sessionsCountMap = new HashMap<>();
    public boolean courseCompleteDialogShown = false;

    public void setModelCurrentsData(ModelCurrentsData modelCurrentsData) {
        // Replaces only this activity's copy; unlike onDataLoaded, it neither updates the shared
        // model module nor runs init.
        this.modelCurrentsData = modelCurrentsData;
    }

    public void setAllCoursesMap(HashMap<String, ModelDiscoverCoursesList> allCoursesMap) {
        // Stores the map on the application singleton, not in this activity.
        AwareApplication.singleton.setAllCoursesMap(allCoursesMap);
    }

    private void checkIfCourseExists(String uid) {

    }

    private boolean isCurrentCourseLoaded() {
        // True when the current course and its info exist. The tab handlers read these for the
        // home title and the Discover key.
        return modelCurrentsData != null && modelCurrentsData.getCurrentCourseDetails() != null
                && modelCurrentsData.getCurrentCourseDetails().getInfo() != null;
    }

    @Override
    public void onItemClick(int catIndex, ModelDiscoverCoursesList item, List<ModelDiscoverCoursesList> subList) {
        Intent intent = new Intent(this, BaseFragmentActivity.class);
        Map<String, String> catsList = new HashMap<>();
        for(int i = 0;i < subList.size();i++) {
            catsList.put(""+subList.get(i).getId(), subList.get(i).getInfo().getTitle());
            catFocusContentsMap.put(""+subList.get(i).getId(), subList.get(i).getContentsMap());
        }
        Bundle extras = new Bundle();
        extras.putString("Previous Screen", "Navigation Menu");
        extras.putString("mEncodedEmail", mEncodedEmail);
        extras.putInt("fragment_id", BaseFragmentActivity.FRAGMENT_FOCUS_BASED_CONTENT_LIST);
        extras.putBoolean("isPaid", userDataModel.isPaidUser());
        extras.putSerializable("user_model", userDataModel);
        extras.putString("cat_id", ""+item.getId());
        extras.putSerializable("cat_map", (Serializable) catsList);
        intent.putExtras(extras);
        startActivityForResult(intent, 1001);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * On the Discover tab the right icon becomes search and the unread dot is hidden; search opens
     * BaseFragmentActivity with request code 1001. On the other tabs the icon opens MindyActivity
     * with the current day when known, and hides the dot.
     */
    private void toggleMindyToolbarAction(int position) {
        if(position == 1) {
            mindyIndicator.setVisibility(View.GONE);
            appbarRightIcon.setImageResource(R.drawable.vd_ic_search);
            appbarRightIcon.setColorFilter(ContextCompat.getColor(this, R.color.white));
            appbarRightIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MainActivity.this, BaseFragmentActivity.class);
                    Bundle extras = new Bundle();
                    extras.putString("mEncodedEmail", mEncodedEmail);
                    extras.putInt("fragment_id", BaseFragmentActivity.FRAGMENT_DISCOVER_SEARCH);
                    intent.putExtras(extras);
                    startActivityForResult(intent, 1001);
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
            });
        } else {
            appbarRightIcon.setImageResource(R.drawable.vd_mindy);
            appbarRightIcon.setColorFilter(ContextCompat.getColor(this, R.color.white));
            appbarRightIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AwareTracker.sendGA(MainActivity.this, "Mindy", "Clicked Mindy Icon");
                    Intent intent = new Intent(MainActivity.this, MindyActivity.class);
                    Bundle extras = new Bundle();
                    extras.putString("Previous Screen", "Timeline Screen");
                    if(mindyMessagesStatus != null)
                        extras.putString("Mindy Day", "Day "+mindyMessagesStatus.getDaily_message_status().getCurrent_day_id());
                    intent.putExtra("extras", extras);
                    startActivity(intent);
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    mindyIndicator.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Filled from the active subscription entries in init before check() runs, keyed by SKU.
     * check() looks up the response's product_id here to name the plan.
     */
    private Map<String, Subscriptions> subscriptionsMap = new HashMap<>();

}
