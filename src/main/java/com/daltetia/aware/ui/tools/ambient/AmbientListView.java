/*
 * View contract for the ambient list: it shows loaded sounds or an error message.
 */
package com.daltetia.aware.ui.tools.ambient;

import com.daltetia.aware.base.MvpView;

import java.util.List;

public interface AmbientListView extends MvpView {
    void showAmbientLists(List<ModelAmbientSound> list);

    void onPresentationError(String error);
}
