/*
 * Supplies AuthorDetailsPresenter instances for dependency injection. Each get call builds a new
 * presenter from the FirebaseLoad the provider returns, then passes it through the members
 * injector before returning it; create is the static way to obtain the factory.
 */
package com.daltetia.aware.ui;

import com.daltetia.aware.ui.meditation.courses.FirebaseLoad;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class AuthorDetailsPresenter_Factory implements Factory<AuthorDetailsPresenter> {
    private final MembersInjector<AuthorDetailsPresenter> authorDetailsPresenterMembersInjector;

    private final Provider<FirebaseLoad> loadDataManagerProvider;

    public AuthorDetailsPresenter_Factory(
            MembersInjector<AuthorDetailsPresenter> authorDetailsPresenterMembersInjector,
            Provider<FirebaseLoad> loadDataManagerProvider) {
        this.authorDetailsPresenterMembersInjector = authorDetailsPresenterMembersInjector;
        this.loadDataManagerProvider = loadDataManagerProvider;
    }

    /**
     * Nothing is cached, so every call yields a separate presenter built from a fresh provider
     * lookup.
     */
    @Override
    public AuthorDetailsPresenter get() {
        return MembersInjectors.injectMembers(
                authorDetailsPresenterMembersInjector,
                new AuthorDetailsPresenter(loadDataManagerProvider.get()));
    }

    public static Factory<AuthorDetailsPresenter> create(
            MembersInjector<AuthorDetailsPresenter> authorDetailsPresenterMembersInjector,
            Provider<FirebaseLoad> loadDataManagerProvider) {
        return new AuthorDetailsPresenter_Factory(
                authorDetailsPresenterMembersInjector, loadDataManagerProvider);
    }
}
