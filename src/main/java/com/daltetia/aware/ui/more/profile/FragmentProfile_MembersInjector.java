/*
 * Sets FragmentProfile's userData field from a User provider. create wraps the provider, and
 * injectMembers writes a value from that provider into a given fragment, throwing a
 * NullPointerException for a null fragment.
 */
package com.daltetia.aware.ui.more.profile;

import com.daltetia.aware.model.User;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class FragmentProfile_MembersInjector implements MembersInjector<FragmentProfile> {
  private final Provider<User> userDataProvider;

  public FragmentProfile_MembersInjector(Provider<User> userDataProvider) {
    this.userDataProvider = userDataProvider;
  }

  public static MembersInjector<FragmentProfile> create(Provider<User> userDataProvider) {
    return new FragmentProfile_MembersInjector(userDataProvider);
  }

  @Override
  public void injectMembers(FragmentProfile instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each call asks the provider again, so whether fragments share one User depends on the
    // provider.
    instance.userData = userDataProvider.get();
  }
}
