/*
 * Dagger members injector that sets the fragment's singlesPresenter field from a provider each
 * time injectMembers is called; the static create method builds one around the given provider.
 */
package com.daltetia.aware.ui.meditation.singles.listing;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SinglesListingFragment_MembersInjector
  implements MembersInjector<SinglesListingFragment>
{
  private final Provider<SinglesPresenter> singlesPresenterProvider;
  
  public SinglesListingFragment_MembersInjector(Provider<SinglesPresenter> singlesPresenterProvider)
  {
    // Checked only when Java assertions are enabled; otherwise a null provider goes unnoticed
    // until injectMembers calls it.
    assert (singlesPresenterProvider != null);
    this.singlesPresenterProvider = singlesPresenterProvider;
  }
  
  public static MembersInjector<SinglesListingFragment> create(Provider<SinglesPresenter> singlesPresenterProvider)
  {
    return new SinglesListingFragment_MembersInjector(singlesPresenterProvider);
  }
  
  @Override
  public void injectMembers(SinglesListingFragment instance)
  {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Calls get() on every injection, so whether fragments share a presenter depends on the
    // provider's scope.
    instance.singlesPresenter = this.singlesPresenterProvider.get();
  }
}
