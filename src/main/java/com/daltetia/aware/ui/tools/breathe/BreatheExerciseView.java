/*
 * Screen-side callbacks for reporting errors and a finished preset save.
 */
package com.daltetia.aware.ui.tools.breathe;

import com.daltetia.aware.base.MvpView;

public interface BreatheExerciseView extends MvpView {
    void onPresentationError(String errorMsg, boolean finish);

    void onUpdateError(String value);

    void onSaveComplete();
}
