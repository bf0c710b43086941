/*
 * Builds DownloadsListPresenter instances for injection. get constructs a presenter with a
 * FirebaseLoad from the provider, runs the members injector on it, and then returns it. Each get
 * call creates a new presenter and asks the provider again.
 */
package com.daltetia.aware.ui.more.downloads;

import com.daltetia.aware.ui.meditation.courses.FirebaseLoad;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class DownloadsListPresenter_Factory implements Factory<DownloadsListPresenter> {
    private final MembersInjector<DownloadsListPresenter> downloadsListPresenterMembersInjector;
    private final Provider<FirebaseLoad> loadDataManagerProvider;

    public DownloadsListPresenter_Factory(MembersInjector<DownloadsListPresenter> downloadsListPresenterMembersInjector, Provider<FirebaseLoad> loadDataManagerProvider) {
        this.downloadsListPresenterMembersInjector = downloadsListPresenterMembersInjector;
        this.loadDataManagerProvider = loadDataManagerProvider;
    }

    @Override
    public DownloadsListPresenter get() {
        return MembersInjectors.injectMembers(this.downloadsListPresenterMembersInjector, new DownloadsListPresenter(this.loadDataManagerProvider.get()));
    }

    /**
     * Static entry point that only wraps the two arguments in a new factory.
     */
    public static Factory<DownloadsListPresenter> create(MembersInjector<DownloadsListPresenter> downloadsListPresenterMembersInjector, Provider<FirebaseLoad> loadDataManagerProvider) {
        return new DownloadsListPresenter_Factory(downloadsListPresenterMembersInjector, loadDataManagerProvider);
    }
}
