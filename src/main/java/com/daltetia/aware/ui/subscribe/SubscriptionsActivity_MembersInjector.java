/*
 * Fills the user and current-data fields of a SubscriptionsActivity from two providers.
 * injectMembers takes a fresh value from each provider on every call and assigns both fields. The
 * static helpers assign one field each, and create is a factory equivalent to the constructor.
 */
package com.daltetia.aware.ui.subscribe;

import com.daltetia.aware.model.User;
import com.daltetia.aware.ui.home.timeline.ModelCurrentsData;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SubscriptionsActivity_MembersInjector implements MembersInjector<SubscriptionsActivity> {
  private final Provider<User> userDataModelProvider;

  private final Provider<ModelCurrentsData> modelCurrentsDataProvider;

  public SubscriptionsActivity_MembersInjector(Provider<User> userDataModelProvider, Provider<ModelCurrentsData> modelCurrentsDataProvider) {  
    this.userDataModelProvider = userDataModelProvider;
    this.modelCurrentsDataProvider = modelCurrentsDataProvider;
  }

  public static MembersInjector<SubscriptionsActivity> create(Provider<User> userDataModelProvider, Provider<ModelCurrentsData> modelCurrentsDataProvider) {  
      return new SubscriptionsActivity_MembersInjector(userDataModelProvider, modelCurrentsDataProvider);
  }

  @Override
  public void injectMembers(SubscriptionsActivity instance) {  
    // A null activity fails here with a clear message; the static single-field helpers have no
    // such check and fail on the assignment instead.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.userDataModel = userDataModelProvider.get();
    instance.modelCurrentsData = modelCurrentsDataProvider.get();
  }

  public static void injectUserDataModel(SubscriptionsActivity instance, Provider<User> userDataModelProvider) {  
    instance.userDataModel = userDataModelProvider.get();
  }

  public static void injectModelCurrentsData(SubscriptionsActivity instance, Provider<ModelCurrentsData> modelCurrentsDataProvider) {  
    instance.modelCurrentsData = modelCurrentsDataProvider.get();
  }
}
