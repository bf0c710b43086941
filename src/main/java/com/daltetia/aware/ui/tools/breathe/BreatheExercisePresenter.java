/*
 * Presenter for the breathing exercise screen that passes configuration updates and preset saves
 * to a FirebaseLoad data manager. Config updates are handed straight on with no result observed.
 * Preset saves run as an RxJava subscription on the io scheduler, with results delivered on the
 * Android main thread and reported to the attached BreatheExerciseView. Both public actions call
 * checkViewAttached before doing any work.
 */
package com.daltetia.aware.ui.tools.breathe;

import com.daltetia.aware.base.BasePresenter;
import com.daltetia.aware.ui.meditation.courses.FirebaseLoad;
import com.daltetia.aware.ui.tools.breathe.listing.BreatheConfig;
import com.daltetia.aware.ui.tools.breathe.listing.ModelBreathePreset;
import com.daltetia.aware.utils.RxUtil;

import javax.inject.Inject;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class BreatheExercisePresenter extends BasePresenter<BreatheExerciseView> {

    private FirebaseLoad loadDataManager;
    /**
     * Holds the save currently in flight; savePreset replaces it on each call.
     */
    private Subscription mSubscription;

    @Inject
    public BreatheExercisePresenter(FirebaseLoad loadData) {
        loadDataManager = loadData;
    }

    @Override
    public void attachView(BreatheExerciseView view) {
        super.attachView(view);
    }

    @Override
    public void detachView() {
        super.detachView();
    }

    public void updateBreatheConfig(BreatheConfig breatheConfig, boolean onlySession, String customId) {
        checkViewAttached();
        // Nothing is subscribed or returned here, so the view gets no callback for this update.
        loadDataManager.updateBreatheConfig(breatheConfig, onlySession, customId);
    }

    public void savePreset(ModelBreathePreset preset) {
        checkViewAttached();
        // Unsubscribing the previous save first means only the latest call's outcome reaches the
        // view.
        RxUtil.unsubscribe(mSubscription);
        mSubscription =
                loadDataManager.saveBreathePreset(preset)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(new Subscriber<ModelBreatheCustomPreset>() {
                            @Override
                            public void onCompleted() {
                                getMvpView().onSaveComplete();
                            }

                            @Override
                            public void onError(Throwable e) {
                                // The error is passed with finish set to true; under the Rx
                                // contract onCompleted does not follow an error, so onSaveComplete
                                // is not called after this.
                                getMvpView().onPresentationError(e.getMessage(), true);
                                e.printStackTrace();
                            }

                            @Override
                            public void onNext(ModelBreatheCustomPreset updatedPreset) {
                            }
                        });
    }
}
