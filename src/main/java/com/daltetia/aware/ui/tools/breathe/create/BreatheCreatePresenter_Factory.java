/*
 * Dagger factory that builds a BreatheCreatePresenter by taking a FirebaseLoad from its provider,
 * passing it to the constructor, and then running the members injector on the new instance. Each
 * get() call returns a new presenter.
 */
package com.daltetia.aware.ui.tools.breathe.create;

import com.daltetia.aware.ui.meditation.courses.FirebaseLoad;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class BreatheCreatePresenter_Factory implements Factory<BreatheCreatePresenter> {
    private final MembersInjector<BreatheCreatePresenter> breatheCreatePresenterMembersInjector;
    private final Provider<FirebaseLoad> firebaseLoadProvider;

    public BreatheCreatePresenter_Factory(MembersInjector<BreatheCreatePresenter> breatheCreatePresenterMembersInjector, Provider<FirebaseLoad> firebaseLoadProvider) {
        // These checks apply only when assertions are enabled, so null arguments are not otherwise
        // rejected here.
        assert breatheCreatePresenterMembersInjector != null;
        this.breatheCreatePresenterMembersInjector = breatheCreatePresenterMembersInjector;
        assert firebaseLoadProvider != null;
        this.firebaseLoadProvider = firebaseLoadProvider;
    }

    public static Factory<BreatheCreatePresenter> create(MembersInjector<BreatheCreatePresenter> breatheCreatePresenterMembersInjector, Provider<FirebaseLoad> firebaseLoadProvider) {
        return new BreatheCreatePresenter_Factory(breatheCreatePresenterMembersInjector, firebaseLoadProvider);
    }

    @Override
    public BreatheCreatePresenter get() {
        // Constructor injection happens first, then member injection;
        // MembersInjectors.injectMembers returns the instance it was given.
        return MembersInjectors.injectMembers(this.breatheCreatePresenterMembersInjector, new BreatheCreatePresenter(this.firebaseLoadProvider.get()));
    }
}
