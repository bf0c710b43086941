/*
 * Supplies a FirebaseLoad from its no-argument constructor, creating a new object on each call.
 */
package com.daltetia.aware.di;

import com.daltetia.aware.ui.meditation.courses.FirebaseLoad;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

@Module
public class FirebaseModule {

    @Provides
    @Singleton
    public FirebaseLoad getDataManager() {
        return new FirebaseLoad();
    }

}
