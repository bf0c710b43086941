/*
 * Builds DiscoverPresenter instances for Dagger. get() constructs a presenter with a FirebaseLoad
 * taken from the provider, then runs it through the members injector for any field or method
 * injection. create() is the static entry point that wires the injector and provider into a
 * factory.
 */
package com.daltetia.aware.ui.meditation;

import com.daltetia.aware.ui.meditation.courses.FirebaseLoad;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class DiscoverPresenter_Factory implements Factory<DiscoverPresenter> {
    private final MembersInjector<DiscoverPresenter> discoverPresenterMembersInjector;
    private final Provider<FirebaseLoad> loadDataManagerProvider;

    public DiscoverPresenter_Factory(MembersInjector<DiscoverPresenter> discoverPresenterMembersInjector, Provider<FirebaseLoad> loadDataManagerProvider) {
        this.discoverPresenterMembersInjector = discoverPresenterMembersInjector;
        this.loadDataManagerProvider = loadDataManagerProvider;
    }

    @Override
    public DiscoverPresenter get() {
        // Each call builds a new presenter and fetches a FirebaseLoad from the provider; this
        // factory caches nothing.
        return MembersInjectors.injectMembers(discoverPresenterMembersInjector, new DiscoverPresenter(loadDataManagerProvider.get()));
    }

    public static Factory<DiscoverPresenter> create(MembersInjector<DiscoverPresenter> discoverPresenterMembersInjector, Provider<FirebaseLoad> loadDataManagerProvider) {
        return new DiscoverPresenter_Factory(discoverPresenterMembersInjector, loadDataManagerProvider);
    }
}
