/*
 * Fills MasterProfileActivity's three injected fields from providers fixed at construction,
 * calling get() once on each provider per injectMembers call. Whether repeated injections yield
 * the same objects depends on each provider's own scoping, not on this class.
 */
package com.daltetia.aware.ui;

import com.daltetia.aware.model.User;
import com.daltetia.aware.ui.home.timeline.ModelCurrentsData;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MasterProfileActivity_MembersInjector implements MembersInjector<MasterProfileActivity> {
  private final Provider<AuthorDetailsPresenter> authorDetailsPresenterProvider;

  private final Provider<ModelCurrentsData> modelCurrentsDataProvider;

  private final Provider<User> userDataModelProvider;

  public MasterProfileActivity_MembersInjector(
      Provider<AuthorDetailsPresenter> authorDetailsPresenterProvider, 
      Provider<ModelCurrentsData> modelCurrentsDataProvider, 
      Provider<User> userDataModelProvider) {
    this.authorDetailsPresenterProvider = authorDetailsPresenterProvider;
    this.modelCurrentsDataProvider = modelCurrentsDataProvider;
    this.userDataModelProvider = userDataModelProvider;
  }

  /**
   * Static factory that only forwards to the constructor.
   */
  public static MembersInjector<MasterProfileActivity> create(
      Provider<AuthorDetailsPresenter> authorDetailsPresenterProvider, 
      Provider<ModelCurrentsData> modelCurrentsDataProvider, 
      Provider<User> userDataModelProvider) {
    return new MasterProfileActivity_MembersInjector(
        authorDetailsPresenterProvider, modelCurrentsDataProvider, userDataModelProvider);
  }

  @Override
  public void injectMembers(MasterProfileActivity instance) {
    // Rejects null before any provider is asked for a value.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Fields are assigned in order, so if a provider throws, the fields after it remain unset.
    instance.authorDetailsPresenter = authorDetailsPresenterProvider.get();
    instance.modelCurrentsData = modelCurrentsDataProvider.get();
    instance.userDataModel = userDataModelProvider.get();
  }
}
