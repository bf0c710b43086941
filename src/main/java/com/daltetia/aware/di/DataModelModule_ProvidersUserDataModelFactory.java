/*
 * Adapts DataModelModule's User method to a Dagger Factory that caches nothing itself: each get
 * asks the module again and throws NullPointerException with the given message when the module
 * returns null.
 */
package com.daltetia.aware.di;

import com.daltetia.aware.model.User;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class DataModelModule_ProvidersUserDataModelFactory implements Factory<User> {
  private final DataModelModule module;

  public DataModelModule_ProvidersUserDataModelFactory(DataModelModule module) {
    this.module = module;
  }

  @Override
  public User get() {
    return Preconditions.checkNotNull(
        module.providersUserDataModel(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<User> create(DataModelModule module) {
    return new DataModelModule_ProvidersUserDataModelFactory(module);
  }
}
