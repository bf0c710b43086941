/*
 * Callback contract the Mindy settings presenter uses to report errors to its screen.
 */
package com.daltetia.aware.ui.more.settings;

import com.daltetia.aware.base.MvpView;

public interface MindySettingsView extends MvpView {

    void onPresentationError(String error);

}
