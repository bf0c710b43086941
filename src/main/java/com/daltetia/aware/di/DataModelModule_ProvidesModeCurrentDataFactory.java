/*
 * Adapts DataModelModule's ModelCurrentsData method to a Dagger Factory. Each get reads the
 * module's current field and throws NullPointerException with the given message if it is null; the
 * component wraps this factory in DoubleCheck for one shared instance.
 */
package com.daltetia.aware.di;

import com.daltetia.aware.ui.home.timeline.ModelCurrentsData;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class DataModelModule_ProvidesModeCurrentDataFactory
    implements Factory<ModelCurrentsData> {
  private final DataModelModule module;

  public DataModelModule_ProvidesModeCurrentDataFactory(DataModelModule module) {
    this.module = module;
  }

  @Override
  public ModelCurrentsData get() {
    return Preconditions.checkNotNull(
        module.providesModeCurrentData(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ModelCurrentsData> create(DataModelModule module) {
    return new DataModelModule_ProvidesModeCurrentDataFactory(module);
  }
}
