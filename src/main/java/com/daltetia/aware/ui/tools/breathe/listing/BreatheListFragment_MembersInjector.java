/*
 * Fills the fragment's @Inject presenter field from a Provider under Dagger's MembersInjector
 * contract.
 */
package com.daltetia.aware.ui.tools.breathe.listing;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BreatheListFragment_MembersInjector
    implements MembersInjector<BreatheListFragment> {
  private final Provider<BreatheListPresenter> breatheListPresenterProvider;

  public BreatheListFragment_MembersInjector(
      Provider<BreatheListPresenter> breatheListPresenterProvider) {
    this.breatheListPresenterProvider = breatheListPresenterProvider;
  }

  public static MembersInjector<BreatheListFragment> create(
      Provider<BreatheListPresenter> breatheListPresenterProvider) {
    return new BreatheListFragment_MembersInjector(breatheListPresenterProvider);
  }

  @Override
  public void injectMembers(BreatheListFragment instance) {
    // A null target throws NullPointerException before any field is touched.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each call asks the provider again, so whether fragments share a presenter depends on the
    // provider's scope.
    instance.breatheListPresenter = breatheListPresenterProvider.get();
  }

  /**
   * Static variant that sets the single field without building an injector.
   */
  public static void injectBreatheListPresenter(
      BreatheListFragment instance, Provider<BreatheListPresenter> breatheListPresenterProvider) {
    instance.breatheListPresenter = breatheListPresenterProvider.get();
  }
}
