/*
 * Dagger factory that builds a SinglesPresenter by taking a FirebaseLoad from its provider,
 * passing it to the constructor, and then running the members injector on the new instance. Each
 * get() call produces a new presenter.
 */
package com.daltetia.aware.ui.meditation.singles.listing;

import com.daltetia.aware.ui.meditation.courses.FirebaseLoad;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class SinglesPresenter_Factory implements Factory<SinglesPresenter> {
    private final Provider<FirebaseLoad> loadDataManagerProvider;
    private final MembersInjector<SinglesPresenter> singlesPresenterMembersInjector;

    public SinglesPresenter_Factory(MembersInjector<SinglesPresenter> singlesPresenterMembersInjector, Provider<FirebaseLoad> loadDataManagerProvider) {
        // These checks run only when assertions are enabled, so null arguments are not otherwise
        // rejected here.
        assert singlesPresenterMembersInjector != null;
        this.singlesPresenterMembersInjector = singlesPresenterMembersInjector;
        assert loadDataManagerProvider != null;
        this.loadDataManagerProvider = loadDataManagerProvider;
    }

    public static Factory<SinglesPresenter> create(MembersInjector<SinglesPresenter> singlesPresenterMembersInjector, Provider<FirebaseLoad> loadDataManagerProvider) {
        return new SinglesPresenter_Factory(singlesPresenterMembersInjector, loadDataManagerProvider);
    }

    @Override
    public SinglesPresenter get() {
        // Constructor injection first, then field and method injection;
        // MembersInjectors.injectMembers returns the same instance it was given.
        return MembersInjectors.injectMembers(this.singlesPresenterMembersInjector, new SinglesPresenter(this.loadDataManagerProvider.get()));
    }
}
