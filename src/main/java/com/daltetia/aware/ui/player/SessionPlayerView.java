package com.daltetia.aware.ui.player;

import com.daltetia.aware.base.MvpView;

/**
 * Callback through which the session player hears of a failed request.
 */
public interface SessionPlayerView extends MvpView {

    void onPresentationError(String error);
}
