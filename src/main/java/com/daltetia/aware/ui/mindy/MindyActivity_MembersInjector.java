/*
 * Fills the activity's presenter field from a Dagger provider of MindyPresenter. Each injection
 * calls the provider's get(), so whether the activity receives a new or a shared presenter depends
 * on how that provider is scoped.
 */
package com.daltetia.aware.ui.mindy;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings("unchecked")
public final class MindyActivity_MembersInjector
    implements MembersInjector<MindyActivity> {
  private final Provider<MindyPresenter> mindyPresenterProvider;

  public MindyActivity_MembersInjector(Provider<MindyPresenter> mindyPresenterProvider) {
    this.mindyPresenterProvider = mindyPresenterProvider;
  }

  public static MembersInjector<MindyActivity> create(
      Provider<MindyPresenter> mindyPresenterProvider) {
    return new MindyActivity_MembersInjector(mindyPresenterProvider);
  }

  @Override
  public void injectMembers(MindyActivity instance) {
    // A null activity is rejected here, before the provider is asked for anything.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.mindyPresenter = mindyPresenterProvider.get();
  }

  /**
   * Does the same assignment as injectMembers but without the null check, so a null instance fails
   * on the field write instead.
   */
  public static void injectMindyPresenter(
      MindyActivity instance, Provider<MindyPresenter> mindyPresenterProvider) {
    instance.mindyPresenter = mindyPresenterProvider.get();
  }
}
