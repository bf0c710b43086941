/*
 * Dagger factory that builds a SinglesDetailsPresenter. get() obtains a FirebaseLoad from its
 * provider, passes it to the presenter's constructor, and then runs the members injector on the
 * new instance, so constructor injection happens before field injection.
 */
package com.daltetia.aware.ui.meditation.singles.details;

import com.daltetia.aware.ui.meditation.courses.FirebaseLoad;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class SinglesDetailsPresenter_Factory implements Factory<SinglesDetailsPresenter> {
  private final MembersInjector<SinglesDetailsPresenter> singlesDetailsPresenterMembersInjector;

  private final Provider<FirebaseLoad> loadDataManagerProvider;

  public SinglesDetailsPresenter_Factory(MembersInjector<SinglesDetailsPresenter> singlesDetailsPresenterMembersInjector, Provider<FirebaseLoad> loadDataManagerProvider) {
    this.singlesDetailsPresenterMembersInjector = singlesDetailsPresenterMembersInjector;
    this.loadDataManagerProvider = loadDataManagerProvider;
  }

  @Override
  public SinglesDetailsPresenter get() {
    // A fresh presenter is built on every get() call; any reuse comes from how this factory is
    // scoped in the component.
    return MembersInjectors.injectMembers(singlesDetailsPresenterMembersInjector, new SinglesDetailsPresenter(loadDataManagerProvider.get()));
  }

  public static Factory<SinglesDetailsPresenter> create(MembersInjector<SinglesDetailsPresenter> singlesDetailsPresenterMembersInjector, Provider<FirebaseLoad> loadDataManagerProvider) {
    return new SinglesDetailsPresenter_Factory(singlesDetailsPresenterMembersInjector, loadDataManagerProvider);
  }
}
