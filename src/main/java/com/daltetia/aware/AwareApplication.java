/*
 * Sets up the whole app and holds state shared across it. onCreate starts crash reporting,
 * analytics, push notifications, Firebase persistence and the Dagger component, and stores the
 * instance in a static singleton that other code reads. Static fields hold resources, the
 * analytics clients and the set of resumed activities, so the static helpers work only after
 * onCreate has run. activityResumed and activityPaused feed isActivityVisible, which stopAmbience
 * combines with an ambience preference and a check of three player services before stopping
 * background sound. The class also gives the download manager its modules, reusing a notification
 * customiser and a size-based download gate created in onCreate.
 */
package com.daltetia.aware;

import android.app.Activity;
import android.content.res.Resources;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import com.crashlytics.android.Crashlytics;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreSettings;
import com.daltetia.aware.di.AppComponent;
import com.daltetia.aware.di.DaggerAppComponent;
import com.daltetia.aware.di.DataModelModule;
import com.daltetia.aware.di.FirebaseModule;
import com.daltetia.aware.di.ModleComponenet;
import com.daltetia.aware.services.EnergizerPlayService;
import com.daltetia.aware.services.SessionPlayService;
import com.daltetia.aware.ui.meditation.ModelDiscoverCoursesList;
import com.daltetia.aware.ui.meditation.singles.SinglesPlayerService;
import com.daltetia.aware.utils.Preferences;
import com.daltetia.aware.utils.SoundManager;
import com.daltetia.aware.utils.UtilFunctions;
import com.daltetia.aware.utils.ZNotificationOpenedHandler;
import com.daltetia.aware.utils.constants.AppConfig;
import com.daltetia.aware.utils.constants.Tracking;
import com.daltetia.aware.utils.download.DownlodCustomNotification;
import com.daltetia.aware.utils.log.LogMe;
import com.daltetia.aware.utils.preferences_models.PrefsMindy;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.novoda.downloadmanager.Download;
import com.novoda.downloadmanager.lib.DestroyListener;
import com.novoda.downloadmanager.lib.DownloadClientReadyChecker;
import com.novoda.downloadmanager.lib.DownloadManagerModules;
import com.onesignal.OneSignal;
import com.thefinestartist.Base;

import io.fabric.sdk.android.Fabric;

import java.util.HashMap;
import java.util.HashSet;

public class AwareApplication extends MultiDexApplication implements DownloadManagerModules.Provider
{
    public static AwareApplication singleton;


    /**
     * In-memory course cache keyed by string. The getter returns this live map, so any change a
     * caller makes is seen by everyone, and the setter replaces the whole reference.
     */
    private HashMap<String, ModelDiscoverCoursesList> allCoursesMap = new HashMap<>();


    public static MixpanelAPI mixPanel;

    public static Resources mResources;
    public static boolean isLoggedIn;

    public static Controller mController;
    public static FirebaseFirestore db;
    public DataModelModule modelModule;

    AppComponent appComponent;
    public ModleComponenet modleComponenet;

    private DownlodCustomNotification notificationCustomiser;
    private OneRuleToBindThem oneRuleToBindThem;


    private static final class LoggingDestroyListener implements DestroyListener
    {
        @Override
        public void onDownloadManagerModulesDestroyed()
        {
            LogMe.d("xxx", "Provided modules have been destroyed, release anything you might be holding.");
        }
    }

    private static final class OneRuleToBindThem implements DownloadClientReadyChecker
    {
        @Override
        public boolean isAllowedToDownload(Download download)
        {
            // A download is allowed only when its total size is above this small positive float
            // threshold, so a size of zero or below is refused.
            return download.getTotalSize() > 3.5303614e-07F;
        }
    }


    public ModleComponenet getModleComponenet() {
        return modleComponenet;
    }

    public void setModleComponenet(ModleComponenet modleComponenet) {
        this.modleComponenet = modleComponenet;
    }

    public AppComponent getAppComponent() {
        return appComponent;
    }

    public void setModelModule(DataModelModule modelModule) {
        this.modelModule = modelModule;
    }

    public DataModelModule getModelModule() {
        return modelModule;
    }

    /**
     * Creates the Google Analytics tracker lazily, once, and keeps it in the static mTracker. The
     * method is synchronized so that two first calls running at the same time don't build two
     * trackers. Debug and release builds report to different property IDs. Advertising-ID
     * collection is switched on at every call, not only when the tracker is created.
     */
    public synchronized Tracker getDefaultTracker()
    {

        if (mTracker == null)
        {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            mTracker = analytics.newTracker(AppConfig.IS_DEBUG ? "UA-00000000-3" : "UA-00000000-2");

        }
        mTracker.enableAdvertisingIdCollection(true);
        return mTracker;
    }

    public static Tracker mTracker;

    private static HashSet<Activity> mActiveActivities;

    @Override
    public void onCreate()
    {
        super.onCreate();

        singleton = this;
        MultiDex.install(this);

        mResources = getResources();

        // Realtime Database persistence must be enabled before the instance is used for anything
        // else, which is why this sits early in onCreate.
        FirebaseDatabase.getInstance().setPersistenceEnabled(true);

        Base.initialize(this);

        if (!AppConfig.IS_DEBUG) {
            Fabric.with(this, new Crashlytics());
        }

        mixPanel = MixpanelAPI.getInstance(singleton, Tracking.MIXPANEL_TOKEN);
        // Called here to build the tracker eagerly; the returned tracker isn't needed at this
        // point.
        getDefaultTracker();

        OneSignal.startInit(this)
                .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                .setNotificationOpenedHandler(new ZNotificationOpenedHandler())
                .init();


        AppEventsLogger.activateApp(this);

        appComponent = DaggerAppComponent.builder().firebaseModule(new FirebaseModule()).build();
        // The visibility set is created only here, so activityPaused, activityResumed and
        // isActivityVisible would hit a null set if called before onCreate.
        mActiveActivities = new HashSet<>();


        // Kept as fields so that every call to provideDownloadManagerModules reuses the same two
        // instances.
        notificationCustomiser = new DownlodCustomNotification(this);
        oneRuleToBindThem = new OneRuleToBindThem();


        db = FirebaseFirestore.getInstance();
        // Firestore settings are applied straight after getInstance because they can only be set
        // before the instance is first used.
        FirebaseFirestoreSettings settings = new FirebaseFirestoreSettings.Builder()
                .setPersistenceEnabled(true)
                .build();
        db.setFirestoreSettings(settings);
    }

    public static void activityPaused(Activity activity)
    {
        mActiveActivities.remove(activity);
    }

    public static void activityResumed(Activity activity)
    {
        // Duplicates are kept out, so one activityPaused removes the activity even if it was
        // resumed several times.
        if (!mActiveActivities.contains(activity))
        {
            mActiveActivities.add(activity);
        }
    }

    public static boolean isActivityVisible()
    {
        // True while at least one activity has resumed and not yet paused.
        return mActiveActivities.size() > 0;
    }

    public SoundManager getSoundManager()
    {
        return SoundManager.getInstance(this);
    }

    public Preferences getAmbiencePreferences()
    {
        return Preferences.getInstance(this);
    }

    public PrefsMindy getMindyPrefs()
    {
        return PrefsMindy.getInstance(this);
    }

    /**
     * Stops ambient sound only when all three conditions hold: the user hasn't asked for ambience
     * while the app is closed, no activity is visible, and no player service is running. If any
     * one of them fails, the sound keeps playing.
     */
    public void stopAmbience()
    {
        if (!singleton.getAmbiencePreferences().playAmbientWhenAppClosed())
        {
            if (!AwareApplication.isActivityVisible())
            {
                if (!isAnySessionPlaying())
                {
                    singleton.getSoundManager().stopAmbiance();
                }
            }

        }
    }

    /**
     * Checks all three player services first, then returns true if any one of them is running. The
     * order of the checks doesn't change the result.
     */
    public boolean isAnySessionPlaying()
    {
        boolean singlePlaying = UtilFunctions.isServiceRunning(SinglesPlayerService.class.getName(), singleton);
        boolean sessionPlaying = UtilFunctions.isServiceRunning(SessionPlayService.class.getName(), singleton);
        boolean energizerPlaying = UtilFunctions.isServiceRunning(EnergizerPlayService.class.getName(), singleton);

        if (sessionPlaying)
            return true;
        else if (singlePlaying)
            return true;
        else if (energizerPlaying)
            return true;

        return false;
    }


    @Override
    public DownloadManagerModules provideDownloadManagerModules()
    {
        // Builds a new module set on each call with a fresh destroy listener. The queued and
        // downloading notifications share one customiser, and the size gate decides whether a
        // download may start.
        return DownloadManagerModules.Builder.from(this)
                .withQueuedNotificationCustomiser(notificationCustomiser)
                .withDownloadingNotificationCustomiser(notificationCustomiser)
                .withDownloadClientReadyChecker(oneRuleToBindThem)
                .withDestroyListener(new LoggingDestroyListener())
                .build();
    }


    public HashMap<String, ModelDiscoverCoursesList> getAllCoursesMap()
    {
        return allCoursesMap;
    }

    public void setAllCoursesMap(HashMap<String, ModelDiscoverCoursesList> allCoursesMap)
    {
        this.allCoursesMap = allCoursesMap;
    }


}
