/*
 * Callbacks the list presenter uses to hand results to the screen: the system list, the custom
 * list, or an error with a flag saying which load failed.
 */
package com.daltetia.aware.ui.tools.breathe.listing;

import com.daltetia.aware.base.MvpView;
import com.daltetia.aware.ui.tools.breathe.ModelBreatheCustomPreset;

import java.util.List;

public interface BreatheListView extends MvpView {

  void onPresentationError(String message, boolean isCustomLoad);

  void showCustomPresetsList(List<ModelBreatheCustomPreset> list);

  void showPresetsList(List<ModelBreathePreset> list);

}
