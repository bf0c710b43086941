/*
 * Builds MindySettingsPresenter instances for dependency injection: get constructs one with a
 * FirebaseLoad from the provider, then passes it through the members injector, which returns that
 * same instance. Each get call makes a new presenter, and create is a static shorthand for the
 * constructor.
 */
package com.daltetia.aware.ui.more.settings;

import com.daltetia.aware.ui.meditation.courses.FirebaseLoad;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class MindySettingsPresenter_Factory implements Factory<MindySettingsPresenter> {
  private final MembersInjector<MindySettingsPresenter> mindySettingsPresenterMembersInjector;

  private final Provider<FirebaseLoad> loadDataManagerProvider;

  public MindySettingsPresenter_Factory(
      MembersInjector<MindySettingsPresenter> mindySettingsPresenterMembersInjector,
      Provider<FirebaseLoad> loadDataManagerProvider) {
    this.mindySettingsPresenterMembersInjector = mindySettingsPresenterMembersInjector;
    this.loadDataManagerProvider = loadDataManagerProvider;
  }

  @Override
  public MindySettingsPresenter get() {
    // Constructor injection comes first and member injection second, so any injected fields are
    // set on a fully constructed object.
    return MembersInjectors.injectMembers(
        mindySettingsPresenterMembersInjector,
        new MindySettingsPresenter(loadDataManagerProvider.get()));
  }

  public static Factory<MindySettingsPresenter> create(
      MembersInjector<MindySettingsPresenter> mindySettingsPresenterMembersInjector,
      Provider<FirebaseLoad> loadDataManagerProvider) {
    return new MindySettingsPresenter_Factory(
        mindySettingsPresenterMembersInjector, loadDataManagerProvider);
  }
}
