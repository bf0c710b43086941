/*
 * Wraps FirebaseModule.getDataManager as a Dagger Factory. The module method constructs a new
 * FirebaseLoad each time, so every get returns a different object unless the caller wraps this
 * factory in DoubleCheck.
 */
package com.daltetia.aware.di;

import com.daltetia.aware.ui.meditation.courses.FirebaseLoad;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class FirebaseModule_GetDataManagerFactory implements Factory<FirebaseLoad> {
  private final FirebaseModule module;

  public FirebaseModule_GetDataManagerFactory(FirebaseModule module) {
    this.module = module;
  }

  @Override
  public FirebaseLoad get() {
    return Preconditions.checkNotNull(
        module.getDataManager(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<FirebaseLoad> create(FirebaseModule module) {
    return new FirebaseModule_GetDataManagerFactory(module);
  }
}
