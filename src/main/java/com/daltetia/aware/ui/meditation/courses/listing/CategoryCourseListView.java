/*
 * Callbacks that CategoryCoursesPresenter delivers on the main thread: module mappings, filtered
 * course downloads, and errors as the exception's localized message.
 */
package com.daltetia.aware.ui.meditation.courses.listing;

import com.daltetia.aware.base.MvpView;
import com.daltetia.aware.model.ModuleMapping;
import com.daltetia.aware.utils.download.ModelDownload;

import java.util.HashMap;
import java.util.List;

public interface CategoryCourseListView extends MvpView {

    void onPresentationError(String message);

    void loadModulesByUserMap(HashMap<String, ModuleMapping> stringModuleMappingHashMap);

    void showCourseDownloads(List<ModelDownload> courseDownloadList);
}
