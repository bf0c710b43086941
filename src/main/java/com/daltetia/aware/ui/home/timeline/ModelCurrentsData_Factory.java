/*
 * Single-constant enum factory for Dagger: get makes a new ModelCurrentsData on each call, while
 * create always returns INSTANCE.
 */
package com.daltetia.aware.ui.home.timeline;

import dagger.internal.Factory;

public enum ModelCurrentsData_Factory implements Factory<ModelCurrentsData> {
  INSTANCE;

  @Override
  public ModelCurrentsData get() {
    return new ModelCurrentsData();
  }

  public static Factory<ModelCurrentsData> create() {
    return INSTANCE;
  }
}
