/*
 * Copies three dependencies, the currents data, the user model and the discover presenter, into a
 * DiscoverSectionFragment. Each dependency comes from its own Provider, held from construction.
 * The fields are assigned directly, so they must be visible from this package and cannot be
 * private. injectMembers sets all three in one call, and the static methods set one field each.
 */
package com.daltetia.aware.ui.meditation;

import com.daltetia.aware.model.User;
import com.daltetia.aware.ui.home.timeline.ModelCurrentsData;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DiscoverSectionFragment_MembersInjector
    implements MembersInjector<DiscoverSectionFragment> {
  /**
   * The three providers are fixed at construction and never replaced.
   */
  private final Provider<ModelCurrentsData> modelCurrentsDataProvider;

  private final Provider<User> userDataModelProvider;

  private final Provider<DiscoverPresenter> discoverPresenterProvider;

  public DiscoverSectionFragment_MembersInjector(
      Provider<ModelCurrentsData> modelCurrentsDataProvider,
      Provider<User> userDataModelProvider,
      Provider<DiscoverPresenter> discoverPresenterProvider) {
    this.modelCurrentsDataProvider = modelCurrentsDataProvider;
    this.userDataModelProvider = userDataModelProvider;
    this.discoverPresenterProvider = discoverPresenterProvider;
  }

  /**
   * Static factory that does the same as the constructor.
   */
  public static MembersInjector<DiscoverSectionFragment> create(
      Provider<ModelCurrentsData> modelCurrentsDataProvider,
      Provider<User> userDataModelProvider,
      Provider<DiscoverPresenter> discoverPresenterProvider) {
    return new DiscoverSectionFragment_MembersInjector(
        modelCurrentsDataProvider, userDataModelProvider, discoverPresenterProvider);
  }

  @Override
  public void injectMembers(DiscoverSectionFragment instance) {
    // Fails fast on a null target, before any provider is called.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each get() call may return a new or a shared instance, depending on the provider's scope;
    // nothing here caches them.
    instance.modelCurrentsData = modelCurrentsDataProvider.get();
    instance.userDataModel = userDataModelProvider.get();
    instance.discoverPresenter = discoverPresenterProvider.get();
  }

  /**
   * Sets only the one field, so a caller can fill fields one at a time.
   */
  public static void injectModelCurrentsData(
      DiscoverSectionFragment instance, Provider<ModelCurrentsData> modelCurrentsDataProvider) {
    instance.modelCurrentsData = modelCurrentsDataProvider.get();
  }

  public static void injectUserDataModel(
      DiscoverSectionFragment instance, Provider<User> userDataModelProvider) {
    instance.userDataModel = userDataModelProvider.get();
  }

  public static void injectDiscoverPresenter(
      DiscoverSectionFragment instance, Provider<DiscoverPresenter> discoverPresenterProvider) {
    instance.discoverPresenter = discoverPresenterProvider.get();
  }
}
