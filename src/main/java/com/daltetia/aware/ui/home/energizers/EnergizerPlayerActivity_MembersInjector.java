/*
 * Sets EnergizerPlayerActivity's modelCurrentsData field from a Provider, either through
 * injectMembers or through the static injectModelCurrentsData. Each call asks the provider again.
 */
package com.daltetia.aware.ui.home.energizers;

import com.daltetia.aware.ui.home.timeline.ModelCurrentsData;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class EnergizerPlayerActivity_MembersInjector implements MembersInjector<EnergizerPlayerActivity> {
  private final Provider<ModelCurrentsData> modelCurrentsDataProvider;

  public EnergizerPlayerActivity_MembersInjector(Provider<ModelCurrentsData> modelCurrentsDataProvider) {
    this.modelCurrentsDataProvider = modelCurrentsDataProvider;
  }

  public static MembersInjector<EnergizerPlayerActivity> create(Provider<ModelCurrentsData> modelCurrentsDataProvider) {
    return new EnergizerPlayerActivity_MembersInjector(modelCurrentsDataProvider);
  }

  @Override
  public void injectMembers(EnergizerPlayerActivity instance) {
    // A null instance is rejected before any field is written; the static injector below has no
    // such check.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.modelCurrentsData = modelCurrentsDataProvider.get();
  }

  public static void injectModelCurrentsData(EnergizerPlayerActivity instance, Provider<ModelCurrentsData> modelCurrentsDataProvider) {
    instance.modelCurrentsData = modelCurrentsDataProvider.get();
  }
}
