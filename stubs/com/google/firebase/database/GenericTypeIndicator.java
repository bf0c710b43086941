// Stand-in for the Firebase Realtime Database GenericTypeIndicator: an anonymous subclass carries the generic target type.
package com.google.firebase.database;

public abstract class GenericTypeIndicator<T> {
}
