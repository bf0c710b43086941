/*
 * Saves a custom breathing preset through the injected FirebaseLoad and reports the stored result
 * or an error to the attached BreatheCreateView. savePreset needs a view attached first, cancels
 * any earlier save, and runs the new one on the IO scheduler with results delivered on the Android
 * main thread. detachView cancels the pending subscription before releasing the view.
 */
package com.daltetia.aware.ui.tools.breathe.create;

import com.daltetia.aware.base.BasePresenter;
import com.daltetia.aware.ui.meditation.courses.FirebaseLoad;
import com.daltetia.aware.ui.tools.breathe.listing.ModelBreathePreset;
import com.daltetia.aware.utils.RxUtil;

import javax.inject.Inject;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class BreatheCreatePresenter extends BasePresenter<BreatheCreateView> {
    private FirebaseLoad loadDataManager;
    private Subscription mSubscription;

    @Inject
    public BreatheCreatePresenter(FirebaseLoad loadDataManager) {
        this.loadDataManager = loadDataManager;
    }

    @Override
    public void attachView(BreatheCreateView view) {
        super.attachView(view);
    }

    @Override
    public void detachView() {
        // Cancelled before super.detachView so no callback can run after the view is released.
        RxUtil.unsubscribe(this.mSubscription);
        super.detachView();
    }

    public void savePreset(ModelBreathePreset preset) {
        checkViewAttached();
        // Only the latest save keeps a live subscription; an earlier one still pending is
        // unsubscribed and its result never reaches the view.
        RxUtil.unsubscribe(this.mSubscription);
        this.mSubscription = this.loadDataManager.saveBreathePreset(preset)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<ModelBreatheCustomPreset>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Only the message is forwarded; it can be null for exceptions created
                        // without one.
                        BreatheCreatePresenter.this.getMvpView().onPresentationError(e.getMessage());
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(ModelBreatheCustomPreset presetList) {
                        // Each emitted saved preset is handed to the view.
                        BreatheCreatePresenter.this.getMvpView().onCustomPresetSaved(presetList);
                    }
                });
    }

}
