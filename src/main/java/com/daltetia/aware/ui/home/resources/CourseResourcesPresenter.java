/*
 * Loads a week's resources from FirebaseLoad and hands them to the attached CourseResourcesView.
 * Work is subscribed on the io scheduler and results are observed on the Android main thread, so
 * the view callbacks run on the UI thread. Only one request is live at a time.
 */
package com.daltetia.aware.ui.home.resources;

import com.daltetia.aware.base.BasePresenter;
import com.daltetia.aware.ui.meditation.courses.FirebaseLoad;
import com.daltetia.aware.utils.RxUtil;

import javax.inject.Inject;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CourseResourcesPresenter extends BasePresenter<CourseResourcesView> {

  private FirebaseLoad loadDataManager;
  private Subscription mSubscription;

  @Inject
  public CourseResourcesPresenter(FirebaseLoad firebaseLoad) {
    this.loadDataManager = firebaseLoad;
  }

  @Override public void attachView(CourseResourcesView mvpView) {
    super.attachView(mvpView);
  }

  @Override public void detachView() {
    super.detachView();
  }

  public void getResources(String week) {
    // The view must be attached, since both callbacks below reach it through getMvpView.
    checkViewAttached();
    // Any earlier subscription is cancelled before the new one starts, so a slower older request
    // cannot overwrite newer results.
    RxUtil.unsubscribe(mSubscription);

    mSubscription = loadDataManager.getResources(week)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribeOn(Schedulers.io())
        .subscribe(new Subscriber<ModelResourcesData>() {
          @Override public void onCompleted() {

          }

          @Override public void onError(Throwable e) {
            // Errors reach the view only as the throwable's string form.
            getMvpView().onPresentationError(e.toString());
            e.printStackTrace();
          }

          @Override public void onNext(ModelResourcesData modelResourcesData) {
            // Each emitted value replaces the view's lists in full.
            getMvpView().showResources(modelResourcesData);
          }
        });
  }
}
