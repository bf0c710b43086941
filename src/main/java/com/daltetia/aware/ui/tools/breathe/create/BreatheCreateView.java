/*
 * Callbacks the breathe-create presenter uses to report a saved custom preset or an error message
 * to the screen.
 */
package com.daltetia.aware.ui.tools.breathe.create;

import com.daltetia.aware.base.MvpView;

public abstract interface BreatheCreateView extends MvpView {
    void onCustomPresetSaved(ModelBreatheCustomPreset preset);

    void onPresentationError(String message);
}
