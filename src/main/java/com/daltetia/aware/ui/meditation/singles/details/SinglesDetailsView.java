/*
 * Callbacks the singles details presenter invokes on the main thread to hand over loaded details,
 * exercise tracks, filtered downloads or an error message.
 */
package com.daltetia.aware.ui.meditation.singles.details;

import com.daltetia.aware.base.MvpView;
import com.daltetia.aware.utils.download.ModelDownload;

import java.util.List;

public interface SinglesDetailsView extends MvpView {

    void onPresentationError(String errorMessage);

    void showSinglesDetails(ModelSinglesDetails singlesDetails);

    void showExercises(List<ModelTrack> exerciseList);

    void showSinglesDownloadsList(List<ModelDownload> singlesDownloadsList);
}
