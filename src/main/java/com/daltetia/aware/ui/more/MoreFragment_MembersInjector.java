/*
 * Fills MoreFragment's morePresenter field from a Provider, which is why that field is
 * package-visible. Each call asks the provider again, so whether fragments share a presenter
 * depends on the provider.
 */
package com.daltetia.aware.ui.more;

import com.daltetia.aware.ui.more.settings.MorePresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MoreFragment_MembersInjector implements MembersInjector<MoreFragment> {
  private final Provider<MorePresenter> morePresenterProvider;

  public MoreFragment_MembersInjector(Provider<MorePresenter> morePresenterProvider) {
    this.morePresenterProvider = morePresenterProvider;
  }

  public static MembersInjector<MoreFragment> create(Provider<MorePresenter> morePresenterProvider) {
    return new MoreFragment_MembersInjector(morePresenterProvider);
  }

  @Override
  public void injectMembers(MoreFragment instance) {
    // A null fragment is rejected with NullPointerException rather than failing on the field
    // write.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.morePresenter = morePresenterProvider.get();
  }

  /**
   * Static form that sets just this one field from the given provider.
   */
  public static void injectMorePresenter(
      MoreFragment instance, Provider<MorePresenter> morePresenterProvider) {
    instance.morePresenter = morePresenterProvider.get();
  }
}
