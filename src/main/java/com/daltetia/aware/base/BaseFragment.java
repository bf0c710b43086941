package com.daltetia.aware.base;

import android.support.v4.app.Fragment;

import com.daltetia.aware.ui.meditation.ModelDiscoverCoursesList;

import java.util.List;

/**
 * Base class of the app's support fragments.
 */
public class BaseFragment extends Fragment {

    /**
     * Implemented by the hosting activity to open an item picked from a category list.
     */
    public interface OnItemClick {
        void onItemClick(int catIndex, ModelDiscoverCoursesList item, List<ModelDiscoverCoursesList> subList);
    }
}
