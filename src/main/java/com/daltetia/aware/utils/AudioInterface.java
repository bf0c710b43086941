package com.daltetia.aware.utils;

import com.daltetia.aware.ui.tools.ambient.Ambience;

/**
 * What a bound audio service offers: a guided session with ambient sound underneath.
 */
public interface AudioInterface {

    int getElapsedTime();

    boolean isInSession();

    boolean isSessionPlaying();

    void pauseSession();

    void resumeSession();

    void rewind(int seconds);

    void setVolumeMix(float mix);

    void startBackground(Ambience ambience);

    void stopAll();

    void stopBackground();

    void stopSession();
}
