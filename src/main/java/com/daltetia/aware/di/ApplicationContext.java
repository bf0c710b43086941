/*
 * Runtime-retained qualifier annotation that tells apart Dagger bindings of the same type.
 */
package com.daltetia.aware.di;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Qualifier;

@Qualifier
@Retention(RetentionPolicy.RUNTIME)
public @interface ApplicationContext {
}
