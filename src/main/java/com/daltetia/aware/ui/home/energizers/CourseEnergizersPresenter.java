/*
 * Loads a course's energizer days and their reminders through a data manager and hands the results
 * to the attached view. Each request runs on the io scheduler and delivers on the Android main
 * thread. The fragment calls getEnergizersList with a course key; its showEnergizers then calls
 * getEnergizerReminders, so the reminder request follows the first result. Errors from either
 * stream are passed to the view's onPresentationError.
 */
package com.daltetia.aware.ui.home.energizers;

import com.daltetia.aware.base.BasePresenter;
import com.daltetia.aware.model.EnergizerReminders;
import com.daltetia.aware.model.Timeline;
import com.daltetia.aware.ui.home.timeline.Day;
import com.daltetia.aware.ui.meditation.courses.FirebaseLoad;
import com.daltetia.aware.utils.RxUtil;

import java.util.ArrayList;
import java.util.Map;

import javax.inject.Inject;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CourseEnergizersPresenter extends BasePresenter<CourseEnergizersView>{
    private FirebaseLoad loadDataManager;
    /**
     * Holds only the energizer list request and is replaced on each getEnergizersList call.
     */
    private Subscription mSubscription;

    @Inject
    public CourseEnergizersPresenter(FirebaseLoad loadDataManager) {
        this.loadDataManager = loadDataManager;
    }

    @Override
    public void attachView(CourseEnergizersView mvpView) {
        super.attachView(mvpView);
    }

    @Override
    public void detachView() {
        super.detachView();
    }

    /**
     * Get list of energizers for the current course
     */
    public void getEnergizersList(String courseKey) {
        checkViewAttached();
        // The previous subscription is passed to RxUtil.unsubscribe before being replaced, so only
        // the latest course's request keeps a handle here.
        RxUtil.unsubscribe(mSubscription);
        mSubscription = loadDataManager.getCourseEnergziers(courseKey)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<ArrayList<Day>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        getMvpView().onPresentationError(e.getMessage());
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(ArrayList<Day> days) {
                        // Each emission replaces the whole list shown by the view, not appends to
                        // it.
                        getMvpView().showEnergizers(days);
                    }
                });
    }

    /**
     * Gets all the reminders set for energizers
     */
    public void getEnergizerReminders(ArrayList<Day> days, Timeline timeline) {
        // This subscription is not stored, so a later getEnergizersList call leaves it running.
        loadDataManager.getCourseEnergizerReminders(days, timeline)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<Map<String, EnergizerReminders>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        getMvpView().onPresentationError(e.getMessage());
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(Map<String, EnergizerReminders> reminderses) {
                        getMvpView().showEnergizerReminders(reminderses);
                    }
                });
    }
}
