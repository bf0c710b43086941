/*
 * Dagger members injector that sets the discoverPresenter field on an existing
 * DiscoverSearchFragment. create wraps a provider, and injectMembers must be called on a non-null
 * fragment before that field is read.
 */
package com.daltetia.aware.ui.meditation;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DiscoverSearchFragment_MembersInjector implements MembersInjector<DiscoverSearchFragment> {
  private final Provider<DiscoverPresenter> discoverPresenterProvider;

  public DiscoverSearchFragment_MembersInjector(
      Provider<DiscoverPresenter> discoverPresenterProvider) {
    this.discoverPresenterProvider = discoverPresenterProvider;
  }

  public static MembersInjector<DiscoverSearchFragment> create(
      Provider<DiscoverPresenter> discoverPresenterProvider) {
    return new DiscoverSearchFragment_MembersInjector(discoverPresenterProvider);
  }

  @Override
  public void injectMembers(DiscoverSearchFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each call asks the provider again, so whether fragments share one presenter depends on how
    // that provider is scoped.
    instance.discoverPresenter = discoverPresenterProvider.get();
  }
}
