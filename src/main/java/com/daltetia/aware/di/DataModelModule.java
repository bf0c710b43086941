/*
 * Holds a User, a ModelCurrentsData and a Profile set through setters, and gives each out
 * unchanged from a @Provides method. A field that was never set is returned as null, which the
 * generated factories reject with NullPointerException.
 */
package com.daltetia.aware.di;

import com.daltetia.aware.model.Profile;
import com.daltetia.aware.model.User;
import com.daltetia.aware.ui.home.timeline.ModelCurrentsData;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

@Module
public class DataModelModule {

    private User userDataModel;
    private ModelCurrentsData modelCurrentsData;
    private Profile userProfileModel;

    /**
     * Setters only replace the field; once a cached provider has read a value, later calls here no
     * longer reach injected objects.
     */
    public void setUserDataModel(User userDataModel) {
        this.userDataModel = userDataModel;
    }

    public void setModelCurrentsData(ModelCurrentsData modelCurrentsData) {
        this.modelCurrentsData = modelCurrentsData;
    }

    public void setUserProfileModel(Profile userProfileModel) {
        this.userProfileModel = userProfileModel;
    }

    @Provides
    @Singleton
    public ModelCurrentsData providesModeCurrentData() {
        return modelCurrentsData;
    }

    @Provides
    @Singleton
    public User providersUserDataModel() {
        return userDataModel;
    }

    @Provides
    @Singleton
    public Profile providesUserProfileModel(){return userProfileModel;}
}
