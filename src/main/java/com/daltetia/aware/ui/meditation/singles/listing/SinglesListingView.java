/*
 * Callbacks the singles presenter uses to hand the loaded list, or an error message, to the
 * screen.
 */
package com.daltetia.aware.ui.meditation.singles.listing;

import com.daltetia.aware.base.MvpView;

import java.util.List;

public abstract interface SinglesListingView extends MvpView {
    void onPresentationError(String message);

    void showSinglesLists(List<ModelSinglesList> singlesList);
}
