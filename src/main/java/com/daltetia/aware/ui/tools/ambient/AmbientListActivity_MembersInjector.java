/*
 * Dagger member injector that sets AmbientListActivity's ambientListPresenter field from a
 * Provider; a null instance is rejected with NullPointerException.
 */
package com.daltetia.aware.ui.tools.ambient;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AmbientListActivity_MembersInjector implements MembersInjector<AmbientListActivity> {
  private final Provider<AmbientListPresenter> ambientListPresenterProvider;

  public AmbientListActivity_MembersInjector(Provider<AmbientListPresenter> ambientListPresenterProvider) {
    this.ambientListPresenterProvider = ambientListPresenterProvider;
  }

  public static MembersInjector<AmbientListActivity> create(Provider<AmbientListPresenter> ambientListPresenterProvider) {
    return new AmbientListActivity_MembersInjector(ambientListPresenterProvider);
  }

  @Override
  public void injectMembers(AmbientListActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Every call asks the provider again, so whether instances share one presenter depends on how
    // the provider is scoped.
    instance.ambientListPresenter = ambientListPresenterProvider.get();
  }
}
