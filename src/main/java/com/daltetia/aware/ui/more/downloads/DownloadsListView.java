/*
 * Callbacks through which the downloads presenter passes sorted download lists, progress updates
 * and error messages to the screen.
 */
package com.daltetia.aware.ui.more.downloads;

import com.daltetia.aware.base.MvpView;
import com.daltetia.aware.utils.download.ModelDownload;

import java.util.List;

public interface DownloadsListView extends MvpView {

    /**
     * Receives the course, singles and others lists in that order when progress is refreshed.
     */
    void updateDownloadingProgress(List<ModelDownload> modelDownloads, List<ModelDownload> singlesList, List<ModelDownload> othersList);

    void showCourseDownloads(List<ModelDownload> modelDownloads);

    void showSinglesDownloads(List<ModelDownload> modelDownloads);

    void showOthersDownloads(List<ModelDownload> modelDownloads);

    void onPresentationError(String message);

}
