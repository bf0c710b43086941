/*
 * Runs a two-step load for the home screens: the user's timeline is fetched first, and its result
 * feeds a second fetch that builds the currents model shown by the view. The session play counters
 * load alongside, keyed by uid, and initiateMindy starts the Mindy API and stores its preferences.
 * Each Rx stream runs on the io scheduler and delivers on the main thread. Each stream has its own
 * Subscription field, so a repeat call cancels only its own earlier run, and detachView cancels
 * all three.
 */
package com.daltetia.aware.ui.home.timeline;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import com.daltetia.aware.AwareApplication;
import com.daltetia.aware.base.BasePresenter;
import com.daltetia.aware.model.Timeline;
import com.daltetia.aware.ui.meditation.courses.FirebaseLoad;
import com.daltetia.aware.utils.RxUtil;
import com.thefinestartist.utils.content.ContextUtil;

import java.util.Map;

import javax.inject.Inject;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Loads the user's current timeline for the splash, main and home screens and hands it to the
 * attached HomeView.
 */
public class HomePresenter extends BasePresenter<HomeView> {

    private FirebaseLoad loadDataManager;
    /**
     * Holds the timeline fetch and then the model fetch that replaces it, so one unsubscribe
     * cancels whichever step is active.
     */
    private Subscription mSubscription;
    private Subscription mCountersSubscription;
    private Subscription mMindyPrefsSubscription;

    @Inject
    public HomePresenter(FirebaseLoad loadDataManager) {
        this.loadDataManager = loadDataManager;
    }

    @Override
    public void attachView(HomeView mvpView) {
        super.attachView(mvpView);
    }

    @Override
    public void detachView() {
        super.detachView();
        // Stops all three streams so none of them delivers after the view is gone.
        RxUtil.unsubscribe(mSubscription);
        RxUtil.unsubscribe(mCountersSubscription);
        RxUtil.unsubscribe(mMindyPrefsSubscription);
    }

    /**
     * Reads currents/<email>/timeline, then builds the currents model with the course details
     * cached in "model_currents".
     */
    public void getCurrentTimeline(final String email, String uid) {
        loadTimeline(email, uid, false);
    }

    /**
     * Same as getCurrentTimeline, but the course details come from the content listing.
     */
    public void getCurrentTimelineWithCourseDetails(final String email, String uid) {
        loadTimeline(email, uid, true);
    }

    private void loadTimeline(final String email, String uid, final boolean withCourseDetails) {
        checkViewAttached();
        // Cancels an earlier load that is still in progress, whether it is at the timeline step or
        // the model step.
        RxUtil.unsubscribe(mSubscription);
        // subscribeOn puts the fetch on the io scheduler and observeOn brings the callbacks back
        // to the main thread, so the view is only touched there.
        mSubscription = loadDataManager.getCurrentsData(email)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<Timeline>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (isViewAttached())
                            getMvpView().onPresentationError(e.getMessage());
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(Timeline timeline) {
                        // A null timeline is reported to the view with the message "timeline is
                        // null", and the model step does not start.
                        if (timeline == null) {
                            onError(new Throwable("timeline is null"));
                            return;
                        }
                        loadCurrentsModel(email, timeline, withCourseDetails);
                    }
                });
        // Started right after the timeline subscription is made, not after it finishes, so the
        // counters and the timeline load in parallel.
        loadSessionsCounters(uid);
    }

    private void loadCurrentsModel(String email, Timeline timeline, final boolean withCourseDetails) {
        // This runs from the timeline onNext, so it drops the finished timeline subscription
        // before the field is reused for the model step.
        RxUtil.unsubscribe(mSubscription);
        // True, from getCurrentTimelineWithCourseDetails, rebuilds the details and refreshes the
        // cache below. False relies on that cache having been written by an earlier true load.
        mSubscription = (withCourseDetails
                ? loadDataManager.getCurrentsDataModelWithCourseDetails(email, timeline)
                : loadDataManager.getCurrentsDataModel(email, timeline))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<ModelCurrentsData>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (isViewAttached())
                            getMvpView().onPresentationError(e.getMessage());
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(ModelCurrentsData modelCurrentsData) {
                        if (isViewAttached())
                            getMvpView().onDataLoaded(modelCurrentsData);
                        // The course details are kept for getCurrentsDataModel, which reads them
                        // from "model_currents".
                        if (withCourseDetails && modelCurrentsData != null) {
                            // apply writes asynchronously; the model is stored as JSON under the
                            // key data, replacing any earlier copy.
                            SharedPreferences sharedPreferences = ContextUtil.getSharedPreferences("model_currents", Context.MODE_PRIVATE);
                            Gson gson = new GsonBuilder().create();
                            sharedPreferences.edit().putString("data", gson.toJson(modelCurrentsData, ModelCurrentsData.class)).apply();
                        }
                    }
                });
    }

    /**
     * Play counters are read by uid; with no uid there is nothing to read.
     */
    private void loadSessionsCounters(String uid) {
        // A null or empty uid returns before the unsubscribe, so any earlier counters subscription
        // keeps running.
        if (uid == null || uid.length() == 0)
            return;
        RxUtil.unsubscribe(mCountersSubscription);
        mCountersSubscription = loadDataManager.getSessionsCounters(uid)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<Map<String, Integer>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Counter errors are only printed; the view gets no error callback for
                        // them.
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(Map<String, Integer> map) {
                        if (isViewAttached())
                            getMvpView().sessionCountersMap(map);
                    }
                });
    }

    public void initiateMindy(Context context, String email, String uid) {
        loadDataManager.initiateMindyAPI(context, email, uid);
        loadMindyPrefs();
    }

    /**
     * Keeps the user's Mindy settings (or their defaults) in PrefsMindy, where the settings
     * screen reads them.
     */
    private void loadMindyPrefs() {
        RxUtil.unsubscribe(mMindyPrefsSubscription);
        mMindyPrefsSubscription = loadDataManager.loadMindyPrefs()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(String prefs) {
                        // The prefs string goes to the application-wide Mindy prefs object rather
                        // than to the view, so no isViewAttached check is needed.
                        AwareApplication.singleton.getMindyPrefs().updatePrefs(prefs);
                    }
                });
    }

    /**
     * Records an install that came through an invite link. A link without an invite id is
     * not recorded.
     */
    public void setInstallByInviteDetails(String email, String inviteId, String deepLink, String source) {
        if (inviteId == null || inviteId.length() == 0)
            return;
        // The invite id is passed first, ahead of the email, unlike the order of this method's own
        // parameters.
        loadDataManager.setReferralInstallDetails(inviteId, email, deepLink, source);
    }
}
