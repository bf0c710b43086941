package com.daltetia.aware.ui.player;

import com.daltetia.aware.base.BasePresenter;
import com.daltetia.aware.ui.meditation.courses.FirebaseLoad;

import javax.inject.Inject;

/**
 * Records the sessions played by the course and singles players.
 */
public class SessionPlayerPresenter extends BasePresenter<SessionPlayerView> {

    private FirebaseLoad loadDataManager;

    @Inject
    public SessionPlayerPresenter(FirebaseLoad loadDataManager) {
        this.loadDataManager = loadDataManager;
    }

    @Override
    public void attachView(SessionPlayerView mvpView) {
        super.attachView(mvpView);
    }

    @Override
    public void detachView() {
        super.detachView();
    }

    /**
     * typeId 1 is a course session and 2 a single; seconds is the time listened.
     */
    public void saveSession(int typeId, boolean isRecommendedContent, String contentId, String contentName, String sessionName, long seconds) {
        loadDataManager.saveSessionTaken(typeId, isRecommendedContent, contentId, contentName, sessionName, seconds);
    }
}
