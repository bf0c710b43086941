/*
 * Holds one enum constant as the factory; get() returns a fresh User each call and create()
 * returns that constant.
 */
package com.daltetia.aware.model;

import dagger.internal.Factory;

public enum User_Factory implements Factory<User> {
  INSTANCE;

  @Override
  public User get() {
    return new User();
  }

  public static Factory<User> create() {
    return INSTANCE;
  }
}
