/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package com.daltetia.aware;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.daltetia.aware.permission.C2D_MESSAGE";
  }
}
