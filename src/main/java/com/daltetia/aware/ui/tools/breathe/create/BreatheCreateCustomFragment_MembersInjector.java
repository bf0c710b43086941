/*
 * Dagger members injector that sets the fragment's breatheCreatePresenter field from a provider
 * each time injectMembers is called; the static create method wraps the given provider.
 */
package com.daltetia.aware.ui.tools.breathe.create;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BreatheCreateCustomFragment_MembersInjector
  implements MembersInjector<BreatheCreateCustomFragment>
{
  private final Provider<BreatheCreatePresenter> breatheCreatePresenterProvider;
  
  public BreatheCreateCustomFragment_MembersInjector(Provider<BreatheCreatePresenter> breatheCreatePresenterProvider)
  {
    // Checked only when Java assertions are enabled; otherwise a null provider first fails inside
    // injectMembers.
    assert (breatheCreatePresenterProvider != null);
    this.breatheCreatePresenterProvider = breatheCreatePresenterProvider;
  }
  
  public static MembersInjector<BreatheCreateCustomFragment> create(Provider<BreatheCreatePresenter> breatheCreatePresenterProvider)
  {
    return new BreatheCreateCustomFragment_MembersInjector(breatheCreatePresenterProvider);
  }
  
  @Override
  public void injectMembers(BreatheCreateCustomFragment instance)
  {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Calls get() on every injection, so whether instances are shared is decided by the provider's
    // scope.
    instance.breatheCreatePresenter = this.breatheCreatePresenterProvider.get();
  }
}
