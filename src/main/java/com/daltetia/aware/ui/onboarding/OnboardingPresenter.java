/*
 * Loads the onboarding data through chained Rx requests to FirebaseLoad. getCurrentTimeline reads
 * the user's timeline, and each timeline it emits starts two independent requests: one for the
 * currents data with course details and one for the current module's tracks with reminders. All
 * three subscribe on the io scheduler and deliver on the main thread. Results and errors reach the
 * view only while it is attached. Each request kind keeps its own Subscription field, unsubscribed
 * before reuse and on detachView.
 */
package com.daltetia.aware.ui.onboarding;

import com.daltetia.aware.base.BasePresenter;
import com.daltetia.aware.model.Timeline;
import com.daltetia.aware.ui.home.timeline.ModelCurrentsData;
import com.daltetia.aware.ui.home.timeline.ModelTimelineItem;
import com.daltetia.aware.ui.meditation.courses.FirebaseLoad;
import com.daltetia.aware.utils.RxUtil;

import java.util.List;

import javax.inject.Inject;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Loads the new user's timeline and the sessions of the current course for the onboarding
 * stories, so the first session can be played from the last slide.
 */
public class OnboardingPresenter extends BasePresenter<OnboardingView> {

    private FirebaseLoad loadDataManager;
    /**
     * One subscription per request kind; replacing a field without unsubscribing would leave the
     * older stream delivering as well.
     */
    private Subscription mSubscription;
    private Subscription mDetailsSubscription;
    private Subscription mTracksSubscription;

    @Inject
    public OnboardingPresenter(FirebaseLoad loadDataManager) {
        this.loadDataManager = loadDataManager;
    }

    @Override
    public void attachView(OnboardingView mvpView) {
        super.attachView(mvpView);
    }

    @Override
    public void detachView() {
        super.detachView();
        // Unsubscribing on detach stops pending requests from calling back into a view that is
        // gone.
        RxUtil.unsubscribe(mSubscription);
        RxUtil.unsubscribe(mDetailsSubscription);
        RxUtil.unsubscribe(mTracksSubscription);
    }

    /**
     * Reads currents/<email>/timeline, then the currents model with course details (onDataLoaded)
     * and the tracks of the current course with their reminders (showSessionListWithReminders).
     */
    public void getCurrentTimeline(final String email) {
        checkViewAttached();
        // Cancels any earlier timeline request, so a second call does not leave two streams
        // feeding the view.
        RxUtil.unsubscribe(mSubscription);
        mSubscription = loadDataManager.getCurrentsData(email)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<Timeline>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // The view may have detached before the error arrived, so it is told only
                        // if still attached; the stack trace is printed either way.
                        if (isViewAttached())
                            getMvpView().onPresentationError(e.getMessage());
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(Timeline timeline) {
                        // A null timeline is passed to onError by hand, so the view sees it as a
                        // presentation error and neither follow-up request starts.
                        if (timeline == null) {
                            onError(new Throwable("timeline is null"));
                            return;
                        }
                        // Both follow-ups start from the same timeline and neither waits for the
                        // other, so their results can reach the view in either order.
                        getDetails(email, timeline);
                        getTracks(email, timeline);
                    }
                });
    }

    private void getDetails(String email, Timeline timeline) {
        // Each new timeline emission cancels the previous details request, so only the newest
        // timeline's details are delivered.
        RxUtil.unsubscribe(mDetailsSubscription);
        mDetailsSubscription = loadDataManager.getCurrentsDataModelWithCourseDetails(email, timeline)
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
                    }
                });
    }

    private void getTracks(String email, Timeline timeline) {
        RxUtil.unsubscribe(mTracksSubscription);
        // Only the timeline's current module is used to pick the tracks.
        mTracksSubscription = loadDataManager.getTimelineTracksWithReminders(timeline.getCurrent_module(), email)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<List<ModelTimelineItem>>() {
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
                    public void onNext(List<ModelTimelineItem> timelineItems) {
                        if (isViewAttached())
                            getMvpView().showSessionListWithReminders(timelineItems);
                    }
                });
    }
}
