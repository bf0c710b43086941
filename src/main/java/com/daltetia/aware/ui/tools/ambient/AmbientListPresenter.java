/*
 * Loads the list of ambient sounds for an attached AmbientListView and forwards preference
 * updates, both through the injected FirebaseLoad. Loading runs on an io thread and delivers the
 * list, or an error message, to the view on the Android main thread.
 */
package com.daltetia.aware.ui.tools.ambient;

import com.daltetia.aware.base.BasePresenter;
import com.daltetia.aware.ui.meditation.courses.FirebaseLoad;
import com.daltetia.aware.utils.RxUtil;

import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class AmbientListPresenter extends BasePresenter<AmbientListView> {
    /**
     * Holds the most recent list load so that a repeat call can cancel it.
     */
    private Subscription mSubscription;
    private FirebaseLoad loadDataManager;

    @Inject
    public AmbientListPresenter(FirebaseLoad loadDataManager) {
        this.loadDataManager = loadDataManager;
    }

    @Override
    public void attachView(AmbientListView mvpView) {
        super.attachView(mvpView);
    }

    @Override
    public void detachView() {
        super.detachView();
    }

    public void loadAmbientSoundsList() {
        checkViewAttached();
        // Cancels any earlier load, so only the newest request can reach the view.
        RxUtil.unsubscribe(mSubscription);
        // subscribeOn puts the fetch on the io scheduler, and observeOn delivers the callbacks on
        // the main thread where the view can be touched.
        mSubscription = loadDataManager.getAmbientSoundList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<List<ModelAmbientSound>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // The view gets only the message text; the full stack trace goes to the
                        // log.
                        getMvpView().onPresentationError(e.getMessage());
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(List<ModelAmbientSound> list) {
                        getMvpView().showAmbientLists(list);
                    }
                });
    }

    public void updatePrefs(String userId, Map<String, Object> prefs) {
        // No result comes back; the view is checked but not notified afterwards.
        checkViewAttached();
        loadDataManager.updateAmbiencePrefs(userId, prefs);
    }
}
