/*
 * Loads an author's details, courses and resource counts through FirebaseLoad and hands each
 * result or error to the attached AuthorDetailsView. Each request runs on the io scheduler and is
 * observed on the main thread, so the view is called on the UI thread. Each request also begins
 * with checkViewAttached and keeps its subscription in a field that detachView cancels.
 */
package com.daltetia.aware.ui;

import com.daltetia.aware.base.BasePresenter;
import com.daltetia.aware.ui.meditation.ModelAuthor;
import com.daltetia.aware.ui.meditation.ModelDiscoverCoursesList;
import com.daltetia.aware.ui.meditation.courses.FirebaseLoad;
import com.daltetia.aware.utils.RxUtil;

import java.util.Map;

import javax.inject.Inject;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class AuthorDetailsPresenter extends BasePresenter<AuthorDetailsView> {

    private FirebaseLoad loadDataManager;
    /**
     * There is one field per request type; a new request overwrites its field, and detachView
     * cancels whatever each field holds at that moment.
     */
    private Subscription mSubscription;
    private Subscription mCourseSubscription;
    private Subscription mResourcesSubscription;

    @Inject
    public AuthorDetailsPresenter(FirebaseLoad loadDataManager) {
        this.loadDataManager = loadDataManager;
    }

    @Override
    public void attachView(AuthorDetailsView mvpView) {
        super.attachView(mvpView);
    }

    /**
     * Cancelling all three before super.detachView stops tracked callbacks from reaching the view
     * after it is detached.
     */
    @Override
    public void detachView() {
        RxUtil.unsubscribe(mSubscription);
        RxUtil.unsubscribe(mCourseSubscription);
        RxUtil.unsubscribe(mResourcesSubscription);
        super.detachView();
    }

    public void getAuthorDetails(String authorId) {
        checkViewAttached();
        // Any earlier author request is cancelled first, so only the latest authorId's result
        // reaches the view.
        RxUtil.unsubscribe(mSubscription);


        // subscribeOn picks where loading runs regardless of its place in the chain, while
        // observeOn moves onNext and onError to the main thread.
        mSubscription = loadDataManager.getAuthorDetails(authorId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<ModelAuthor>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The view receives e.toString(), which is the exception's class name
                        // followed by its message.
                        getMvpView().onPresentationError(e.toString());
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(ModelAuthor authorObject) {
                        getMvpView().showAuthorDetails(authorObject);
                    }
                });

    }

    public void getDailyGuideDetails(String authorId) {
        checkViewAttached();

        // This replaces mCourseSubscription without unsubscribing, so a course request started
        // earlier still delivers to the view.
        mCourseSubscription = loadDataManager.getCourseDetails(authorId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<ModelDiscoverCoursesList>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        getMvpView().onPresentationError(e.toString());
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(ModelDiscoverCoursesList courseObject) {
                        getMvpView().showDgCourseDetails(courseObject);
                    }
                });

    }

    public void getResourcesCount(String authorId) {

        checkViewAttached();

        // A previous resource request keeps running and can still deliver, since only the newest
        // subscription is kept for detachView to cancel.
        mResourcesSubscription = loadDataManager.getResourcesCount(authorId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<Map<String, Object>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        getMvpView().onPresentationError(e.toString());
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(Map<String, Object> map) {
                        getMvpView().showCourseResourcesCount(map);
                    }
                });
    }

}
