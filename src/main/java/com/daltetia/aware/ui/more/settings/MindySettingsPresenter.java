/*
 * Presenter for the Mindy settings screen that forwards the preferences JSON string to
 * FirebaseLoad; attachView and detachView only delegate to BasePresenter.
 */
package com.daltetia.aware.ui.more.settings;

import com.daltetia.aware.base.BasePresenter;
import com.daltetia.aware.ui.meditation.courses.FirebaseLoad;

import javax.inject.Inject;

import rx.Subscription;

public class MindySettingsPresenter extends BasePresenter<MindySettingsView> {

    private FirebaseLoad loadDataManager;

    private Subscription mSubscription;

    @Inject
    public MindySettingsPresenter(FirebaseLoad loadDataManager) {

        this.loadDataManager = loadDataManager;

    }

    @Override
    public void attachView(MindySettingsView mvpView) {
        super.attachView(mvpView);

    }

    @Override
    public void detachView() {
        super.detachView();

    }

    public void updatePrefs(String prefs) {

        // checkViewAttached runs before the upload; the fragment attaches itself in onCreateView
        // before it calls this from onPause.
        checkViewAttached();
        loadDataManager.updateMindyPrefs(prefs);


    }

}
