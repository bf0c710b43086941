/*
 * Fills a Controller's modelCurrentsData field from a Provider, asking the provider for a value on
 * each injection. create wraps the provider in an injector. injectMembers rejects a null target
 * with NullPointerException before it assigns. The static helper assigns the same field on a given
 * instance.
 */
package com.daltetia.aware;

import com.daltetia.aware.ui.home.timeline.ModelCurrentsData;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class Controller_MembersInjector implements MembersInjector<Controller> {
  private final Provider<ModelCurrentsData> modelCurrentsDataProvider;

  public Controller_MembersInjector(Provider<ModelCurrentsData> modelCurrentsDataProvider) {
    this.modelCurrentsDataProvider = modelCurrentsDataProvider;
  }

  public static MembersInjector<Controller> create(
      Provider<ModelCurrentsData> modelCurrentsDataProvider) {
    return new Controller_MembersInjector(modelCurrentsDataProvider);
  }

  @Override
  public void injectMembers(Controller instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.modelCurrentsData = modelCurrentsDataProvider.get();
  }

  public static void injectModelCurrentsData(Controller instance,
      Provider<ModelCurrentsData> modelCurrentsDataProvider) {
    instance.modelCurrentsData = modelCurrentsDataProvider.get();
  }
}
