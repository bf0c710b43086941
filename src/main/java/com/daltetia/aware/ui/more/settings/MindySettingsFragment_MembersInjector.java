/*
 * Fills the fragment's injected field: injectMembers takes a presenter from the supplied Provider
 * and assigns it directly to mindySettingsPresenter, which therefore must not be private. A null
 * fragment is rejected with a NullPointerException before any assignment.
 */
package com.daltetia.aware.ui.more.settings;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MindySettingsFragment_MembersInjector implements MembersInjector<MindySettingsFragment> {

  private final Provider<MindySettingsPresenter> mindySettingsPresenterProvider;

  public MindySettingsFragment_MembersInjector(Provider<MindySettingsPresenter> mindySettingsPresenterProvider) {
    this.mindySettingsPresenterProvider = mindySettingsPresenterProvider;
  }

  /**
   * Static shorthand for the constructor.
   */
  public static MembersInjector<MindySettingsFragment> create(Provider<MindySettingsPresenter> mindySettingsPresenterProvider) {
    return new MindySettingsFragment_MembersInjector(mindySettingsPresenterProvider);
  }

  @Override
  public void injectMembers(MindySettingsFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.mindySettingsPresenter = mindySettingsPresenterProvider.get();
  }
}
