/*
 * Loads the singles list through the injected FirebaseLoad and forwards each emitted list to the
 * attached SinglesListingView. loadSinglesList needs a view attached first, cancels any earlier
 * request, and runs the new one on the IO scheduler while delivering results on the Android main
 * thread. detachView cancels the pending subscription, so the presenter holds at most one request
 * at a time.
 */
package com.daltetia.aware.ui.meditation.singles.listing;

import com.daltetia.aware.base.BasePresenter;
import com.daltetia.aware.ui.meditation.courses.FirebaseLoad;
import com.daltetia.aware.utils.RxUtil;

import java.util.List;

import javax.inject.Inject;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SinglesPresenter extends BasePresenter<SinglesListingView> {
    private FirebaseLoad loadDataManager;
    private Subscription mSubscription;

    @Inject
    public SinglesPresenter(FirebaseLoad loadDataManager) {
        this.loadDataManager = loadDataManager;
    }

    @Override
    public void attachView(SinglesListingView view) {
        super.attachView(view);
    }

    @Override
    public void detachView() {
        super.detachView();
        // Cancels the load so its callbacks do not reach for a view that is no longer attached.
        RxUtil.unsubscribe(this.mSubscription);
    }

    public void loadSinglesList() {
        checkViewAttached();
        // Drops a request still in flight so only the latest call reports to the view.
        RxUtil.unsubscribe(this.mSubscription);
        // Work is subscribed on the io scheduler and results are observed on the main thread, so
        // the view callbacks below run on the UI thread.
        this.mSubscription = this.loadDataManager.getSinglesList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<List<ModelSinglesList>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Only the message is passed on; it can be null for exceptions created
                        // without one.
                        SinglesPresenter.this.getMvpView().onPresentationError(e.getMessage());
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(List<ModelSinglesList> itemList) {
                        SinglesPresenter.this.getMvpView().showSinglesLists(itemList);
                    }
                });
    }
}
