/*
 * Loads timeline items for an attached TimelineView and hands them back on the main thread.
 * loadTimelineData picks one of two FirebaseLoad streams by its flag and subscribes on the io
 * scheduler. It passes each emitted list to showSessionListWithReminders and any error text to
 * onPresentationError. Only one subscription is kept in mSubscription, and both a new load and
 * detachView cancel it, so a stale request stops delivering to the view. attachView must come
 * before loadTimelineData.
 */
package com.daltetia.aware.ui.home.timeline;

import com.daltetia.aware.base.BasePresenter;
import com.daltetia.aware.ui.meditation.courses.FirebaseLoad;
import com.daltetia.aware.utils.RxUtil;

import java.util.List;

import javax.inject.Inject;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class TimelinePresenter extends BasePresenter<TimelineView> {

    private Subscription mSubscription;
    private FirebaseLoad loadDataManager;

    @Inject
    public TimelinePresenter(FirebaseLoad loadDataManager) {
        this.loadDataManager = loadDataManager;
    }

    @Override
    public void attachView(TimelineView mvpView) {
        super.attachView(mvpView);
    }

    @Override
    public void detachView() {
        RxUtil.unsubscribe(mSubscription);
        super.detachView();
    }

    public void loadTimelineData(boolean withOverview, String email, String givenOverviewSessionsOrTracks, String givenRemindersSessionsOrTracks) {
        // Guards the load, because the callbacks below call getMvpView() and expect a view to be
        // there.
        checkViewAttached();
        // Cancels the previous request first, so two overlapping loads never both deliver lists to
        // the view.
        RxUtil.unsubscribe(mSubscription);
        // Only one of the two id strings is used: true sends givenOverviewSessionsOrTracks to the
        // resources query, and false sends givenRemindersSessionsOrTracks to the reminders query.
        if (withOverview) {
            mSubscription = loadDataManager.getTimelineTracksWithResources(email, givenOverviewSessionsOrTracks)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Subscriber<List<ModelTimelineItem>>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            // After onError the stream ends, so the view gets the error text and
                            // no further lists from this request.
                            getMvpView().onPresentationError(e.toString());
                            e.printStackTrace();
                        }

                        @Override
                        public void onNext(List<ModelTimelineItem> timelineItems) {
                            getMvpView().showSessionListWithReminders(timelineItems);
                        }
                    });
        } else {
            mSubscription = loadDataManager.getTimelineTracksWithReminders(email, givenRemindersSessionsOrTracks)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Subscriber<List<ModelTimelineItem>>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            getMvpView().onPresentationError(e.toString());
                            e.printStackTrace();
                        }

                        @Override
                        public void onNext(List<ModelTimelineItem> timelineItems) {
                            // Both branches report through the same view method, so the view
                            // cannot tell which query produced the list.
                            getMvpView().showSessionListWithReminders(timelineItems);
                        }
                    });
        }
    }

}
