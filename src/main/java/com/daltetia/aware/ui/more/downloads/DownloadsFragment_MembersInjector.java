/*
 * Supplies a DownloadsFragment with its presenter: injectMembers takes a DownloadsListPresenter
 * from the provider and stores it in the fragment's field.
 */
package com.daltetia.aware.ui.more.downloads;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DownloadsFragment_MembersInjector implements MembersInjector<DownloadsFragment> {

    private final Provider<DownloadsListPresenter> downloadsListPresenterProvider;

    public DownloadsFragment_MembersInjector(Provider<DownloadsListPresenter>
                                                     downloadsListPresenterProvider) {

        this.downloadsListPresenterProvider = downloadsListPresenterProvider;
    }

    public static MembersInjector<DownloadsFragment> create(Provider<DownloadsListPresenter> downloadsListPresenterProvider) {
        return new DownloadsFragment_MembersInjector(downloadsListPresenterProvider);
    }

    @Override
    public void injectMembers(DownloadsFragment instance) {
        // A null fragment throws NullPointerException instead of being skipped. Each call asks the
        // provider again, so whether fragments share a presenter depends on the provider.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        } else {
            instance.downloadsListPresenter = this.downloadsListPresenterProvider.get();
        }
    }
}
