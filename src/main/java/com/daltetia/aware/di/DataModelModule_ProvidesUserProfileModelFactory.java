/*
 * Turns DataModelModule's Profile method into a Dagger Factory. Every get reads the module's
 * current Profile and throws NullPointerException with the given message if it is null, caching
 * nothing itself.
 */
package com.daltetia.aware.di;

import com.daltetia.aware.model.Profile;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class DataModelModule_ProvidesUserProfileModelFactory implements Factory<Profile> {
  private final DataModelModule module;

  public DataModelModule_ProvidesUserProfileModelFactory(DataModelModule module) {
    this.module = module;
  }

  @Override
  public Profile get() {
    return Preconditions.checkNotNull(
        module.providesUserProfileModel(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Profile> create(DataModelModule module) {
    return new DataModelModule_ProvidesUserProfileModelFactory(module);
  }
}
