/*
 * Drives the course details screen. Each public load asks the injected FirebaseLoad for an RxJava
 * Observable, runs it on the io scheduler and delivers results to CourseDetailsView on the Android
 * main thread. loadCourseDetails, getCurrentTimeline and getAuthorDetails all store their work in
 * the single mSubscription field, so starting any one of them cancels whichever of the three is
 * still running, and detachView cancels it too. The other loads are never stored, so they can
 * outlive the view; every view call inside them is guarded by an attached or non-null check. Two
 * loads chain into a second one: a course result starts the daily guide load, and a timeline
 * result starts the currents-data load, whose result is also cached to preferences as JSON.
 */
package com.daltetia.aware.ui.meditation.courses.details;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.daltetia.aware.AwareApplication;
import com.daltetia.aware.base.BasePresenter;
import com.daltetia.aware.model.ModuleMapping;
import com.daltetia.aware.model.Timeline;
import com.daltetia.aware.ui.home.timeline.Day;
import com.daltetia.aware.ui.home.timeline.ModelCurrentsData;
import com.daltetia.aware.ui.home.timeline.ModelTimelineItem;
import com.daltetia.aware.ui.meditation.ModelAuthor;
import com.daltetia.aware.ui.meditation.ModelDiscoverCoursesList;
import com.daltetia.aware.ui.meditation.courses.FirebaseLoad;
import com.daltetia.aware.utils.RxUtil;
import com.daltetia.aware.utils.Utils;
import com.daltetia.aware.utils.log.LogMe;
import com.thefinestartist.utils.content.ContextUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CourseDetailsPresenter extends BasePresenter<CourseDetailsView> {
  private final FirebaseLoad loadDataManager;
  /**
   * The one tracked request, shared by the course, timeline and author loads; each of them
   * unsubscribes it before replacing it.
   */
  private Subscription mSubscription;

  @Inject
  public CourseDetailsPresenter(FirebaseLoad loadDataManager) {
    this.loadDataManager = loadDataManager;
  }

  @Override
  public void attachView(CourseDetailsView mvpView) {
    super.attachView(mvpView);
  }

  @Override
  public void detachView() {
    // Cancelled before the view is released because the tracked callbacks call getMvpView() with
    // no guard of their own.
    RxUtil.unsubscribe(mSubscription);
    super.detachView();
  }

  /**
   * Loads one course and then its daily guide. The daily guide subscription is not stored, so
   * cancelling mSubscription does not stop a guide load that has already started.
   */
  public void loadCourseDetails(final String courseKey) {
    // Checked up front because the callbacks below use getMvpView() directly and do not check for
    // a view themselves.
    checkViewAttached();
    // Drops any earlier course, timeline or author request, so a stale result cannot reach the
    // view after a newer one has been asked for.
    RxUtil.unsubscribe(mSubscription);

    mSubscription =
        loadDataManager
            .getCourseDetails(courseKey)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(
                new Subscriber<ModelDiscoverCoursesList>() {
                  @Override
                  public void onCompleted() {}

                  @Override
                  public void onError(Throwable e) {
                    getMvpView().onPresentationError(e.toString());
                    e.printStackTrace();
                  }

                  @Override
                  public void onNext(ModelDiscoverCoursesList modelCourse) {
                    getMvpView().showCourseDetails(modelCourse);
                    // Chained here so the daily guide is requested only after the course details
                    // succeed; it runs again for every course the stream emits.
                    loadDailyGuide(courseKey);
                  }
                });
  }

  /**
   * Untracked load, so the attached checks in both callbacks are what keep it from touching a
   * detached view.
   */
  public void loadDailyGuide(final String courseKey) {
    loadDataManager
        .getDailyGuideDetails(courseKey)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribeOn(Schedulers.io())
        .subscribe(
            new Subscriber<ModelDiscoverCoursesList>() {
              @Override
              public void onCompleted() {}

              @Override
              public void onError(Throwable e) {
                // Needed because this subscription can still be running after detachView.
                if (isViewAttached())
                  getMvpView().onPresentationError(e.toString());
                e.printStackTrace();
              }

              @Override
              public void onNext(ModelDiscoverCoursesList modelDiscoverCoursesList) {
                if (isViewAttached()) {
                  getMvpView().showDailyGuideDetails(modelDiscoverCoursesList);
                }
              }
            });
  }

  /**
   * Starts the techniques and energizers loads side by side. Their results arrive independently
   * and in either order, each through its own view method.
   */
  public void getKnowMoreDetails(String courseKey) {
    getCourseTechniques(courseKey);
    getCourseEnergizers(courseKey);
  }

  private void getCourseTechniques(String courseKey) {
    loadDataManager
        .getCourseTechniques(courseKey)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribeOn(Schedulers.io())
        .subscribe(
            new Subscriber<ModelCourseTechniques>() {
              @Override
              public void onCompleted() {}

              @Override
              public void onError(Throwable e) {
                if (getMvpView() != null) {
                  getMvpView().onPresentationError(e.toString());
                }
                e.printStackTrace();
              }

              @Override
              public void onNext(ModelCourseTechniques courseTechniques) {
                if (getMvpView() != null) {
                  getMvpView().showTechniques(courseTechniques);
                }
              }
            });
  }

  private void getCourseEnergizers(String courseKey) {
    loadDataManager
        .getCourseEnergziers(courseKey)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribeOn(Schedulers.io())
        .subscribe(
            new Subscriber<ArrayList<Day>>() {
              @Override
              public void onCompleted() {}

              @Override
              public void onError(Throwable e) {
                if (isViewAttached())
                  getMvpView().onPresentationError(e.toString());
                e.printStackTrace();
              }

              @Override
              public void onNext(ArrayList<Day> energizers) {
                if (getMvpView() != null) {
                  getMvpView().showEnergizers(energizers);
                }
              }
            });
  }

  /**
   * Untracked. The module mapping map is passed to the view unchanged, and only while a view is
   * attached.
   */
  public void getModulesListByUser(String user_key) {
    loadDataManager
        .getModulesListByUser(user_key)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribeOn(Schedulers.io())
        .subscribe(
            new Subscriber<HashMap<String, ModuleMapping>>() {
              @Override
              public void onCompleted() {}

              @Override
              public void onError(Throwable e) {
                if (isViewAttached())
                  getMvpView().onPresentationError(e.toString());
                e.printStackTrace();
              }

              @Override
              public void onNext(HashMap<String, ModuleMapping> stringModuleMappingHashMap) {
                if (isViewAttached())
                  getMvpView().loadModulesByUserMap(stringModuleMappingHashMap);
              }
            });
  }

  /**
   * The emitted timeline items are only logged and never passed to the view. Only failures reach
   * the view.
   */
  public void prefetchTimelineDataFor(final String courseKey, String userKey) {
    loadDataManager
        .getTimelineTracksWithReminders(courseKey, userKey)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribeOn(Schedulers.io())
        .subscribe(
            new Subscriber<List<ModelTimelineItem>>() {
              @Override
              public void onCompleted() {}

              @Override
              public void onError(Throwable e) {
                if (isViewAttached())
                  getMvpView().onPresentationError(e.toString());
                e.printStackTrace();
              }

              @Override
              public void onNext(List<ModelTimelineItem> modelTimelineItems) {
                LogMe.i("", "Pre-fetched timeline for" + courseKey);
              }
            });
  }

  /**
   * The timeline load itself is tracked in mSubscription. Each emitted Timeline starts
   * getDetailsAndMap on a separate, untracked subscription, which keeps running even if
   * mSubscription is later cancelled.
   */
  public void getCurrentTimeline(final String userKey) {
    checkViewAttached();
    RxUtil.unsubscribe(mSubscription);

    mSubscription =
        loadDataManager
            .getCurrentsData(userKey)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(
                new Subscriber<Timeline>() {
                  @Override
                  public void onCompleted() {
                    LogMe.i("", "On completed called");
                  }

                  @Override
                  public void onError(Throwable e) {
                    getMvpView().onPresentationError(e.toString());
                    e.printStackTrace();
                  }

                  @Override
                  public void onNext(Timeline timeline) {
                    getDetailsAndMap(userKey, timeline);
                  }
                });
  }

  /**
   * Turns a timeline into ModelCurrentsData, then publishes it on the application singleton, to
   * the view if one is attached, and to preferences.
   */
  private void getDetailsAndMap(String userKey, final Timeline timeline) {
    LogMe.i("", "------------- Presenter - Getting currents model -----------");
    // Reads timeline.getCurrent_module() at once, so timeline must not be null here.
    LogMe.i("", "-------->>>>> " + userKey + " --- " + timeline.getCurrent_module());
    loadDataManager
        .getCurrentsDataModelWithCourseDetails(userKey, timeline)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribeOn(Schedulers.io())
        .subscribe(
            new Subscriber<ModelCurrentsData>() {
              @Override
              public void onCompleted() {}

              @Override
              public void onError(Throwable e) {
                if (isViewAttached())
                  getMvpView().onPresentationError(e.toString());
                e.printStackTrace();
              }

              @Override
              public void onNext(ModelCurrentsData modelCurrentsData) {
                // Runs outside the attached check, so the shared model is updated even when no
                // view is present.
                AwareApplication.singleton.getModelModule().setModelCurrentsData(modelCurrentsData);
                if (isViewAttached()) {
                  getMvpView().onDataLoaded(modelCurrentsData);
                }
                // Cache the loaded model as JSON for later reuse
                SharedPreferences sharedPreferences =
                    ContextUtil.getSharedPreferences("model_currents", Context.MODE_PRIVATE);
                // The JSON is written under key "data" in the "model_currents" preferences file,
                // replacing the previous copy; apply() commits it asynchronously.
                Gson gson = new GsonBuilder().create();
                String modelCurrentsDataJsonString =
                    gson.toJson(modelCurrentsData, ModelCurrentsData.class);
                sharedPreferences
                    .edit()
                    .putString("data", modelCurrentsDataJsonString)
                    .apply();
              }
            });
  }

  /**
   * When offline the call is skipped. Nothing is queued or reported back to the caller.
   */
  public void addToFavs(String parentKey, boolean isFav, String favsType, int value) {
    if (Utils.isOnline()) {
      loadDataManager.addToFavs(parentKey, isFav, favsType, value);
    }
  }

  /**
   * Shares mSubscription with the course and timeline loads, so calling it cancels either of those
   * if it is still in flight.
   */
  public void getAuthorDetails(final String authorKey) {
    checkViewAttached();
    RxUtil.unsubscribe(mSubscription);

    mSubscription =
        loadDataManager
            .getAuthorDetails(authorKey)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(
                new Subscriber<ModelAuthor>() {
                  @Override
                  public void onCompleted() {}

                  @Override
                  public void onError(Throwable e) {
                    getMvpView().onPresentationError(e.toString());
                    e.printStackTrace();
                  }

                  @Override
                  public void onNext(ModelAuthor modelAuthor) {
                    getMvpView().showAuthorDetails(modelAuthor);
                  }
                });
  }

  /**
   * Builds a flat map of string values and hands it to FirebaseLoad; the timestamp is the current
   * epoch milliseconds written as text.
   */
  public void saveInteraction(boolean isCourse, String contentId, String action) {
    Map<String, Object> interactionMap = new HashMap<>();

    // Concatenating with "" stores the number as a String: isCourse=true gives "1", false gives
    // "2".
    interactionMap.put("content_type", "" + (isCourse ? 1 : 2));
    interactionMap.put("content_id", contentId);
    interactionMap.put("timestamp", "" + System.currentTimeMillis());
    interactionMap.put("action", action);

    loadDataManager.saveDiscoverRecommendedInteraction(interactionMap);
  }
}
