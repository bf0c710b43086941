/*
 * A Dagger factory whose single enum instance returns a fresh FirebaseLoad on every get() call.
 */
package com.daltetia.aware.ui.meditation.courses;

import dagger.internal.Factory;

public enum FirebaseLoad_Factory implements Factory<FirebaseLoad> {
  INSTANCE;

  @Override
  public FirebaseLoad get() {
    return new FirebaseLoad();
  }

  public static Factory<FirebaseLoad> create() {
    return INSTANCE;
  }
}
